package com.list.ontobase.core.repository;

import com.list.ontobase.core.common.Block;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.util.array.ByteArrayUtil;
import com.list.ontobase.core.util.vector.ByteVector;

/**
 * 尺寸固定的元素的块（segment）结构的实现
 */
public class SegmentFixed implements Block {
	/**
	 * 块头部的保留尺寸
	 */
	public final static int headerLength = 2;

	/**
	 * 块的 ID
	 */
	private int sid;

	/**
	 * 一块单元可以存储的元素个数
	 */
	private int countPerSegment;

	/**
	 * block 中存放的元素的个数
	 */
	private int count;

	/**
	 * 对本 segment 对应的数据区域
	 */
	private byte[] data;

	/**
	 * block 中一个元素的尺寸
	 */
	private int entrySize;

	private boolean change;

	/**
	 * 构造函数。利用缓存块，读取数据生成块
	 * 
	 * @param id 块 ID
	 * @param countPerSegment 块可存储的元素个数
	 * @param entrySize 单个元素的尺寸
	 * @param data 数据
	 */
	public SegmentFixed(int id, int countPerSegment, int entrySize, byte[] data) throws CoreException {
		sid = id;
		this.countPerSegment = countPerSegment;
		this.entrySize = entrySize;
		setData(data);
	}

	/**
	 * 构造函数。利用给出的信息构成新的块
	 * 
	 * @param id 块 ID
	 * @param countPerSegment 块可存储的元素个数
	 * @param entrySize 单个元素的尺寸
	 */
	public SegmentFixed(int id, int countPerSegment, int entrySize) throws CoreException {
		// Only this constructor rejects a capacity below one; the one that reads existing data
		// does not check it.
		if (countPerSegment < 1) {
			throw new CoreException(30200);
		}
		sid = id;
		this.countPerSegment = countPerSegment;
		this.entrySize = entrySize;
		// The layout is a 2-byte count header followed by countPerSegment slots of entrySize bytes
		// each.
		data = new byte[headerLength + countPerSegment * entrySize];
		count = 0;
		change = true;
	}

	private void readHeader() throws CoreException {
		// The count is kept in the first 2 bytes, so a segment holds at most as many entries as a
		// short can count.
		count = ByteArrayUtil.readShort(data, 0);
	}

	private void writeHeader() {
		ByteArrayUtil.writeShort(data, 0, count);
	}

	private int getEntryOffset(int index) {
		return headerLength + index * entrySize;
	}

	/**
	 * An element ID picks its slot by taking it modulo the capacity, e.g. eid 1037 with 100 per
	 * segment is slot 37; which segment it belongs to is not checked here.
	 */
	private int getEntryIndex(int eid) {
		return eid % countPerSegment;
	}

	public int size() {
		return data.length;
	}

	/**
	 * 获取块ID
	 * 
	 * @return 块的ID
	 */
	public int getID() {
		return sid;
	}

	public void setID(int id) {
		sid = id;
	}

	/**
	 * 返回对数据要素的索引，作为 ByteVector 获取数据要素
	 * 
	 * @return 数据要素
	 */
	public ByteVector getData() throws CoreException {
		// The count header is written only when the data is handed out, so count and the bytes
		// agree only after getData.
		if (change) {
			writeHeader();
		}
		return new ByteVector(data, 0, data.length);
	}

	/**
	 * 设定块的数据
	 * 
	 * @param data 数据区域
	 */
	public void setData(byte[] data) throws CoreException {
		this.data = data;
		readHeader();
	}

	/**
	 * 判断块数据有无变化
	 * 
	 * @return 若本块的存储区域有了变化则返回true
	 */
	public boolean getChanged() {
		return change;
	}

	/**
	 * 设定块的数据发生变化的事实
	 * 
	 * @param changed true 设定为存储区域有变化
	 */
	public void setChanged(boolean changed) {
		change = changed;
	}

	/**
	 * 块容量，及块最多可保持的元素的个数
	 * 
	 * @return 块的容量
	 */
	public int getCapacity() {
		return countPerSegment;
	}

	/**
	 * 返回当前块上的元素个数
	 * 
	 * @return 元素个数
	 */
	public int getCount() {
		return count;
	}

	/**
	 * 向块内添加数据。若块满了则不添加并返回false
	 * 
	 * @param d 数据
	 * @param off 读取位置
	 * @param len 读取数量
	 * @return 若添加成功则返回true
	 */
	public boolean add(byte[] d, int off, int len) throws CoreException {
		if (len != entrySize) {
			throw new CoreException(30202);
		}
		if (countPerSegment == count) {
			return false;
		}
		System.arraycopy(d, off, data, getEntryOffset(count), entrySize);
		count++;
		change = true;
		return true;
	}

	/**
	 * 获得 ID 指定的元素
	 * 
	 * @param eid 元素的 ID
	 * @return 元素
	 */
	public ByteVector get(int eid) {
		if (eid < 0) {
			return null;
		}
		int index = getEntryIndex(eid);
		int offset = getEntryOffset(index);
		ByteVector v = new ByteVector();
		// The returned vector points into this segment's array, so later updates show through it.
		v.set(data, offset, entrySize);
		return v;
	}

	/**
	 * 更新指定 ID 的元素的数据
	 * 
	 * @param eid 数据要素 ID
	 * @param v 新数据
	 */
	public void update(int eid, ByteVector v) throws CoreException {
		if (v.len != entrySize) {
			throw new CoreException(30206);
		}
		int index = getEntryIndex(eid);
		int offset = getEntryOffset(index);
		System.arraycopy(v.array, v.off, data, offset, v.len);
		change = true;
	}

	/**
	 * 更新指定 ID 的元素的数据
	 * 
	 * @param eid 数据要素 ID
	 * @param v 新数据
	 */
	public void update(int eid, byte[] v) throws CoreException {
		if (v.length != entrySize) {
			throw new CoreException(30206);
		}
		int index = getEntryIndex(eid);
		int offset = getEntryOffset(index);
		System.arraycopy(v, 0, data, offset, v.length);
		change = true;
	}

	/**
	 * 删除指定 ID 以后的元素
	 * 
	 * @param eid 删除ID
	 */
	public void truncate(int eid) throws CoreException {
		// Cuts the count to the slot of eid, so that element and all after it are dropped; the
		// bytes stay but are no longer counted.
		int index = getEntryIndex(eid);
		count = index;
		change = true;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("SegmentFixed [\n");
		sb.append(" id=" + sid + "\n");
		sb.append(" countPerSegment=" + countPerSegment + "\n");
		sb.append(" count=" + count + "\n");
		sb.append(" size=" + size() + "\n");
		sb.append("] SegmentFixed\n");
		return sb.toString();
	}

}
