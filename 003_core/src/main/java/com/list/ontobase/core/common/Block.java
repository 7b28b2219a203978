/*
 * Contract for a fixed-size unit of storage with an int id, its bytes, and a changed flag that
 * BlockFile.write clears.
 */
package com.list.ontobase.core.common;

import com.list.ontobase.core.util.vector.ByteVector;

public interface Block {

  public int size();

  public int getID();

  public void setID(int nodeID);

  public ByteVector getData() throws CoreException;

  public void setData(byte[] data) throws CoreException;

  public boolean getChanged();

  public void setChanged(boolean changed);

}
