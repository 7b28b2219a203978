/*
 * Builds Blocks of one size from an id and raw bytes.
 */
package com.list.ontobase.core.common;

public interface BlockFactory {

  public int getSize();

  public Block create(int id, byte[] data) throws CoreException;

}
