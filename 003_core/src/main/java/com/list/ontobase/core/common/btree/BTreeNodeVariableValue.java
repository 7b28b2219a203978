package com.list.ontobase.core.common.btree;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.util.array.ByteArrayUtil;
import com.list.ontobase.core.util.vector.ByteVector;

/**
 * BTreeNode with variable-format values.
 * 
 */
public class BTreeNodeVariableValue implements BTreeNode {

	// Bytes in node header.
	public static final int headerLength = 13;

	// Storage of node.
	private byte[] data;
	// If the node is a leaf.
	private boolean leaf;
	// ID of the node.
	private int id;
	// Length of node (bytes).
	private int nodeLength;
	// Count of the node's element.
	private int count;
	// Forword link ID.
	private int link;
	// Parent link ID.
	private int plink;
	// Flag that data has changed.
	private boolean change;
	// Key length.
	private int keyLength;
	// Value positions.
	private final int valuePosLength = 2;
	// Entry Length.
	private int entryLength;
	// Entry length limit.
	private int entryLimit;
	// Key comparator.
	private BTreeComparator comparator;

	/**
	 * Creates a node from data.
	 * 
	 * @param id
	 *            The node id.
	 * @param nodeLength
	 *            The node size (bytes).
	 * @param keyLength
	 *            The node key size (bytes).
	 * @param data
	 *            The node data.
	 * 
	 * @throws CoreException
	 */
	public BTreeNodeVariableValue(int id, int nodeLength, int keyLength,
			byte[] data) throws CoreException {
		// Passing null selects the default unsigned byte-wise key comparator.
		this(id, nodeLength, keyLength, data, null);
	}

	/**
	 * Creates a node from data.
	 * 
	 * @param id
	 *            The node id.
	 * @param nodeLength
	 *            The node size (bytes).
	 * @param keyLength
	 *            The node key size (bytes).
	 * @param data
	 *            The node data.
	 * @param comparator
	 *            User-defined key comparator.
	 * 
	 * @throws CoreException
	 */
	public BTreeNodeVariableValue(int id, int nodeLength, int keyLength,
			byte[] data, BTreeComparator comparator) throws CoreException {
		// Node size must lie in 1024..65536 bytes; value positions are stored as two-byte shorts,
		// so offsets have to fit that range.
		if (nodeLength < 1024) {
			throw new CoreException("The size of the tree node is too small.");
		}
		if (nodeLength > 65536) {
			throw new CoreException("The size of the tree node is too large.");
		}
		this.id = id;
		this.nodeLength = nodeLength;
		this.keyLength = keyLength;

		if (comparator == null) {
			this.comparator = new BTreeComparatorVariableValue();
		} else {
			this.comparator = comparator;
		}
		// The header is read from the supplied buffer, so count, links, leaf flag and keyLength
		// come from the stored bytes, and the stored keyLength replaces the argument.
		setData(data);
		// Each directory entry is a two-byte value position followed by the fixed-length key.
		this.entryLength = valuePosLength + keyLength;
		// An entry may use at most a third of the usable space, so any node can hold at least
		// three entries and a split always leaves both halves non-empty. For 4096 bytes the limit
		// is (4096 - 13) / 3 = 1361.
		this.entryLimit = (nodeLength - headerLength) / 3;
	}

	/**
	 * Creates a node from parameters.
	 * 
	 * @param id
	 *            The node id.
	 * @param nodeLength
	 *            The node size (bytes).
	 * @param keyLength
	 *            The max key length.
	 * @param leaf
	 *            Flag that the node is a leaf.
	 * @throws CoreException
	 */
	public BTreeNodeVariableValue(int id, int nodeLength, int keyLength,
			boolean leaf) throws CoreException {
		this(id, nodeLength, keyLength, leaf, null);
	}

