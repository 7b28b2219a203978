package com.list.ontobase.core.common.btree;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.util.array.ByteArrayUtil;
import com.list.ontobase.core.util.vector.ByteVector;

/**
 * <p>Description: Class of B+Tree node that supports variable length key and value.</p>
 *
 */

public class BTreeNodeVariable implements BTreeNode {

  // Length of the node is fixed.
  // The first 11 bytes of the node is header.

  //-----------------------
  // Header bytes 0-10 | leaf node bit | count short(2) | link int(4) | plink int(4)
  // Entries           | value position short(2) | value length short(2)
  //-----------------------

  // Get length of header.
  public static final int headerLength = 11;

  // Data of the node.
  private byte[] data;
  // Node id.
  private int id;
  // Node length.
  private int nodeLength;
  // Change flag of the node.
  private boolean change;
  // Leaf node flag.
  private boolean leaf;
  // Node's link: next leaf for leaf nodes, leftmost child for internal nodes.
  // 4 bytes
  private int link;
  // Parent's link.
  // 4 bytes
  private int plink;
  // Count of elements in the node.
  // 2 bytes
  private int count;

  // (value position) + (value length)
  private final int posLength = 2;
  private final int lenLength = 2;

  // (value position) + (value length)
  private final int entryLength = posLength + lenLength;

  // Comparator to compare key,
  // if it is null, uses default comparator.
  private BTreeComparator comparator;

  // Max entry size that can be saved in a node
  private int entryLimit;

  /**
   * Default comparator.
   */
  class BTreeComparatorVariable implements BTreeComparator {
    /**
     * Compare two keys byte by byte as unsigned values.
     * Comparison result is int1 - int2;
     *
     * @param key     the search key
     * @param off     offset of search key in the byte array
     * @param len     length of search key in the byte array
     * @param compKey key to compare
     * @param compOff offset of compare key in the byte array
     * @param compLen length of compare key in the byte array
     * @return >0 if the search key is greater
     *          <0 if the search key is smaller
     *          0 if two keys are equal
     */
    public int compareKey(byte[] key, int off, int len, byte[] compKey, int compOff,
                          int compLen) {
      int length = (len < compLen) ? len : compLen;
      for (int i = 0; i < length; i++) {
        int diff = (key[off + i] & 0xFF) - (compKey[compOff + i] & 0xFF);
        if (diff != 0) {
          return diff;
        }
      }
      return len - compLen;
    }
  }

  /**
   * Constructor.
   *
   * @param id     node id
   * @param length length of the node
   * @param data   node data
   * @throws CoreException
   */
  public BTreeNodeVariable(int id, int length, byte[] data) throws CoreException {
    this(id, length, data, null);
  }

  /**
   * Constructor.
   *
   * @param id         node id
   * @param length     length of the node
   * @param data       node data
   * @param comparator comparator to compare key
   * @throws CoreException
   */
  public BTreeNodeVariable(int id, int length, byte[] data,
                           BTreeComparator comparator) throws CoreException {
    if (length < 1024) {
      throw new CoreException("The size of the tree node is too small.");
    }
    if (length > 65536) {
      throw new CoreException("The size of the tree node is too large.");
    }

    this.id = id;
    nodeLength = length;
    if (comparator == null) {
      this.comparator = new BTreeComparatorVariable();
    } else {
      this.comparator = comparator;
    }
    setData(data);

    // Entry must have good fanout.
    entryLimit = (nodeLength - headerLength) / 3;
  }

  /**
   * Constructor.
   *
   * @param id       node id
   * @param length   length of the node
   * @param leafNode flag that indicate it is a leaf node
   * @throws CoreException
   */
  public BTreeNodeVariable(int id, int length, boolean leafNode) throws
      CoreException {
    this(id, length, leafNode, null);
  }

