/*
 * Stores one B-tree node in a fixed-size byte array: a 15-byte header followed by fixed-width
 * key/value entries kept sorted by key. Header fields are cached in members: readHeader loads them
 * when a buffer is attached through setData, and getData writes them back only while the change
 * flag is set. Lookups use a binary search that returns either the match index or the complement
 * of the insertion point. Insert, delete, split and merge shift entries with System.arraycopy and
 * adjust count. In a non-leaf node each value is a 4-byte child ID, and link holds the child for
 * keys below the first key.
 */
package com.list.ontobase.core.common.btree;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.util.array.ByteArrayUtil;
import com.list.ontobase.core.util.vector.ByteVector;

/**
 * 定长的B树节点，采取定长可能会浪费空间，但是容易实现
 * 
 */
public class BTreeNodeFixed implements BTreeNode {
	/**
	 * Header layout is leaf flag (1 byte), count (2), link (4), plink (4), key length (2) and
	 * value length (2), giving 1+2+4+4+2+2 = 15; entry 0 starts here.
	 */
	public static final int headerLength = 15;

	/**
	 * Holds nodeLength bytes; its header bytes can lag behind the cached fields until getData
	 * calls writeHeader.
	 */
	private byte[] data;

	// header
	private boolean leaf;// 叶节点标志
	private int id;// 节点的标志
	private int nodeLength;// 节点大小
	private int count;// 条目数
	/**
	 * In a leaf this is the right sibling's ID; in a non-leaf, next and split use it as the child
	 * for keys below entry 0; -1 means none.
	 */
	private int link;// 右兄弟的link
	private int plink;// 左兄弟的link
	private int keyLength;// 健字大小
	private int valueLength;// 值大小
	/**
	 * A node loaded from bytes starts false, so getData leaves its header bytes untouched until
	 * some mutator sets this.
	 */
	private boolean change; // 节点是否已被修改

	// body
	private int entryLength;// 条目大小
	private BTreeComparator comparator;// 比较器

	public BTreeNodeFixed(int id, int nodeLength, int keyLength, int valueLength, byte[] data) throws CoreException {
		this(id, nodeLength, keyLength, valueLength, data, null);
	}

	public BTreeNodeFixed(int id, int nodeLength, int keyLength, int valueLength, byte[] data,
			BTreeComparator comparator) throws CoreException {
		// Accepts node sizes from 1024 to 65536 bytes inclusive.
		if (nodeLength < 1024)
			throw new CoreException("The size of the tree node is too small.");
		if (nodeLength > 65536)
			throw new CoreException("The size of the tree node is too large.");

		this.id = id;
		this.nodeLength = nodeLength;
		this.keyLength = keyLength;
		this.valueLength = valueLength;
		// 比较器
		if (comparator == null)
			this.comparator = new BTreeComparatorFixed();
		else
			this.comparator = comparator;

		// 根据数据转化成头信息
		setData(data);
		// Computed after setData, so it uses the key and value lengths read from the header, which
		// replace the lengths passed in.
		entryLength = keyLength + valueLength;
	}

	public BTreeNodeFixed(int id, int nodeLength, int keyLength, int valueLength, boolean leaf) throws CoreException {
		this(id, nodeLength, keyLength, valueLength, leaf, null);
	}

	public BTreeNodeFixed(int id, int nodeLength, int keyLength, int valueLength, boolean leaf,
			BTreeComparator comparator) throws CoreException {
		if (nodeLength < 1024)
			throw new CoreException("The size of the tree node is too small.");
		if (nodeLength > 65536)
			throw new CoreException("The size of the tree node is too large.");

		this.id = id;
		this.nodeLength = nodeLength;
		this.keyLength = keyLength;
		this.valueLength = valueLength;
		this.leaf = leaf;

		// 比较器
		if (comparator == null)
			this.comparator = new BTreeComparatorFixed();
		else
			this.comparator = comparator;

		data = new byte[nodeLength];
		entryLength = keyLength + valueLength;

		link = -1;
		plink = -1;
		count = 0;
		// Marked changed so the first getData writes the header into the zeroed buffer.
		change = true;
	}

	// private methods
	/**
	 * 传递header区域字节数组给对应的成员变量
	 * 
	 * @throws CoreException
	 */
	private void readHeader() throws CoreException {
		// Offsets 0, 1, 3, 7, 11 and 13 must match writeHeader byte for byte.
		leaf = ByteArrayUtil.readBoolean(data, 0);
		count = ByteArrayUtil.readShort(data, 1);
		link = ByteArrayUtil.readInt(data, 3);
		plink = ByteArrayUtil.readInt(data, 7);
		keyLength = ByteArrayUtil.readShort(data, 11);
		valueLength = ByteArrayUtil.readShort(data, 13);
	}