	/**
	 * Creates a node from parameters.
	 * 
	 * @param id
	 *            The node id.
	 * @param nodeLength
	 *            The node size (bytes).
	 * @param keyLength
	 *            The max key length.
	 * @param leaf
	 *            Flag that the node is a leaf.
	 * @param comparator
	 *            User-defined key comparator.
	 * @throws CoreException
	 */
	public BTreeNodeVariableValue(int id, int nodeLength, int keyLength,
			boolean leaf, BTreeComparator comparator) throws CoreException {
		if (nodeLength < 1024) {
			throw new CoreException("The size of the tree node is too small.");
		}
		if (nodeLength > 65536) {
			throw new CoreException("The size of the tree node is too large.");
		}
		this.id = id;
		this.nodeLength = nodeLength;
		this.keyLength = keyLength;
		this.leaf = leaf;
		// The buffer starts zeroed and the header is only written by getData, so change is set
		// below to force that write.
		this.data = new byte[nodeLength];
		if (comparator == null) {
			this.comparator = new BTreeComparatorVariableValue();
		} else {
			this.comparator = comparator;
		}
		// -1 marks a missing forward or parent link.
		this.link = -1;
		this.plink = -1;
		this.count = 0;
		this.entryLength = valuePosLength + keyLength;
		this.entryLimit = (nodeLength - headerLength) / 3;
		change = true;
	}

	// Reads the header-data from the node's storage.
	private void readHeader() throws CoreException {
		// Header layout: byte 0 leaf flag, 1-2 count, 3-6 forward link, 7-10 parent link, 11-12
		// key length, 13 bytes in total.
		leaf = ByteArrayUtil.readBoolean(data, 0);
		count = ByteArrayUtil.readShort(data, 1);
		link = ByteArrayUtil.readInt(data, 3);
		plink = ByteArrayUtil.readInt(data, 7);
		keyLength = ByteArrayUtil.readShort(data, 11);
	}

	// Writes the header-data to the node's storage.
	private void writeHeader() {
		ByteArrayUtil.writeBoolean(data, 0, leaf);
		ByteArrayUtil.writeShort(data, 1, count);
		ByteArrayUtil.writeInt(data, 3, link);
		ByteArrayUtil.writeInt(data, 7, plink);
		ByteArrayUtil.writeShort(data, 11, keyLength);
	}

	// Writes the value position in node's storage.
	private void writeValuePosition(int index, int position) {
		ByteArrayUtil.writeShort(data, headerLength + entryLength * index,
				position);
	}

	// Gets the value position in node's storage.
	private int getValueOffset(int index) {
		return ByteArrayUtil.readShort(data, getEntryOff(index)) & 0xffff;
	}

	// Gets the value length.
	private int getValueLength(int index) {
		// Values are packed downward from the end of the buffer in index order, so value i ends
		// where value i-1 starts, and value 0 ends at data.length. For example, offsets 4090 and
		// 4080 give lengths 6 and 10 in a 4096-byte node.
		int prevOff = index == 0 ? data.length : getValueOffset(index - 1);
		return prevOff - getValueOffset(index);
	}

	// Gets the entry offset in node's storage.
	private int getEntryOff(int index) {
		return headerLength + index * entryLength;
	}

	// Searchs the key on the node.
	// If result is not negative, return the index of key on the node.
	// Otherwise, return the (-(insert index) - 1).
	private int search(byte[] key, int off, int len) throws CoreException {
		int low = 0;
		int mid = 0;
		// Binary search over the sorted key directory. The return value follows the
		// Arrays.binarySearch convention: ~insertIndex equals -(insertIndex) - 1.
		int high = count - 1;
		int diff = 0;

		while (low <= high) {
			mid = (low + high) >>> 1;
			diff = comparator.compareKey(key, off, len, data, getEntryOff(mid)
					+ valuePosLength, keyLength);
			if (diff < 0) {
				high = mid - 1;
			} else if (diff <= 0) {
				return mid;
			} else {
				low = mid + 1;
			}
		}

		// After a miss, mid is the last element probed. If the key is greater than it, the
		// insertion point is just after it.
		if (diff > 0) {
			return ~(mid + 1);
		} else {
			return ~mid;
		}
	}

	// Gets the free space on the node.
	private int getFreeSpace() {
		// Free space is the gap between the end of the directory, which grows upward, and the
		// lowest value, which grows downward.
		if (count == 0) {
			return nodeLength - headerLength;
		} else {
			return getValueOffset(count - 1)
					- (headerLength + count * entryLength);
		}
	}