  /**
   * Constructor.
   *
   * @param id         node id
   * @param length     length of the node
   * @param leafNode   flag that indicate it is a leaf node
   * @param comparator comparator to compare key
   * @throws CoreException
   */
  public BTreeNodeVariable(int id, int length, boolean leafNode,
                           BTreeComparator comparator) throws CoreException {
    if (length < 1024) {
      throw new CoreException("The size of the tree node is too small.");
    }
    if (length > 65536) {
      throw new CoreException("The size of the tree node is too large.");
    }

    this.id = id;
    nodeLength = length;
    leaf = leafNode;
    if (comparator == null) {
      this.comparator = new BTreeComparatorVariable();
    } else {
      this.comparator = comparator;
    }
    data = new byte[nodeLength];
    link = -1;
    plink = -1;
    count = 0;

    // Entry size must have good fanout.
    entryLimit = (nodeLength - headerLength) / 3;

    change = true;
  }

  /**
   * Read header.
   *
   * @throws CoreException
   */
  private void readHeader() throws CoreException {
    leaf = ByteArrayUtil.readBoolean(data, 0);
    count = ByteArrayUtil.readShort(data, 1);
    link = ByteArrayUtil.readInt(data, 3);
    plink = ByteArrayUtil.readInt(data, 7);
  }

  /**
   * Write header.
   */
  private void writeHeader() {
    ByteArrayUtil.writeBoolean(data, 0, leaf);
    ByteArrayUtil.writeShort(data, 1, count);
    ByteArrayUtil.writeInt(data, 3, link);
    ByteArrayUtil.writeInt(data, 7, plink);
  }

  /**
   * Write the value position to an entry.
   *
   * @param entry   index of entry that need to set the information
   * @param pos     position of the value aimed by this entry
   */
  private void writePosition(int entry, int pos) {
    ByteArrayUtil.writeShort(data, headerLength + entry * entryLength, pos);
  }

  private void writeLength(int entry, int len) {
    ByteArrayUtil.writeShort(data, headerLength + entry * entryLength + lenLength,
        len);
  }

  /**
   * Write the position and length to an entry.
   *
   * @param entry   index of entry that need to set the information
   * @param pos     position of the value aimed by this entry
   * @param len     length of the value aimed by this entry
   */
  private void writeEntry(int entry, int pos, int len) {
    writePosition(entry, pos);
    writeLength(entry, len);
  }

  /**
   * @param index index of entry
   * @return key offset
   */
  private int getKeyOffset(int index) {
    // Each element is stored as value followed directly by its key, so the key begins where the
    // value ends.
    return getValueOffset(index) + getValueLength(index);
  }

  /**
   * The key ends where the previous entry's value starts.
   *
   * @param index index of entry
   * @return key length
   */
  private int getKeyLength(int index) {
    // Elements are packed downward from nodeLength in entry order, so entry 0 occupies the highest
    // bytes.
    int prevOff = index == 0 ? nodeLength : getValueOffset(index - 1);
    return prevOff - getKeyOffset(index);
  }

  /**
   * @param index index of entry
   * @return entry offset
   */
  private int getEntryOff(int index) {
    return headerLength + index * entryLength;
  }

  /**
   * Get value offset for this index.
   *
   * @param index index of entry
   * @return value offset
   */
  private int getValueOffset(int index) {
    return ByteArrayUtil.readShort(data, getEntryOff(index)) & 0xffff;
  }

  /**
   * Get value length for this index.
   *
   * @param index index of entry
   * @return value length
   */
  private int getValueLength(int index) {
    return ByteArrayUtil.readShort(data, getEntryOff(index) + lenLength);
  }

  /**
   * Search key.
   * If key is found, the return value is the index position.
   * <p> Otherwise returns <tt>(-(insertion point) - 1)</tt>.
   *
   * @param key key to search
   * @param off offset of key to search
   * @param len length of key to search
   * @return index position of key, else the encoded insertion point.
   */
  private int search(byte[] key, int off, int len) throws CoreException {
    int low = 0;
    int mid = 0, diff = 0;
    int high = count - 1;

    while (low <= high) {
      // Note unsigned right shift.
      // The effect is floor of arithmetically average.
      mid = (low + high) >>> 1;

      // Compare keys.
      diff = comparator.compareKey(key, off, len, data, getKeyOffset(mid),
          getKeyLength(mid));

      if (diff < 0) {
        // Continue with lower half.
        high = mid - 1;
      } else if (diff > 0) {
        // Continue with higher half.
        low = mid + 1;
      } else {
        return mid;
      }
    }
    // On a miss mid is the last probed slot. If the key is greater than it, the insertion point is
    // mid+1, otherwise mid, and it is encoded as -(point)-1.
    if (diff > 0) {
      return -(mid + 1) - 1;
    } else {
      return -mid - 1;
    }
  }