	/**
	 * 成员变量写入header字节数组区域
	 */
	private void writeHeader() {
		ByteArrayUtil.writeBoolean(data, 0, leaf);
		ByteArrayUtil.writeShort(data, 1, count);
		ByteArrayUtil.writeInt(data, 3, link);
		ByteArrayUtil.writeInt(data, 7, plink);
		ByteArrayUtil.writeShort(data, 11, keyLength);
		ByteArrayUtil.writeShort(data, 13, valueLength);
	}

	/**
	 * 读取一个节点上的条目实际位偏移位置
	 */
	private int getEntryOff(int index) {
		// With an 8-byte key and a 4-byte value, entryLength is 12, so entry 2 starts at 15 + 2*12
		// = 39.
		return headerLength + index * entryLength;
	}

	/**
	 * 在B树节点做二分查找
	 * 
	 * @throws CoreException
	 */
	private int search(byte[] key, int off, int len) throws CoreException {
		// Callers recover the insertion point from a miss with -index-1 and the last smaller entry
		// with -index-2. Example with keys [10,20,30] and probe 25: mid 1 gives diff>0 and low 2;
		// mid 2 gives diff<0 and high 1; the loop exits and ~2 = -3 is returned. On an empty node
		// the loop never runs and ~0 = -1 is returned.
		int low = 0;
		int mid = 0;
		int high = count - 1;
		int diff = 0;

		while (low <= high) {
			mid = (low + high) >>> 1;
			diff = comparator.compareKey(key, off, len, data, getEntryOff(mid), keyLength);
			if (diff < 0) {
				high = mid - 1;
			} else if (diff > 0) {
				low = mid + 1;
			} else {
				return mid;
			}
		}
		// The last probed entry was smaller than the key, so the key belongs after it.
		if (diff > 0) {
			return ~(mid + 1);
		}
		return ~mid;
	}

	/**
	 * 查找剩余空间大的大小
	 * 
	 * @return 节点剩余空间大小
	 */
	private int getFreeSpace() {
		// Example: 1024 - (15 + 80*12) = 49 free bytes for 80 twelve-byte entries.
		return nodeLength - (headerLength + count * entryLength);
	}

	/**
	 * 将前index个条目移动到左兄弟节点node上
	 * 
	 * @throws CoreException
	 */
	public void leftMove(int index, BTreeNodeFixed node) throws CoreException {
		// Appends entries [0,index) after node's last entry, then slides the remaining entries to
		// the front. The caller must ensure node has room, and the change flags are left to the
		// caller.
		int start = getEntryOff(0);
		int end = getEntryOff(index);
		int len = end - start;

		byte[] nData = node.getData().array;
		int nStart = node.getEntryOff(node.count);

		System.arraycopy(data, start, nData, nStart, len);
		System.arraycopy(data, end, data, start, getEntryOff(count) - end);

		node.count += index;
		count -= index;
	}

	/**
	 * 将从index开始的条目移动到右兄弟节点node上
	 * 
	 * @throws CoreException
	 */
	public void rightMove(int index, BTreeNodeFixed node) throws CoreException {
		// Moves entries [index,count) to the front of node ahead of its existing entries, which
		// keeps the order because the right sibling holds the larger keys.
		int start = getEntryOff(index);
		int end = getEntryOff(count);
		int len = end - start;

		byte[] nData = node.getData().array;
		int nStart = node.getEntryOff(0);
		int nEnd = node.getEntryOff(node.count);
		int nLen = nEnd - nStart;

		// Node's own entries must be shifted first, or the incoming copy would overwrite them.
		System.arraycopy(nData, nStart, nData, nStart + len, nLen);
		System.arraycopy(data, start, nData, nStart, len);

		int moveCount = count - index;
		node.count += moveCount;
		count -= moveCount;
	}

	// interface methods
	public int size() {
		return this.nodeLength;
	}

	public int getID() {
		return this.id;
	}

	public void setID(int nodeID) {
		this.id = nodeID;
	}

	public ByteVector getData() throws CoreException {
		if (change == true)
			writeHeader();
		return new ByteVector(data, 0, data.length);
	}

	public void setData(byte[] data) throws CoreException {
		this.data = data;
		readHeader();
	}