	// Moves the first several elements to left sibling.
	public void leftMove(int index, BTreeNodeVariableValue node)
			throws CoreException {
		// Moves entries 0..index-1 to the end of the left sibling node. Their values occupy the
		// top of this buffer, from the offset of entry index-1 up to nodeLength.
		int start = count == 0 ? nodeLength : getValueOffset(index - 1);
		int end = nodeLength;
		int limit = count == 0 ? nodeLength : getValueOffset(count - 1);
		int len = end - start;

		byte[] nData = node.getData().array;
		int nStart = node.count == 0 ? node.nodeLength : node
				.getValueOffset(node.count - 1);
		// The moved values are placed just below the sibling's current lowest value.
		System.arraycopy(data, start, nData, nStart - len, len);

		// The remaining values slide up by len to refill the top of the buffer vacated by the
		// moved values.
		System.arraycopy(data, limit, data, limit + len, start - limit);

		int startInfo = getEntryOff(0);
		int endInfo = getEntryOff(index);
		int lenInfo = endInfo - startInfo;

		int nStartInfo = node.getEntryOff(node.count);

		System.arraycopy(data, startInfo, nData, nStartInfo, lenInfo);

		// The remaining directory entries shift down to start at index 0.
		System.arraycopy(data, endInfo, data, startInfo, getEntryOff(count)
				- endInfo);
		// No.(0 : count - index) value position increased with (len)
		for (int i = 0; i < count - index; i++) {
			int offset = getValueOffset(i);
			writeValuePosition(i, offset + len);
		}
		// No.(node.count : node.count + index) value position
		// decreased with (nodeLength - nStart)
		for (int i = node.count; i < node.count + index; i++) {
			int offset = node.getValueOffset(i);
			node.writeValuePosition(i, offset - nodeLength + nStart);
		}
		node.count += index;
		count -= index;
	}

