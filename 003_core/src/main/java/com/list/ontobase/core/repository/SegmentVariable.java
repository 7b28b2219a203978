/*
 * Holds one segment of variable-length entries in a single byte array. The array starts with a
 * 2-byte entry count, then countPerSegment 4-byte offset slots, then the entry bytes appended in
 * order. An entry's length is the gap to the next slot's offset, or to dataUsed for the last
 * entry. add appends and grows the buffer by doubling, and truncate drops trailing entries.
 * getData writes the count back into the header when the segment is marked changed and exposes the
 * first dataUsed bytes for storage.
 */
package com.list.ontobase.core.repository;

import com.list.ontobase.core.common.Block;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.util.array.ByteArrayUtil;
import com.list.ontobase.core.util.vector.ByteVector;

public class SegmentVariable implements Block {
	private final int headerLength = 2;

	public static final int DEFAULT_COUNT = 64;

	private int sid;						//Segment ID
	private int countPerSegment;			//Maximum Entry count
	private int count;						//real Entry count
	private byte[] data;					//record data
	private int dataUsed;					//record data size
	private final int entrySize = 4;		//byte size for 1 segment entry
	private boolean change;					//Changed

	/**
	 * Wraps bytes loaded from a file: dataUsed becomes the whole array length and count is read
	 * from the header, so the array must be exactly the stored segment.
	 */
	public SegmentVariable(int id, int countPerSegment, byte[] data) throws CoreException {
		this.sid		= id;
		this.countPerSegment = countPerSegment;
		setData(data);
	}

	public SegmentVariable(int id, int countPerSegment) throws CoreException {
		if (countPerSegment < 1) throw new CoreException(30200);


		this.sid		= id;
		this.countPerSegment = countPerSegment;

		// With countPerSegment 64, the header and slots take 2 + 64 × 4 = 258 bytes, and entries
		// start at offset 258.
		data		= new byte[8192];
		dataUsed		= headerLength + countPerSegment * entrySize;
		count		= 0;
	}

	/**
	 * Copies only the used prefix, so newCapacity must be at least dataUsed.
	 */
	private void resizeData (int newCapacity) {
		byte[] newData = new byte[newCapacity];
		System.arraycopy(data, 0, newData, 0, dataUsed);
		data = newData;
	}

	private void readHeader() throws CoreException {
		count = ByteArrayUtil.readShort(data, 0);
	}

	private void writeHeader() {
		ByteArrayUtil.writeShort(data, 0, count);
	}

	private void writePosition(int index, int position) {
		ByteArrayUtil.writeInt(data, headerLength + entrySize * index, position);
	}

	private int getInfoOff(int index){
		return  headerLength + index * entrySize;
	}

	private int getEntryOffset(int index) {
		return ByteArrayUtil.readInt(data, getInfoOff(index));
	}

	private int getEntryLength(int index) {
		// For entries at offsets 258 and 270 with dataUsed 281, entry 0 is 12 bytes long and entry
		// 1 is 11.
		int nextOff = (index == count-1) ? dataUsed : getEntryOffset(index + 1);

		return nextOff - getEntryOffset(index);
	}

	private int getEntryIndex(int eid) {
		return eid % countPerSegment;
	}

	@Override
	public int size() {
		return dataUsed;
	}

	@Override
	public int getID() {
		return sid;
	}

	@Override
	public void setID(int id) {
		sid = id;
	}

	@Override
	public ByteVector getData() throws CoreException {
		// add and truncate do not touch the stored count; it is written only here, and only when
		// the segment is marked changed.
		if (change) writeHeader();

		return new ByteVector(data, 0, dataUsed);
	}

	@Override
	public void setData(byte[] data) throws CoreException {
		this.data = data;
		this.dataUsed	= data.length;

		readHeader();
	}

	@Override
	public boolean getChanged() {
		return change;
	}

	@Override
	public void setChanged(boolean changed) {
		change = changed;
	}

	public int getCapacity() {
		return countPerSegment;
	}

	public int getCount(){
		return count;
	}

	public boolean add(byte[] d, int off, int len) throws CoreException {
		// Returns false when every slot is taken, so the caller can start a new segment.
		if (countPerSegment == count) return false;


		// Block Expand
		while(len > (data.length - dataUsed)) {
			// Doubles until the free space fits len; for example, 8192 bytes with 8000 used and
			// len 300 grows to 16384.
			resizeData(data.length * 2);
		}	// Block expand and copy

		System.arraycopy(d, off, data, dataUsed, len);
		// The slot stores only where the entry starts; its length is derived later from the next
		// offset.
		writePosition(count, dataUsed);

		dataUsed += len;
		count ++;
		change = true;

		return true;
	}

	public ByteVector get(int eid) throws CoreException {
		if (eid < 0)  return null;

		// Entry ids map to slots by modulo; with 64 per segment, eid 130 uses slot 2.
		int index = getEntryIndex(eid);
		int offset = getEntryOffset(index);
		int length = getEntryLength(index);

		return new ByteVector(data, offset, length);
	}

	public void truncate(int eid) throws CoreException {
		int index = getEntryIndex(eid);

		// Keeps entries up to and including eid's slot; the later bytes stay in the buffer and
		// dataUsed moves back to the end of that slot's entry.
		if (index + 1 < count) dataUsed = getEntryOffset(index + 1);
		count		= index + 1;

		change = true;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("SegmentVariable [\n");
		sb.append(" id=" + sid + "\n");
		sb.append(" countPerSegment=" + countPerSegment + "\n");
		sb.append(" count=" + count + "\n");
		sb.append(" size=" + this.size() + "\n");
		sb.append("] SegmentVariable\n");

		return sb.toString();
	}
}