  /**
   * Get free space for node.
   *
   * @return free space of the node.
   */
  private int getFreeSpace() {
    if (count == 0) {
      return nodeLength - headerLength;
    } else {
      // Free space is the gap between the end of the entry table and the lowest stored value.
      return getValueOffset(count - 1) - (headerLength + count * entryLength);
    }
  }

  /**
   * Move the first index elements of this node to the end of the left node.
   * This method shouldn't be called if the total number of bytes to be move is larger than left free space.
   *
   * @param index number of elements to move
   * @param node  left tree node
   * @throws CoreException
   */
  public void leftMove(int index, BTreeNodeVariable node) throws
      CoreException {
    // Move all keys and values.
    int start = count == 0 ? nodeLength : getValueOffset(index - 1);
    // Values and keys grow downward from the end of the node, so the moved region runs from the
    // value of entry index-1 to the end of the array.
    int end = data.length;
    // The lowest used byte of this node; the bytes between it and start are the entries that stay,
    // and they slide up by len to fill the gap.
    int limit = count == 0 ? nodeLength : getValueOffset(count - 1);
    int len = end - start;
    byte[] nData = node.getData().array;
    int nStart = node.count == 0 ? node.nodeLength : node.getValueOffset(node.
        count - 1);
    // The moved bytes are placed just below the left node's lowest used byte, so they keep their
    // relative order.
    System.arraycopy(data, start, nData, nStart - len, len);
    // The copy must come after the copy to the left node, because it overwrites the tail region
    // that was just copied out.
    System.arraycopy(data, limit, data, limit + len, start - limit);

    // Move all entries.
    int startInfo = getEntryOff(0);
    int endInfo = getEntryOff(index);
    int lenInfo = endInfo - startInfo;
    int nStartInfo = node.getEntryOff(node.count);
    System.arraycopy(data, startInfo, nData, nStartInfo, lenInfo);
    // Remaining entry slots slide down to index 0 so the entry table stays contiguous after the
    // header.
    System.arraycopy(data, endInfo, data, startInfo, getEntryOff(count) - endInfo);

    // Update positions in this node.
    for (int i = 0; i < count - index; i++) {
      int offset = getValueOffset(i);
      // Every remaining value moved up by exactly len bytes, the size of the removed region.
      writePosition(i, offset + len);
    }

    // Update positions in the left node.
    for (int i = node.count; i < node.count + index; i++) {
      int offset = node.getValueOffset(i);
      // Copied positions are still relative to this node's layout; rebasing is by (nStart -
      // nodeLength). For example, with nodeLength 4096 and nStart 3000, a value at 4000 lands at
      // 2904.
      node.writePosition(i, offset - node.nodeLength + nStart);
    }

    // Update count.
    node.count += index;
    count -= index;
  }