	public boolean getChanged() {
		return this.change;
	}

	public void setChanged(boolean changed) {
		this.change = changed;
	}

	public boolean isLeaf() {
		return this.leaf;
	}

	/**
	 * 判断节点是否下溢
	 * 
	 * @return true 下溢，false 没有下溢
	 */
	public boolean isUnderflow() {
		// Example at 1024 bytes: the threshold is 512 - 15 = 497, so the node underflows once free
		// space exceeds 497, that is, once entries fill fewer than 512 bytes.
		if (nodeLength / 2 - headerLength < getFreeSpace())
			return true;
		return false;
	}

	public int getCount() {
		return this.count;
	}

	public int getLink() {
		return this.link;
	}

	public void setLink(int link) {
		this.link = link;
		change = true;
	}

	public int getPLink() {
		return this.plink;
	}

	public void setPLink(int plink) {
		this.plink = plink;
		change = true;
	}

	public byte[] getKey(int index) {
		if (index < 0 || index >= count)
			return null;

		int off = getEntryOff(index);
		byte[] key = new byte[keyLength];
		System.arraycopy(data, off, key, 0, keyLength);
		return key;
	}

	public byte[] getValue(int index) {
		if (index < 0 || index >= count)
			return null;

		int off = getEntryOff(index) + keyLength;
		byte[] value = new byte[valueLength];
		System.arraycopy(data, off, value, 0, valueLength);
		return value;
	}

	/**
	 * Reads the first 4 bytes of each value as a child ID. Returns -2 for the link child, the
	 * entry index for a match, and -1 for leaves or when nothing matches.
	 */
	public int findValue(int valueID) {
		if (leaf == true)
			return -1;
		if (valueID == link)
			return -2;
		for (int i = 0; i < count; i++) {
			int off = getEntryOff(i) + keyLength;
			int id = ByteArrayUtil.readInt(data, off);
			if (valueID == id)
				return i;
		}
		return -1;
	}

	/**
	 * Children are ordered link, entry 0, entry 1, and so on, so the child before entry 0 is the
	 * link, which is reported as -2.
	 */
	public int beforeSibling(int index) {
		if (leaf == true)
			return -1;

		if (index < 0 || index > count - 1)
			return -1;

		if (index == 0)
			return -2;

		return index - 1;
	}

	public int afterSibling(int index) {
		if (leaf == true)
			return -1;

		// -2 stands for the link child, whose successor is entry 0.
		if (index == -2 && count > 0)
			return 0;
		if (index < 0 || index >= count - 1)
			return -1;
		return index + 1;
	}

	/**
	 * Returns the child ID to descend into. On an exact match it uses that entry; otherwise it
	 * uses the last smaller entry, or link when the key precedes entry 0. With keys [10,20,30],
	 * probe 25 gives search -3, then 3-2 = 1, the child of 20; probe 5 gives -1, then -1, so link
	 * is returned.
	 */
	public int next(byte[] key, int off, int len) throws CoreException {
		if (leaf == true)
			return -1;

		int index = search(key, off, len);

		if (index >= 0)
			return ByteArrayUtil.readInt(data, getEntryOff(index) + keyLength);

		index = -index - 2;

		if (index < 0)
			return this.link;

		return ByteArrayUtil.readInt(data, getEntryOff(index) + keyLength);
	}

	/**
	 * Returns the index of the first entry whose key is strictly greater, or -1 if there is none.
	 * Example with [10,20,30]: probe 25 gives 2, and probe 30 gives -1.
	 */
	public int moreThan(byte[] key, int off, int len) throws CoreException {
		int index = search(key, off, len);
		if (index >= 0) {// 找到key
			if (index + 1 == count)
				return -1;
			return index + 1;
		}
		index = -index - 2;// 没有找到key
		if (index + 1 == count)
			return -1;
		return index + 1;
	}

	/**
	 * Returns the index of the last entry whose key is strictly smaller; probe 10 on [10,20,30]
	 * gives -1.
	 */
	public int lessThan(byte[] key, int off, int len) throws CoreException {
		int index = search(key, off, len);

		if (index >= 0)
			return index - 1;

		index = -index - 2;
		return index;
	}

	public boolean isExist(byte[] key, int off, int len) throws CoreException {
		int index = search(key, off, len);
		if (index >= 0) {
			return true;
		}
		return false;
	}

	public byte[] find(byte[] key, int off, int len) throws CoreException {
		int index = search(key, off, len);

		if (index >= 0) {
			int vOff = getEntryOff(index) + keyLength;

			byte[] value = new byte[valueLength];
			System.arraycopy(data, vOff, value, 0, valueLength);

			return value;
		}

		return null;
	}

