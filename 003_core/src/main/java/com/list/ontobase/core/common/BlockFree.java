/*
 * Keeps a stack of free block ids inside one block's byte array: a 6-byte header followed by
 * 4-byte ids. addFree pushes and getFree pops the most recently added id. count and link live in
 * fields and are written back into the bytes only when getData is called on a changed block, so
 * the array and the fields can differ until then.
 */
package com.list.ontobase.core.common;

import com.list.ontobase.core.util.array.ByteArrayUtil;
import com.list.ontobase.core.util.vector.ByteVector;

public class BlockFree implements Block {

  private byte[] data;

  private int id;

  private int blockLength;

  private int count;

  private int link;

  private boolean change;

  private final int headerLength = 6;

  private final int entryLength = 4;

  public BlockFree(int id, int blockLength, byte[] data) {
    this.id = id;
    this.blockLength = blockLength;

    setData(data);
  }

  /**
   * A fresh block starts with link -1 and its own id as the first entry, and is marked changed so
   * that its header gets written out.
   */
  public BlockFree(int id, int nodeLength) {
    this.id = id;
    this.blockLength = nodeLength;
    data = new byte[nodeLength];

    link = -1;
    count = 0;
    addFree(id);

    change = true;
  }

  // header layout: count (short) followed by link (int)
  private void readHeader() {
    count = ByteArrayUtil.readShort(data, 0);
    link = ByteArrayUtil.readInt(data, 2);
  }

  private void writeHeader() {
    ByteArrayUtil.writeShort(data, 0, count);
    ByteArrayUtil.writeInt(data, 2, link);
  }

  private int getEntryOff(int index) {
    return headerLength + index * entryLength;
  }

  /**
   * The count == 0 branch gives the same value as the general formula. There is room for
   * (blockLength - 6) / 4 entries, so a blockLength of 4096 holds 1022.
   */
  private int getFreeSpace() {
    if (count == 0) {
      return blockLength - headerLength;
    } else {
      return blockLength - (headerLength + count * entryLength);
    }
  }

  public int size() {
    return blockLength;
  }

  public int getID() {
    return id;
  }

  public void setID(int nodeID) {
    this.id = nodeID;
  }

  public ByteVector getData() throws CoreException {
    if (change) {
      writeHeader();
    }

    return new ByteVector(data, 0, data.length);
  }

  /**
   * Takes the array as given and loads count and link from it; the changed flag is left untouched.
   */
  public void setData(byte[] data) {
    this.data = data;

    readHeader();
  }

  public boolean getChanged() {
    return change;
  }

  public void setChanged(boolean changed) {
    this.change = changed;
  }

  public int getCount() {
    return count;
  }

  public int getLink() {
    return link;
  }

  public void setLink(int link) {
    this.link = link;

    change = true;
  }

  public boolean addFree(int id) {
    // Returns false without writing once fewer than 4 bytes remain.
    if (getFreeSpace() < entryLength) {
      return false;
    }

    int off = getEntryOff(count);
    ByteArrayUtil.writeInt(data, off, id);
    count++;

    change = true;

    return true;
  }

  public int getFree() {
    // An empty stack answers -1; entries are taken from the end, so ids come back in the reverse
    // order of addFree.
    if (count <= 0) {
      return -1;
    }

    int off = getEntryOff(count - 1);
    int id = ByteArrayUtil.readInt(data, off);
    count--;

    change = true;

    return id;
  }
}