  /**
   * Move all elements from index onwards to the front of the right node.
   * This method shouldn't be called if the total number of bytes to be move is larger than right free space.
   *
   * @param index  index of entry
   * @param node   right tree node
   * @throws CoreException
   */
  public void rightMove(int index, BTreeNodeVariable node) throws
      CoreException {
    // Move all keys and values.
    int start = count == 0 ? nodeLength : getValueOffset(count - 1);
    // The moved region ends at the end of entry index's key, which is where entry index-1's value
    // starts, or nodeLength when index is 0.
    int end = count == 0 ? nodeLength : getKeyOffset(index) + getKeyLength(index);
    int len = end - start;
    byte[] nData = node.getData().array;
    int nStart = node.count == 0 ? node.nodeLength : node.getValueOffset(node.
        count - 1);
    int nEnd = nData.length;
    int nLen = nEnd - nStart;
    // The right node's existing bytes shift down by len first to make room at its tail, because
    // the moved elements sort before them.
    System.arraycopy(nData, nStart, nData, nStart - len, nLen);
    System.arraycopy(data, start, nData, node.nodeLength - len, len);

    // Move all entries.
    int startInfo = getEntryOff(index);
    int endInfo = getEntryOff(count);
    int lenInfo = endInfo - startInfo;
    int nStartInfo = node.getEntryOff(0);
    int nEndInfo = node.getEntryOff(node.count);
    int nLenInfo = nEndInfo - nStartInfo;
    // Existing entry slots in the right node shift up to free slots 0..moveCount-1, with the same
    // ordering reason as the data shift above.
    System.arraycopy(nData, nStartInfo, nData, nStartInfo + lenInfo, nLenInfo);
    System.arraycopy(data, startInfo, nData, nStartInfo, lenInfo);

    // Update positions of the moved entries.
    int moveCount = count - index;
    for (int i = 0; i < moveCount; i++) {
      int offset = node.getValueOffset(i);
      // Moved values shift by (nodeLength - end) so that the region that ended at end now ends at
      // the right node's end; this assumes both nodes have the same length.
      node.writePosition(i, offset + nodeLength - end);
    }

    // Update positions of the entries already in the right node.
    for (int i = moveCount; i < node.count + moveCount; i++) {
      int offset = node.getValueOffset(i);
      // Entries that were already in the right node moved down by len in the data shift above.
      node.writePosition(i, offset - len);
    }

    // Update count.
    node.count += moveCount;
    count -= moveCount;
  }

  /**
   * Get length of the node.
   *
   * @return length of the node.
   */
  public int size() {
    return nodeLength;
  }

  /**
   * Get ID of the node.
   *
   * @return ID of the node.
   */
  public int getID() {
    return id;
  }

  /**
   * Set ID of the node.
   *
   * @param nodeID ID of the node
   */
  public void setID(int nodeID) {
    id = nodeID;
  }

  /**
   * Get content of the node.
   *
   * @return chain of data buffer.
   * @throws CoreException
   */
  public ByteVector getData() throws CoreException {
    // The header fields live in separate fields and are written into data only here, so a caller
    // reading data directly sees a stale header unless this has run.
    if (change) {
      writeHeader();
    }
    return new ByteVector(data, 0, data.length);
  }

  /**
   * Set content of the node.
   *
   * @param data   content of node
   * @throws CoreException
   */
  public void setData(byte[] data) throws CoreException {
    // The array is kept as given, not copied; changes to it made through this node are visible to
    // the caller.
    this.data = data;

    readHeader();
  }

  /**
   * Get change of the node.
   *
   * @return changed or not
   */
  public boolean getChanged() {
    return change;
  }

  /**
   * Set change of the node
   *
   * @param changed changed or not
   */
  public void setChanged(boolean changed) {
    change = changed;
  }

  /**
   * Get bit for showing whether the node is a leaf node
   *
   * @return leaf node or not
   */
  public boolean isLeaf() {
    return leaf;
  }

  /**
   * Check whether the node is underflow.
   *
   * @return underflow or not
   */
  public boolean isUnderflow() {
    // Underflow means more than half of the node, less the header, is free; for example, a
    // 4096-byte node underflows when free space is above 2037.
    if ( (nodeLength / 2 - headerLength) < getFreeSpace()) {
      return true;
    }

    return false;
  }

  /**
   * Get count of elements.
   *
   * @return count of elements in the node.
   */
  public int getCount() {
    return count;
  }

  /**
   * Get link of the node, for internal,
   * it stores leaf node link only.
   *
   * @return link of the node
   */
  public int getLink() {
    return link;
  }

  /**
   * Set link of the node, for internal,
   * it stores leaf node link only.
   *
   * @param link leaf node link
   */
  public void setLink(int link) {
    this.link = link;
    change = true;
  }

  /**
   * Get parent link of the node.
   *
   * @return parent node link
   */
  public int getPLink() {
    return plink;
  }

  /**
   * Set parent link of the node.
   *
   * @param plink parent link
   */
  public void setPLink(int plink) {
    this.plink = plink;
    change = true;
  }

  /**
   * Get key of the element indexed by index.
   *
   * @param index index of the element
   * @return array of key
   */
  public byte[] getKey(int index) {
    if ( (index < 0) || (index >= count)) {
      return null;
    }

    int len = getKeyLength(index);
    int off = getKeyOffset(index);
    byte[] key = new byte[len];
    System.arraycopy(data, off, key, 0, len);
    return key;
  }