	// Moves the elements from index onward to right sibling.
	public void rightMove(int index, BTreeNodeVariableValue node)
			throws CoreException {
		// Moves entries index..count-1 to the front of the right sibling node. Their values are
		// the lowest block in this buffer, from the lowest value offset up to the end of value
		// index.
		int start = count == 0 ? nodeLength : getValueOffset(count - 1);
		int end = count == 0 ? nodeLength : getValueOffset(index)
				+ getValueLength(index);
		int len = end - start;

		byte[] nData = node.getData().array;

		// This uses this node's nodeLength; both siblings are assumed to be the same size.
		int nStart = node.count == 0 ? nodeLength : node
				.getValueOffset(node.count - 1);
		int nEnd = nodeLength;
		int nLen = nEnd - nStart;
		// The sibling's existing values slide down by len, so the moved values can occupy the top
		// of its buffer and keep index order.
		System.arraycopy(nData, nStart, nData, nStart - len, nLen);

		System.arraycopy(data, start, nData, nodeLength - len, len);

		int startInfo = getEntryOff(index);
		int endInfo = getEntryOff(count);
		int lenInfo = endInfo - startInfo;

		int nStartInfo = node.getEntryOff(0);
		int nEndInfo = node.getEntryOff(node.count);
		int nLenInfo = nEndInfo - nStartInfo;
		// The sibling's directory moves right to make room for the moved entries at its front.
		System.arraycopy(nData, nStartInfo, nData, nStartInfo + lenInfo,
				nLenInfo);
		System.arraycopy(data, startInfo, nData, nStartInfo, lenInfo);

		// No.(0 : count - index) value position
		// increased with (nodeLength - end)
		int moveCount = count - index;
		// The moved values now end at nodeLength instead of at end, so each position rises by
		// nodeLength - end.
		for (int i = 0; i < moveCount; i++) {
			int offset = node.getValueOffset(i);
			node.writeValuePosition(i, offset + (nodeLength - end));
		}
		// No.(count - index : node.count + count - index) value position
		// decreased with (len)
		for (int i = moveCount; i < node.count + moveCount; i++) {
			int offset = node.getValueOffset(i);
			node.writeValuePosition(i, offset - len);
		}
		node.count += moveCount;
		count -= moveCount;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNode#size()
	 */
	public int size() {
		return nodeLength;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNode#getID()
	 */
	public int getID() {
		return id;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNode#setID(int)
	 */
	public void setID(int nodeID) {
		id = nodeID;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNode#getData()
	 */
	public ByteVector getData() throws CoreException {
		// The header fields are kept in fields and only written into the buffer when a change is
		// pending.
		if (change) {
			writeHeader();
		}

		// The returned vector wraps the live buffer, and leftMove and rightMove write into a
		// sibling through it.
		return new ByteVector(data, 0, data.length);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNodeVariableValue#setData(byte[])
	 */
	public void setData(byte[] data) throws CoreException {
		this.data = data;
		readHeader();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNodeVariableValue#getChanged()
	 */
	public boolean getChanged() {

		return change;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNodeVariableValue#setChanged(boolean)
	 */
	public void setChanged(boolean changed) {
		change = changed;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNodeVariableValue#isLeaf()
	 */
	public boolean isLeaf() {
		return leaf;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNode#isUnderflow()
	 */
	public boolean isUnderflow() {
		// The node underflows when free space exceeds half the node minus the header, meaning less
		// than about half of it is in use.
		if (nodeLength / 2 - headerLength < getFreeSpace()) {
			return true;
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNodeVariableValue#getCount()
	 */
	public int getCount() {
		return count;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNodeVariableValue#getLink()
	 */
	public int getLink() {
		return link;
	}

	// Sets the forward link ID.
	public void setLink(int link) {
		this.link = link;
		change = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNodeVariableValue#getPLink()
	 */
	public int getPLink() {
		return plink;
	}

	// Sets the parent link ID.
	public void setPLink(int plink) {
		this.plink = plink;
		change = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNodeVariableValue#getKey(int)
	 */
	public byte[] getKey(int index) {
		if (index < 0 || index >= count) {
			return null;
		}
		int off = getEntryOff(index) + valuePosLength;
		byte[] key = new byte[keyLength];
		System.arraycopy(data, off, key, 0, keyLength);

		return key;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNodeVariableValue#getValue(int)
	 */
	public byte[] getValue(int index) {
		if (index < 0 || index >= count) {
			return null;
		}
		int len = getValueLength(index);
		int off = getValueOffset(index);
		byte[] value = new byte[len];
		System.arraycopy(data, off, value, 0, len);

		return value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNodeVariableValue#findValue(int)
	 */
	public int findValue(int valueID) {
		// Only inner nodes store child IDs. Their first four value bytes are read as the child ID,
		// and -2 stands for the leftmost child held in link.
		if (leaf) {
			return -1;
		}
		if (valueID == link) {
			return -2;
		}

		for (int i = 0; i < count; i++) {
			int off = getValueOffset(i);
			int id = ByteArrayUtil.readInt(data, off);
			if (valueID == id) {
				return i;
			}
		}

		return -1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNodeVariableValue#beforeSibling(int)
	 */
	public int beforeSibling(int index) {
		if (leaf) {
			return -1;
		}
		if (index < 0 || index > count - 1) {
			return -1;
		}
		// -2 means the sibling before entry 0 is the leftmost child referenced by link.
		if (index == 0) {
			return -2;
		}
		return index - 1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNodeVariableValue#afterSibling(int)
	 */
	public int afterSibling(int index) {
		if (leaf) {
			return -1;
		}
		// -2 is the leftmost child; the sibling after it is entry 0.
		if (index == -2 && count > 0) {
			return 0;
		}
		if (index >= 0 && index < count - 1) {
			return index + 1;
		}
		return -1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNode#next(byte[], int, int)
	 */
	public int next(byte[] key, int off, int len) throws CoreException {
		if (leaf) {
			return -1;
		}
		// return child node's ID.
		int index = search(key, off, len);
		// Find, then go into the child after key.
		if (index >= 0) {
			return (ByteArrayUtil.readInt(data, getValueOffset(index)));
		} else {
			// Does not find, then go into the child before key.
			index = -index - 2;
			// key < k[0]
			if (index < 0) {
				return link;
			} else {
				return (ByteArrayUtil.readInt(data, getValueOffset(index)));
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNode#moreThan(byte[], int, int)
	 */
	public int moreThan(byte[] key, int off, int len) throws CoreException {
		int index = search(key, off, len);
		if (index >= 0) {
			// Returns the index of the first key strictly greater than the search key, or -1 if
			// there is none.
			if (index + 1 == count) {
				return -1;
			} else {
				return index + 1;
			}
		}
		// Does not find, then use -index-2 as the index before key.
		else {
			index = -index - 2;

			if (index + 1 == count) {
				return -1;
			} else {
				return index + 1;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNode#lessThan(byte[], int, int)
	 */
	public int lessThan(byte[] key, int off, int len) throws CoreException {
		// Returns the index of the last key strictly smaller than the search key, or -1 if there
		// is none.
		int index = search(key, off, len);
		// Find, then return the index before the key.
		if (index >= 0) {
			return index - 1;
		}
		// Does not find, then return -index-2
		else {
			index = -index - 2;

			return index;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNode#isExist(byte[], int, int)
	 */
	public boolean isExist(byte[] key, int off, int len) throws CoreException {
		int index = search(key, off, len);
		if (index >= 0) {
			return true;
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNode#find(byte[], int, int)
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

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNode#add(byte[], int, int, byte[],
	 * int, int)
	 */
	public boolean add(byte[] key, int kOff, int kLen, byte[] value, int vOff,
			int vLen) throws CoreException {
		if (keyLength != kLen) {
			throw new CoreException("Key size is incorrect.");
		}
		// The limit here includes the whole entry length, which already contains the key, so it is
		// stricter than the checks in update and insert.
		if (entryLimit < kLen + vLen + entryLength) {
			throw new CoreException("Entry size is too large.");
		}

		int index = search(key, kOff, kLen);
		if (index >= 0) {
			return update(key, kOff, kLen, value, vOff, vLen);
		}
		return insert(key, kOff, kLen, value, vOff, vLen);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNodeVariableValue#update(byte[],
	 * int, int, byte[], int, int)
	 */
	public boolean update(byte[] key, int kOff, int kLen, byte[] value,
			int vOff, int vLen) throws CoreException {
		if (keyLength != kLen) {
			throw new CoreException("Key size is incorrect.");
		}
		if (entryLimit < kLen + vLen + valuePosLength) {
			throw new CoreException("Entry size is too large.");
		}

		int index = search(key, kOff, kLen);
		if (index < 0) {
			throw new CoreException("Key does not exist.");
		}
		// Updates the value.
		int shiftLen = getValueLength(index) - vLen;
		if (shiftLen != 0) {
			// Free space is not enough.
			if (getFreeSpace() < -shiftLen) {
				return false;
			}

			// Creates left space.
			int start = getValueOffset(count - 1);
			int end = getValueOffset(index);
			// Values from the lowest one up to the start of value index shift by shiftLen. The new
			// value then ends at the old end of value index, which keeps the end of value index-1
			// unchanged.
			System.arraycopy(data, start, data, start + shiftLen, end - start);
			// Inserts new value.
			int insertPos = end + shiftLen;
			System.arraycopy(value, vOff, data, insertPos, vLen);

			// Moves offset.
			for (int i = index; i < count; i++) {
				int offset = getValueOffset(i);
				writeValuePosition(i, offset + shiftLen);
			}
		} else {
			System.arraycopy(value, vOff, data, getValueOffset(index), vLen);
		}

		change = true;
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNodeVariableValue#insert(byte[],
	 * int, int, byte[], int, int)
	 */
	public boolean insert(byte[] key, int kOff, int kLen, byte[] value,
			int vOff, int vLen) throws CoreException {
		if (keyLength != kLen) {
			throw new CoreException("Key size is incorrect.");
		}
		if (entryLimit < kLen + vLen + valuePosLength) {
			throw new CoreException("Entry size is too large.");
		}

		int index = search(key, kOff, kLen);
		if (index >= 0) {
			throw new CoreException("Key already exists.");
		}
		// No space on the node.
		if (getFreeSpace() < kLen + vLen + valuePosLength) {
			return false;
		}
		// Inserts the value into node's storage.
		index = -index - 1;
		int start = count == 0 ? nodeLength : getValueOffset(count - 1);
		// When index == count, getValueLength(count) reads a stale directory slot beyond the used
		// range.
		int end = count == 0 ? nodeLength : getValueOffset(index)
				+ getValueLength(index);
		// Values from the lowest one up to the end of slot index move down by vLen, which opens a
		// gap where the new value ends.
		System.arraycopy(data, start, data, start - vLen, end - start);

		int insertPos = end - vLen;
		System.arraycopy(value, vOff, data, insertPos, vLen);

		for (int i = index; i < count; i++) {
			int offset = getValueOffset(i);
			writeValuePosition(i, offset - vLen);
		}
		// Inserts the value position and key into node's storage.
		start = getEntryOff(index);
		end = getEntryOff(count);
		// Directory entries from index onward shift up one slot before the new entry is written.
		System.arraycopy(data, start, data, start + entryLength, end - start);

		writeValuePosition(index, insertPos);
		System.arraycopy(key, kOff, data, start + valuePosLength, kLen);

		count++;
		change = true;
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNodeVariableValue#delete(int)
	 */
	public boolean delete(int index) throws CoreException {
		if (index < 0 || index >= count) {
			return false;
		}
		// Deletes the value.
		int start = getValueOffset(count - 1);
		int end = getValueOffset(index);
		int delLen = getValueLength(index);
		System.arraycopy(data, start, data, start + delLen, end - start);

		// Entry index is overwritten when the directory compacts below, so only the later
		// positions need adjusting.
		for (int i = index + 1; i < count; i++) {
			int offset = getValueOffset(i);
			writeValuePosition(i, offset + delLen);
		}
		// Deletes the value position and key separately.
		int startInfo = getEntryOff(index + 1);
		int endInfo = getEntryOff(count);
		System.arraycopy(data, startInfo, data, startInfo - entryLength, endInfo
				- startInfo);

		count--;
		change = true;
		return true;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNode#delete(byte[], int, int)
	 */
	public boolean delete(byte[] key, int off, int len) throws CoreException {
		int index = search(key, off, len);
		if (index < 0) {
			return false;
		}

		if (delete(index)) {
			change = true;
			return true;
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNodeVariableValue#split(byte[],
	 * int, int, byte[], int, int, com.list.ontobase.core.common.btree.BTreeNode,
	 * com.list.ontobase.core.common.btree.BTreeNode,
	 * com.list.ontobase.core.util.vector.ByteVector)
	 */
	public boolean split(byte[] key, int kOff, int kLen, byte[] value, int vOff,
			int vLen, BTreeNode node, BTreeNode rightNode, ByteVector v)
			throws CoreException {
		BTreeNodeVariableValue right = (BTreeNodeVariableValue) node;
		// The key is assumed absent, because the split is triggered by a failed insert.
		int index = search(key, kOff, kLen);
		index = -index - 1;
		int i = 0;
		int used = 0;
		int half = (nodeLength - headerLength) / 2;
		// The loop counts entries, including the pending new one at its insertion point, until
		// about half of the usable space is used. Entries from i onward move to the new right
		// node.
		for (i = 0; i < count; i++) {
			if (i == index) {
				used += entryLength + vLen;
				if (used >= half) {
					i++;
					break;
				}
			}
			used += entryLength + getValueLength(i);
			if (used >= half) {
				i++;
				break;
			}
		}

		if (i == count && index == count)
			i = count - 1;

		if (leaf) {
			rightMove(i, right);
			// The new entry goes to whichever half now covers its key position.
			if (i < index) {
				right.add(key, kOff, kLen, value, vOff, vLen);
			} else {
				add(key, kOff, kLen, value, vOff, vLen);
			}
			// In a leaf split, the first right key is copied upward as the separator and also
			// stays in the leaf.
			byte[] find = right.getKey(0);
			v.set(find, 0, find.length);

			// The right node inherits the old forward link, and this node then links to it,
			// keeping the leaf chain in order.
			right.setLink(link);
			setLink(node.getID());

			right.setPLink(getID());
			// rightNode is the former right neighbour. Its back link in plink now points to the
			// new node.
			if (rightNode != null) {
				rightNode.setPLink(node.getID());
			}
		} else {
			rightMove(i, right);
			if (i < index) {
				right.add(key, kOff, kLen, value, vOff, vLen);
			} else {
				add(key, kOff, kLen, value, vOff, vLen);
			}
			// In an inner split, the first right entry is pushed up. Its child becomes the right
			// node's leftmost link, and the entry is removed.
			byte[] vb = right.getValue(0);
			right.setLink(ByteArrayUtil.readInt(vb, 0));

			byte[] kb = right.getKey(0);
			v.set(kb, 0, kb.length);
			right.delete(0);

		}
		change = true;
		right.change = true;
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNodeVariableValue#merge(com.list
	 * .ontobase.core.common.btree.BTreeNode,
	 * com.list.ontobase.core.common.btree.BTreeNode, byte[])
	 */
	public boolean merge(BTreeNode node, BTreeNode rightNode, byte[] key)
			throws CoreException {
		if (leaf) {
			BTreeNodeVariableValue right = (BTreeNodeVariableValue) node;

			int free = getFreeSpace();
			// Uses right.nodeLength minus free space, which counts the header as used, so the
			// check is slightly conservative.
			int rightUsed = right.nodeLength - right.getFreeSpace();
			if (free < rightUsed) {
				return false;
			}

			// Moving all of the right node's entries empties it, and leftMove appends them after
			// this node's entries.
			right.leftMove(right.count, this);

			setLink(right.link);
			if (rightNode != null) {
				rightNode.setPLink(getID());
			}
		} else {
			// Merges the right node into left node.
			BTreeNodeVariableValue right = (BTreeNodeVariableValue) node;

			int free = getFreeSpace();
			int rightUsed = right.nodeLength - right.getFreeSpace();
			// An inner merge must also fit the separator key from the parent, with the right
			// node's leftmost child as its value.
			if (free < rightUsed + entryLength + key.length) {
				return false;
			}
			// Appends separate element:
			byte[] value = ByteArrayUtil.intToByte(right.getLink());
			append(key, 0, key.length, value, 0, value.length);
			// Merges.
			right.leftMove(right.count, this);
		}

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNodeVariableValue#append(byte[],
	 * int, int, byte[], int, int)
	 */
	public boolean append(byte[] key, int kOff, int kLen, byte[] value,
			int vOff, int vLen) throws CoreException {
		if (keyLength != kLen) {
			throw new CoreException("Key size is incorrect.");
		}
		if (entryLimit < kLen + vLen + valuePosLength) {
			throw new CoreException("Entry size is too large.");
		}

		if (getFreeSpace() < kLen + vLen + valuePosLength) {
			return false;
		}
		// Appends the value into node's storage.
		int pos = count == 0 ? nodeLength : getValueOffset(count)
				+ getValueLength(count);
		pos -= vLen;
		System.arraycopy(value, vOff, data, pos, vLen);
		// Appends the value position and key into node's storage.
		writeValuePosition(count, pos);
		System.arraycopy(key, kOff, data, getEntryOff(count) + valuePosLength,
				kLen);

		count++;
		change = true;
		return true;
	}

	/**
	 * The default comparator for fixed-length keys.
	 * 
	 */
	class BTreeComparatorVariableValue implements BTreeComparator {

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.list.ontobase.core.common.btree.BTreeComparator#compareKey(byte[],
		 * int, int, byte[], int, int)
		 */
		public int compareKey(byte[] key, int off, int len, byte[] compKey,
				int compOff, int compLen) {
			// Compares bytes as unsigned values over len bytes, then falls back to the length
			// difference. compKey must therefore hold at least len bytes.
			for (int i = 0; i < len; i++) {
				int diff = (key[off + i] & 0xff) - (compKey[compOff + i] & 0xff);
				if (diff != 0) {
					return diff;
				}
			}
			return len - compLen;
		}
	}

}