	/**
	 * Acts as an upsert: an existing key gets its value replaced, otherwise the entry is inserted
	 * in order.
	 */
	public boolean add(byte[] key, int kOff, int kLen, byte[] value, int vOff, int vLen) throws CoreException {
		if (keyLength != kLen) {
			throw new CoreException("Key size is incorrect.");
		}
		if (valueLength != vLen) {
			throw new CoreException("Value size is incorrect.");
		}

		int index = search(key, kOff, kLen);
		if (index >= 0)// 值已经存在，更新
			return update(key, kOff, kLen, value, vOff, vLen);

		return insert(key, kOff, kLen, value, vOff, vLen);
	}

	public boolean update(byte[] key, int kOff, int kLen, byte[] value, int vOff, int vLen) throws CoreException {
		if (keyLength != kLen)
			throw new CoreException("Key size is incorrect.");
		if (valueLength != vLen)
			throw new CoreException("Value size is incorrect.");

		int index = search(key, kOff, kLen);
		if (index < 0)
			throw new CoreException("Key does not exist.");
		// Only the value bytes are overwritten; the stored key is kept.
		System.arraycopy(value, vOff, data, getEntryOff(index) + keyLength, valueLength);
		change = true;
		return true;
	}

	public boolean insert(byte[] key, int kOff, int kLen, byte[] value, int vOff, int vLen) throws CoreException {

		if (keyLength != kLen)
			throw new CoreException("Key size is incorrect.");
		if (valueLength != vLen)
			throw new CoreException("Value size is incorrect.");

		int index = search(key, kOff, kLen);
		if (index >= 0)
			throw new CoreException("Key already exists.");

		// A full node returns false instead of throwing so the caller can split.
		if (getFreeSpace() < entryLength)
			return false;

		// 插入位置之后的元素移位
		index = -index - 1;
		int start = getEntryOff(index);
		int end = getEntryOff(count);
		// Opens a one-entry gap by shifting the tail right; arraycopy copes with the overlapping
		// ranges.
		System.arraycopy(data, start, data, start + entryLength, end - start);

		// 插入key,value
		System.arraycopy(key, kOff, data, start, keyLength);
		System.arraycopy(value, vOff, data, start + keyLength, valueLength);

		// 修改count,修改状态
		count++;
		change = true;
		return true;
	}

	public boolean delete(int index) throws CoreException {
		if (index < 0 || index >= count)
			return false;

		int offset = getEntryOff(index);
		int end = getEntryOff(count);

		// Closes the gap; bytes left past the new count are ignored because count bounds every
		// read.
		System.arraycopy(data, offset + entryLength, data, offset, end - (offset + entryLength));

		count--;
		change = true;

		return true;
	}