  /**
   * Get value of the element indexed by index.
   *
   * @param index index of the element
   * @return array of values
   */
  public byte[] getValue(int index) {
    if ( (index < 0) || (index >= count)) {
      return null;
    }

    int len = getValueLength(index);
    int off = getValueOffset(index);
    byte[] value = new byte[len];
    System.arraycopy(data, off, value, 0, len);
    return value;
  }

  /**
   * Find in which position the pid is stored in current node.
   * Only useful for merging.
   *
   * @param pid node id to find
   * @return the index of the pid, -2 if it is the node link, -1 if not found
   */
  public int findValue(int pid) {
    if (leaf) {
      return -1;
    }

    if (pid == link) {
      return -2;
    }
    for (int i = 0; i < count; i++) {
      int off = getValueOffset(i);
      int id = ByteArrayUtil.readInt(data, off);
      if (pid == id) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Get the index of previous internal node that has same parent.
   *
   * @param index index of entry in this internal node
   * @return -1, current node is a leaf,
   *          -2, index points to the most left of this internal node
   *          >= 0, index of its left node
   */
  public int beforeSibling(int index) {
    if (leaf) {
      return -1;
    }

    if ( (index < 0) || (index > count - 1)) {
      return -1;
    }
    if (index == 0) {
      return -2;
    } else {
      return index - 1;
    }
  }

  /**
   * Get the index of following internal node that has same parent.
   *
   * @param index index of entry in this internal node, -2 for the node link
   * @return -1, current node is a leaf or there is no following node,
   *          >= 0, index of its right node
   */
  public int afterSibling(int index) {
    if (leaf) {
      return -1;
    }

    // Special pid.
    if ( (index == -2) && (count > 0)) {
      return 0;
    }

    if ( (index < 0) || (index >= count - 1)) {
      return -1;
    }

    return index + 1;
  }

  /**
   * Get node id for this child pid.
   *
   * @param key     the key to search
   * @param off     offset of the key to search
   * @param len     length of the key to search
   * @return -1, current node is a leaf
   *         >= 0, id of the child node
   * @throws CoreException
   */
  public int next(byte[] key, int off, int len) throws CoreException {
    if (leaf) {
      return -1;
    }

    int index = search(key, off, len);

    if (index >= 0) {
      // Internal values hold a 4-byte child node id at the start of the value.
      return ByteArrayUtil.readInt(data, getValueOffset(index));
    }

    // -index-2 is the insertion point minus one, the last key smaller than the search key; -1
    // means the key is below every key, so the leftmost child in link is followed.
    index = -index - 2;
    if (index < 0) {
      return link;
    } else {
      return ByteArrayUtil.readInt(data, getValueOffset(index));
    }
  }

  /**
   * Get index of the first entry whose key is greater than the input key.
   *
   * @param key     the key to search
   * @param off     offset of the key to search
   * @param len     length of the key to search
   * @return index of the entry,
   *          -1, indicates nothing can be found
   * @throws CoreException
   */
  public int moreThan(byte[] key, int off, int len) throws CoreException {
    int index = search(key, off, len);
    if (index >= 0) {
      if ( (index + 1) == count) {
        return -1;
      }

      return index + 1;
    }

    index = -index - 2;
    if ( (index + 1) == count) {
      return -1;
    }
    return index + 1;
  }

  /**
   * Get index of the last entry whose key is less than the input key.
   *
   * @param key     the key to search
   * @param off     offset of the key to search
   * @param len     length of the key to search
   * @return index of the entry,
   *          -1, indicates nothing can be found
   * @throws CoreException
   */
  public int lessThan(byte[] key, int off, int len) throws CoreException {
    int index = search(key, off, len);
    if (index >= 0) {
      return index - 1;
    }

    index = -index - 2;
    return index;
  }

  /**
   * Get whether the key is found in the node.
   *
   * @param key     the key to search
   * @param off     offset of the key to search
   * @param len     length of the key to search
   * @return true if the key exists
   * @throws CoreException
   */
  public boolean isExist(byte[] key, int off, int len) throws CoreException {
    int index = search(key, off, len);
    if (index >= 0) {
      return true;
    }
    return false;
  }

  /**
   * Get value for this key in node.
   *
   * @param key     the key to search
   * @param off     offset of the key to search
   * @param len     length of the key to search
   * @return the value, or null if key is not found.
   * @throws CoreException
   */
  public byte[] find(byte[] key, int off, int len) throws CoreException {
    int index = search(key, off, len);
    if (index >= 0) {
      int vLen = getValueLength(index);
      int vOff = getValueOffset(index);
      byte[] value = new byte[vLen];
      System.arraycopy(data, vOff, value, 0, vLen);
      return value;
    }

    return null;
  }

  /**
   * Insert or update <key, value> pair.
   *
   * @param key     key
   * @param kOff    offset of the key
   * @param kLen    length of the key
   * @param value   value of the object
   * @param vOff    offset of the value
   * @param vLen    length of the value
   * @return success or fail
   * @throws CoreException
   */
  public boolean add(byte[] key, int kOff, int kLen, byte[] value, int vOff,
                     int vLen) throws CoreException {
    if (entryLimit < kLen + vLen + entryLength) {
      throw new CoreException("Entry size is too large.");
    }

    int index = search(key, kOff, kLen);
    if (index >= 0) {
      return update(key, kOff, kLen, value, vOff, vLen);
    } else {
      return insert(key, kOff, kLen, value, vOff, vLen);
    }
  }

  /**
   * Update <key, value> pair.
   * If the key doesn't exist, throws a exception.
   *
   * @param key     key
   * @param kOff    offset of the key
   * @param kLen    length of the key
   * @param value   value of the object
   * @param vOff    offset of the value
   * @param vLen    length of the value
   * @return success or fail
   * @throws CoreException
   */
  public boolean update(byte[] key, int kOff, int kLen, byte[] value, int vOff,
                        int vLen) throws CoreException {
    if (entryLimit < kLen + vLen + entryLength) {
      throw new CoreException("Entry size is too large.");
    }

    int index = search(key, kOff, kLen);
    if (index < 0) {
      throw new CoreException("Key does not exist.");
    }

    int shiftLen = getValueLength(index) - vLen;
    // shiftLen > 0 means the new value is shorter and the data moves up; shiftLen < 0 means it is
    // longer and the data moves down into free space.
    if (shiftLen != 0) {
      // Not in place update.
      if (getFreeSpace() < -shiftLen) {
        // No enough free space for the update.
        return false;
      }

      // Shift the values and keys stored before this entry.
      int start = getValueOffset(count - 1);
      int end = getValueOffset(index);
      // The block from the lowest element up to this entry's value start moves, so the key stays
      // put and the new value ends right before it.
      System.arraycopy(data, start, data, start + shiftLen, end - start);

      // Write the new value right before its key.
      int insertPos = end + shiftLen;
      System.arraycopy(value, vOff, data, insertPos, vLen);

      // Adjust keys affected by the move.
      for (int i = index; i < count; i++) {
        int offset = getValueOffset(i);
        writePosition(i, offset + shiftLen);
      }

      // Update length for this entry.
      writeLength(index, vLen);
    } else {
      // In place update.
      System.arraycopy(value, vOff, data, getValueOffset(index), vLen);
    }

    change = true;
    return true;
  }

  /**
   * Insert <key, value> pair with the specified key.
   * If it finds the key already exist, it throws a exception.
   * So the caller should check whether the key exists first.
   *
   * @param key     key
   * @param kOff    offset of the key
   * @param kLen    length of the key
   * @param value   value of the object
   * @param vOff    offset of the value
   * @param vLen    length of the value
   * @return success or fail
   * @throws CoreException
   */
  public boolean insert(byte[] key, int kOff, int kLen, byte[] value, int vOff,
                        int vLen) throws CoreException {
    if (entryLimit < kLen + vLen + entryLength) {
      throw new CoreException("Entry size is too large.");
    }

    int index = search(key, kOff, kLen);
    if (index >= 0) {
      throw new CoreException("Key already exists.");
    }

    // Check free space first.
    if (getFreeSpace() < kLen + vLen + entryLength) {
      return false;
    }

    index = -index - 1;
    int start = count == 0 ? nodeLength : getValueOffset(count - 1);
    // The new element goes just below the element that sorts before it, so everything from the
    // lowest byte up to there shifts down by kLen+vLen.
    int end = count == 0 ? nodeLength : getKeyOffset(index) + getKeyLength(index);
    int shiftLen = kLen + vLen;
    // Shift left for entry.
    System.arraycopy(data, start, data, start - shiftLen, end - start);

    // Insert keys.
    int insertPos = end - shiftLen;
    System.arraycopy(value, vOff, data, insertPos, vLen);
    System.arraycopy(key, kOff, data, insertPos + vLen, kLen);

    // Adjust keys affected by the move.
    for (int i = index; i < count; i++) {
      int offset = getValueOffset(i);
      writePosition(i, offset - shiftLen);
    }

    // Insert entry.
    start = getEntryOff(index);
    end = getEntryOff(count);
    // Entry slots from index onward shift one slot up; this happens after the position loop, which
    // reads them at their old slots.
    System.arraycopy(data, start, data, start + entryLength, end - start);

    // Write new entry.
    writeEntry(index, insertPos, vLen);

    count++;

    change = true;
    return true;
  }

  /**
   * Delete a <key, value> pair indexed by the index.
   *
   * @param index index of entry
   * @return success or fail
   * @throws CoreException
   */
  public boolean delete(int index) throws CoreException {
    if ( (index >= 0) && (index < count)) {
      int start = getValueOffset(count - 1);
      int end = getValueOffset(index);
      int delLen = getValueLength(index) + getKeyLength(index);
      // Data below the deleted element moves up by its size, closing the gap.
      System.arraycopy(data, start, data, start + delLen, end - start);

      // Adjust keys affected by the move.
      for (int i = index + 1; i < count; i++) {
        int offset = getValueOffset(i);
        writePosition(i, offset + delLen);
      }

      int startInfo = getEntryOff(index + 1);
      int endInfo = getEntryOff(count);
      System.arraycopy(data, startInfo, data, startInfo - entryLength,
          endInfo - startInfo);

      count--;
      change = true;
      return true;
    }

    return false;
  }

  /**
   * Delete a <key, value> pair.
   *
   * @param key     key
   * @param off     offset of the key
   * @param len     length of the key
   * @return success or fail
   * @throws CoreException
   */
  public boolean delete(byte[] key, int off, int len) throws CoreException {
    int index = search(key, off, len);
    if (index < 0) {
      // Doesn't exist, return false.
      return false;
    }

    if (delete(index)) {
      change = true;
      return true;
    }

    return false;
  }

  /**
   * Split node.
   *
   * @param key        key to be added
   * @param kOff       offset of the key
   * @param kLen       length of the key
   * @param value      value to be added together with key
   * @param vOff       offset of the value
   * @param vLen       length of the value
   * @param node       new node to store half of elements after split
   * @param rightNode  next leaf node
   * @param splitKey   most left key of the new node for internal use
   * @return success or fail
   * @throws CoreException
   */
  public boolean split(byte[] key, int kOff, int kLen, byte[] value,
                       int vOff, int vLen, BTreeNode node, BTreeNode rightNode,
                       ByteVector splitKey) throws CoreException {
    BTreeNodeVariable right = (BTreeNodeVariable) node;
    // Find the insertion point of the <k, v> pair.
    int index = search(key, kOff, kLen);
    // Split is reached only when the key is absent, so the encoded insertion point is decoded
    // directly.
    index = -index - 1;

    // Find the split point where half of the space is used.
    int i = 0, used = 0;
    int half = (nodeLength - headerLength) / 2;
    for (i = 0; i < count; i++) {
      // The pending pair is counted at its sorted place, so that the halves balance after it is
      // added.
      if (i == index) {
        used += entryLength + kLen + vLen;
        if (used >= half) {
          // i becomes the count of elements kept on the left; rightMove moves i onwards.
          i++;
          break;
        }
      }

      used += entryLength + getKeyLength(i) + getValueLength(i);
      if (used >= half) {
        i++;
        break;
      }
    }

    if (i == count && index == count) {
      i = count - 1;
    }

    // Insert the <k, v> pair into corresponding node and copy the minimum key to splitKey.
    if (leaf) {
      // Move elements to the right,
      // this.count is decreased after this call.
      rightMove(i, right);
      // When the insertion point is past the split point the pair belongs on the right; its index
      // there would be index - i.
      if (i < index) {
        right.add(key, kOff, kLen, value, vOff, vLen);
      } else {
        add(key, kOff, kLen, value, vOff, vLen);
      }

      // Refine the splitKey.
      byte[] find = right.getKey(0);
      splitKey.set(find, 0, find.length);

      // Update links.
      right.setLink(link);
      this.setLink(node.getID());
      right.setPLink(getID());
      if (rightNode != null) {
        rightNode.setPLink(node.getID());
      }
    } else {
      // Move elements to the right,
      // this.count is decreased after this call.
      rightMove(i, right);

      // Add <k, v> pair.
      if (i < index) {
        right.add(key, kOff, kLen, value, vOff, vLen);
      } else {
        add(key, kOff, kLen, value, vOff, vLen);
      }

      // Update link for the splitKey.
      byte[] vb = right.getValue(0);
      // Most left pid of the right node.
      right.setLink(ByteArrayUtil.readInt(vb, 0));

      // Get the key before delete it.
      byte[] kb = right.getKey(0);
      splitKey.set(kb, 0, kb.length);

      // Delete first <k, v> pair.
      right.delete(0);
    }

    change = true;
    right.change = true;
    return true;
  }

  /**
   * Merge 2 nodes.
   * Returns false if this node cannot store all entries of the right node.
   *
   * @param node      right node of this
   * @param rightNode next leaf node, used for leaf node merging
   * @param parentKey key from parent
   * @return success or fail
   */
  public boolean merge(BTreeNode node, BTreeNode rightNode, byte[] parentKey) throws
      CoreException {
    if (leaf) {
      BTreeNodeVariable right = (BTreeNodeVariable) node;
      int free = getFreeSpace();
      int rightUsed = right.nodeLength - right.getFreeSpace();

      if (free < rightUsed) {
        return false;
      }

      // Move all elements to the left,
      // right.count is decreased after this method.
      right.leftMove(right.count, this);

      // Readjust leaf links.
      // right.link might be -1.
      this.setLink(right.link);
      if (rightNode != null) {
        rightNode.setPLink(this.getID());
      }
    } else {
      BTreeNodeVariable right = (BTreeNodeVariable) node;
      int free = getFreeSpace();
      int rightUsed = right.nodeLength - right.getFreeSpace();

      // Also needs room for the parent key entry.
      if (free < rightUsed + entryLength + parentKey.length + entryLength) {
        return false;
      }

      // Add parent key first.
      byte[] value = ByteArrayUtil.intToByte(right.getLink());
      this.append(parentKey, 0, parentKey.length, value, 0, value.length);

      // Move all elements to the left,
      // right.count is decreased after this method.
      right.leftMove(right.count, this);
    }

    return true;
  }

  /**
   * Merge operation that uses <key, value> pair to append.
   * <key, value> pair will be added in a new entry.
   * It will be used to add parent key in merge operations.
   *
   * @param key     key
   * @param kOff    offset of the key
   * @param kLen    length of the key
   * @param value   value to append
   * @param vOff    offset of the value
   * @param vLen    length of the value
   * @return success or fail
   */
  public boolean append(byte[] key, int kOff, int kLen, byte[] value, int vOff,
                        int vLen) throws CoreException {
    if (entryLimit < kLen + vLen + entryLength) {
      // An oversized key is cut down to fit entryLimit instead of being rejected; this can happen
      // only for parent keys during merges.
      kLen = entryLimit - vLen - entryLength;
    }

    // Check free space first.
    if (getFreeSpace() < kLen + vLen + entryLength) {
      return false;
    }

    // Append does no search; the caller must supply a key larger than every stored key to keep the
    // order.
    int pos = count == 0 ? nodeLength : getValueOffset(count - 1);

    // Insert keys.
    pos -= kLen + vLen;
    System.arraycopy(value, vOff, data, pos, vLen);
    System.arraycopy(key, kOff, data, pos + vLen, kLen);

    writeEntry(count, pos, vLen);

    count++;

    change = true;
    return true;
  }

}