	public boolean delete(byte[] key, int off, int len) throws CoreException {
		int index = search(key, off, len);
		if (index < 0)
			return false;
		if (delete(index)) {
			change = true;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 分裂函数：<br/>
	 * 假设当前节点已满，右节点node为空，并且需要向当前节点插入key,value<br/>
	 * 后半部分条目移到右节点，key,value根据插入位置插入当前节点或者右节点<br/>
	 * 右节点的第一个key通过v返回，作为父节点记录的key<br/>
	 * <br/>
	 * 叶子节点分裂: <br/>
	 * 右节点接上当前节点原来的右兄弟，当前节点的右兄弟改为右节点<br/>
	 * <br/>
	 * 非叶节点分裂： <br/>
	 * 右节点第一个条目的值成为右节点的link，并从右节点中删除该条目<br/>
	 * 
	 * @return 总是true
	 * @throws CoreException
	 */
	public boolean split(byte[] key, int kOff, int kLen, byte[] value, int vOff, int vLen, BTreeNode node,
			BTreeNode rightNode, ByteVector v) throws CoreException {

		// The new node must be a BTreeNodeFixed. The insertion point is taken from the full node
		// before anything moves. Example with count 80: i=40 and entries 40..79 go right; an
		// insertion point of 50 goes right, while 40 or less stays here. add re-searches in
		// whichever node it targets.
		BTreeNodeFixed right = (BTreeNodeFixed) node;

		// 查找待插入位置index
		int index = search(key, kOff, kLen);
		index = -index - 1;
		// 拆分，[0,i)保留在current，[i,count)移到right
		int i = count / 2;
		// A leaf keeps its separator key in right. A non-leaf removes it, and that entry's child
		// becomes right's link.
		if (leaf == true) // 叶子节点拆分
		{
			// 后半部分移到right

			rightMove(i, right);

			// 插入位置在i之后则插入right，否则插入current
			if (i < index)
				right.add(key, kOff, kLen, value, vOff, vLen);
			else
				add(key, kOff, kLen, value, vOff, vLen);

			// right第一key 作为父亲记录的key
			byte[] find = right.getKey(0);
			v.set(find, 0, find.length);
			// right接上current原来的右兄弟，current的右兄弟改为right
			right.setLink(link);
			setLink(node.getID());
			// right的左兄弟是current，rightNode的左兄弟改为right
			right.setPLink(getID());
			// rightNode is the old right sibling, whose back-link must now name the new node.
			if (rightNode != null)
				rightNode.setPLink(node.getID());

		} else // 非叶节点拆分，right的第一个key上移到父节点
		{
			// 后半部分移到right

			rightMove(i, right);

			// 插入位置在i之后则插入right，否则插入current
			if (i < index)
				right.add(key, kOff, kLen, value, vOff, vLen);
			else
				add(key, kOff, kLen, value, vOff, vLen);

			// right第一个条目的值变成right的link
			byte[] vb = right.getValue(0);
			right.setLink(ByteArrayUtil.readInt(vb, 0));
			// right第一个key作为父亲记录的key，并从right中删除
			byte[] kb = right.getKey(0);
			v.set(kb, 0, kb.length);
			right.delete(0);
		}

		change = true;
		right.change = true;
		return true;
	}

	public boolean merge(BTreeNode node, BTreeNode rightNode, byte[] key) throws CoreException {

		// The check counts right's header as used space, so a merge needs 15 bytes more than its
		// entries alone.
		if (leaf == true) {
			BTreeNodeFixed right = (BTreeNodeFixed) node;
			// 剩余空闲空间够吗,够 merge
			int free = this.getFreeSpace();
			int rightUsed = right.nodeLength - right.getFreeSpace();
			if (free < rightUsed) {
				return false;
			}

			// Moving right.count entries empties right.
			right.leftMove(right.count, this);
			// 改变link
			this.setLink(right.link);
			if (rightNode != null)
				rightNode.setPLink(this.getID());
		} else {
			// 父节点中的key和right的link作为一个条目追加到当前节点
			BTreeNodeFixed right = (BTreeNodeFixed) node;
			// 剩余空闲空间够吗,够 merge
			int free = this.getFreeSpace();
			int rightUsed = right.nodeLength - right.getFreeSpace();
			// Needs one extra entry for the separator key and link pulled down from the parent.
			if (free < rightUsed + entryLength) {
				return false;
			}

			// Stores right's link as a 4-byte value, matching the 4-byte values the factory gives
			// non-leaf nodes, and puts the parent's separator key ahead of right's entries.
			byte[] value = ByteArrayUtil.intToByte(right.getLink());
			append(key, 0, key.length, value, 0, value.length);
			right.leftMove(right.count, this);
		}

		return true;

	}

	/**
	 * Adds at the end without searching, so the caller must keep keys ascending, because search
	 * relies on sorted entries.
	 */
	public boolean append(byte[] key, int kOff, int kLen, byte[] value, int vOff, int vLen) throws CoreException {

		if (keyLength != kLen)
			throw new CoreException("Key size is incorrect.");
		if (valueLength != vLen)
			throw new CoreException("Value size is incorrect.");

		// 空间够吗
		if (getFreeSpace() < entryLength)
			return false;

		// 尾部添加
		int pos = getEntryOff(count);
		System.arraycopy(key, kOff, data, pos, keyLength);
		System.arraycopy(value, vOff, data, pos + keyLength, valueLength);

		// 修改count,修改状态
		count++;
		change = true;

		return true;
	}

	class BTreeComparatorFixed implements BTreeComparator {

		/**
		 * Compares len bytes as unsigned values, lexicographically; compLen is not read. If len
		 * bytes match, the result is len - keyLength, so a shorter probe sorts before a stored key
		 * that shares its prefix.
		 */
		public int compareKey(byte[] key, int off, int len, byte[] compKey, int compOff, int compLen) {
			for (int i = 0; i < len; i++) {
				int diff = (key[off + i] & 0xFF) - (compKey[compOff + i] & 0xFF);
				if (diff != 0)
					return diff;
			}
			return len - keyLength;
		}
	}

}
