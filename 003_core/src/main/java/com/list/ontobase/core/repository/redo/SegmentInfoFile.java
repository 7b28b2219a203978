/*
 * Keeps a persistent table of start positions for consecutively numbered segments, followed by a
 * dynamic area that starts where the last segment ends. A 16-byte header holds the last segment
 * ID, the end position and the dynamic segment length, and after it comes one 8-byte start
 * position per segment ID, in ID order. In memory the positions sit in chunks of loadFactor longs.
 * addSegment and truncate change only memory and the count of unsaved entries, and flush, which
 * close also runs, writes the header and then only the appended entries. A segment's length is
 * derived from the next segment's start, or from the end position for the last one.
 */
package com.list.ontobase.core.repository.redo;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.divisible.DivisibleRandomAccessFile;
import com.list.ontobase.core.util.array.ByteArrayUtil;

public class SegmentInfoFile {
	/**
	 * Header layout is int lastSID at byte 0, long lastPosition at byte 4 and int
	 * dynamicSegmentLength at byte 12, so 4 + 8 + 4 = 16 bytes; entry i is stored at byte 16 + i *
	 * 8.
	 */
	private final int headerLength = 16;
	/**
	 * Positions held per in-memory chunk; 1024 longs make 8192 bytes, the buffer size that load
	 * and save use.
	 */
	private static final int loadFactor = 1024;
	/**
	 * Start position given to segment 0 after the file is created or cleared.
	 */
	private final int firstLastPosition;

	/**
	 * Highest segment ID in use, or -1 when there are none.
	 */
	private int lastSID;
	/**
	 * End of the last segment, which is also where the next segment or the dynamic segment begins.
	 */
	private long lastPosition;
	private int dynamicSegmentLength;

	/**
	 * Chunked table in which ID id is stored at segmentInfo[id / 1024][id % 1024].
	 */
	private long[][] segmentInfo;

	/**
	 * Number of trailing entries, IDs lastSID - nonSaved + 1 through lastSID, not yet written to
	 * the file.
	 */
	private int nonSaved;

	private DivisibleRandomAccessFile draf;

	/**
	 * With create set, a fresh header is written. Otherwise the header is read and, when lastSID
	 * is not negative, all lastSID + 1 entries are loaded. A failure opening the file is wrapped
	 * in CoreException.
	 */
	public SegmentInfoFile(boolean create, String name, int divSize, int firstLastPosition)
			throws CoreException {
		try {
			this.draf = new DivisibleRandomAccessFile(create, name, "rw", divSize);
		} catch (Exception e) {
			throw new CoreException(e);
		}
		this.firstLastPosition = firstLastPosition;
		nonSaved = 0;
		if (create) {
			initHeader();
		} else {
			readHeader();
			// A stored lastSID below 0 means there are no entries, so only an empty first chunk is
			// needed.
			if (this.lastSID < 0) {
				segmentInfo = new long[1][];
				segmentInfo[0] = new long[loadFactor];
			} else {
				load();
			}
		}
	}

	/**
	 * Resets to no segments, with the end at firstLastPosition and one empty chunk, then writes
	 * that header at once.
	 */
	private void initHeader() throws CoreException {
		this.lastSID = -1;
		this.lastPosition = this.firstLastPosition;
		this.dynamicSegmentLength = 0;

		segmentInfo = new long[1][];
		segmentInfo[0] = new long[loadFactor];

		writeHeader();
	}

	private void readHeader() throws CoreException {
		try {
			byte[] header = new byte[headerLength];
			this.draf.seek(0);
			this.draf.read(header);
			this.lastSID = ByteArrayUtil.readInt(header, 0);
			this.lastPosition = ByteArrayUtil.readLong(header, 4);
			this.dynamicSegmentLength = ByteArrayUtil.readInt(header, 12);
		} catch (Exception e) {
			throw new CoreException(e);
		}
	}

	private void writeHeader() throws CoreException {
		try {
			byte[] header = new byte[headerLength];
			ByteArrayUtil.writeInt(header, 0, this.lastSID);
			ByteArrayUtil.writeLong(header, 4, this.lastPosition);
			ByteArrayUtil.writeInt(header, 12, this.dynamicSegmentLength);
			this.draf.seek(0);
			this.draf.write(header, 0, header.length);
		} catch (Exception e) {
			throw new CoreException(e);
		}
	}

	/**
	 * For ID 2050 this gives chunk 2, and getOff gives offset 2 within it.
	 */
	private int getIndex(int id) {
		return id / loadFactor;
	}

	private int getOff(int id) {
		return id % loadFactor;
	}

	/**
	 * Reads lastSID + 1 entries in blocks of 8192 bytes, and each block fills exactly one fresh
	 * chunk, so i counts both blocks and chunks. For example, lastSID 1500 gives 1501 entries
	 * (12008 bytes) in two chunks: the first read takes 8192 bytes (1024 entries) and the second
	 * takes 3816 bytes (477 entries).
	 */
	private void load() throws CoreException {
		try {
			this.segmentInfo = new long[this.lastSID / loadFactor + 1][];
			long len = (this.lastSID + 1) * 8;
			int size = 8192;
			int result;
			int off;
			int readLen;
			int pos;
			int i = 0;
			this.draf.seek(headerLength);
			do {
				this.segmentInfo[i] = new long[loadFactor];
				byte[] byteData = new byte[size];
				readLen = size <= len ? size : (int) len;
				result = this.draf.read(byteData, 0, readLen);
				// A failed or short read is reported with error key 30203.
				if (result == -1 || result != readLen) {
					throw new CoreException(30203);
				}
				off = 0;
				for (pos = 0; pos < readLen; pos += 8)
					this.segmentInfo[i][off++] = ByteArrayUtil.readLong(byteData, pos);
				i++;
				len -= readLen;
			} while (len != 0L);
		} catch (Exception e) {
			throw new CoreException(e);
		}
	}

	/**
	 * Writes only the trailing nonSaved entries, starting at the file offset of the first unsaved
	 * ID. For example, lastSID 9 and nonSaved 3 give first ID 7 at byte 16 + 7 * 8 = 72. That ID
	 * need not start a chunk, so index and off move to the next chunk when off reaches 1024.
	 * nonSaved is reset only after every write has succeeded.
	 */
	private void save() throws CoreException {
		try {
			// Nothing is written when there are no segments or no pending entries.
			if ((this.lastSID < 0) || (this.nonSaved <= 0))
				return;
			int nonSavedID = this.lastSID + 1 - this.nonSaved;

			int index = getIndex(nonSavedID);
			int off = getOff(nonSavedID);
			long len = this.nonSaved * 8;
			int size = 8192;
			int writeLen;
			int pos;
			this.draf.seek(headerLength + nonSavedID * 8);
			do {
				byte[] byteData = new byte[size];
				writeLen = size <= len ? size : (int) len;
				pos = 0;
				while (pos < writeLen) {
					ByteArrayUtil.writeLong(byteData, pos, this.segmentInfo[index][off++]);
					pos += 8;
					if (off == loadFactor) {
						index++;
						off = 0;
					}
				}

				this.draf.write(byteData, 0, byteData.length);
				len -= writeLen;
			} while (len != 0L);
			this.nonSaved = 0;
		} catch (Exception e) {
			throw new CoreException(e);
		}
	}

	public int getLastSegmentID() {
		return this.lastSID;
	}

	public long length() throws CoreException {
		try {
			return this.draf.length();
		} catch (Exception e) {
			throw new CoreException(e);
		}
	}

	/**
	 * Returns -1 for an ID past lastSID, including any ID removed by truncate.
	 */
	public long getPosition(int segmentID) {
		if (segmentID > this.lastSID)
			return -1L;
		int index = getIndex(segmentID);
		int off = getOff(segmentID);

		return this.segmentInfo[index][off];
	}

	/**
	 * For example, starts 100 and 150 with lastPosition 180 give length 50 for ID 0 and 30 for the
	 * last ID, 1.
	 */
	public int getLength(int segmentID) {
		if (segmentID > this.lastSID)
			return -1;
		long pos = getPosition(segmentID);
		int length = 0;
		if (segmentID == this.lastSID)
			length = (int) (this.lastPosition - pos);
		else {
			length = (int) (getPosition(segmentID + 1) - pos);
		}
		return length;
	}

	public long getDynamicSegmentPosition() {
		return this.lastPosition;
	}

	public int getDynamicSegmentLength() {
		return this.dynamicSegmentLength;
	}

	/**
	 * Gives the next ID the current end position and moves the end forward by size. For example,
	 * from lastSID -1 and end 100, addSegment(50) stores 100 at [0][0], sets the end to 150 and
	 * lastSID to 0, and returns 100. The entry reaches disk only on flush.
	 */
	public long addSegment(int size) throws CoreException {
		int index = getIndex(this.lastSID + 1);
		int off = getOff(this.lastSID + 1);
		int len = this.segmentInfo.length;
		// The table grows by one chunk at a time, which is enough because IDs grow by one.
		if (index >= len) {
			long[][] newInfo = new long[len + 1][];
			System.arraycopy(this.segmentInfo, 0, newInfo, 0, len);
			newInfo[len] = new long[loadFactor];
			this.segmentInfo = newInfo;
		}
		long pos = this.lastPosition;
		this.segmentInfo[index][off] = this.lastPosition;
		this.lastPosition += size;
		this.lastSID += 1;
		this.nonSaved += 1;
		return pos;
	}

	/**
	 * Only records the size. The dynamic segment starts at lastPosition and neither moves the end
	 * nor adds an ID, so a later addSegment starts at the same place.
	 */
	public long addDynamicSegment(int size) throws CoreException {
		this.dynamicSegmentLength = size;

		return this.lastPosition;
	}

	/**
	 * Drops segment sid and every segment after it, and moves the end back to sid's start. For
	 * example, lastSID 9 and sid 5 remove 5 IDs, set lastSID to 4 and lower nonSaved by 5, with a
	 * floor of 0.
	 */
	public void truncate(int sid) throws CoreException {
		if (sid > this.lastSID) {
			return;
		}
		int truncCount = this.lastSID + 1 - sid;
		// This must run before lastSID changes, because getPosition returns -1 for an ID above
		// lastSID.
		this.lastPosition = getPosition(sid);
		this.lastSID = (sid - 1);
		this.nonSaved -= truncCount;
		// entries already written stay on disk; segments added later must be saved again
		if (this.nonSaved < 0)
			this.nonSaved = 0;
	}

	/**
	 * Writes the header first, then the pending entries.
	 */
	public void flush() throws CoreException {
		writeHeader();
		save();
	}

	/**
	 * Empties the file, then restores and writes a fresh header with no segments.
	 */
	public void clear() throws CoreException {
		try {
			this.draf.clear();
			initHeader();
		} catch (Exception e) {
			throw new CoreException(e);
		}
	}

	public void close() throws CoreException {
		try {
			// Pending entries and the header are written before the file is closed.
			flush();
			this.draf.close();
		} catch (Exception e) {
			throw new CoreException(e);
		}
	}

	public void remove() throws CoreException {
		this.draf.remove();
	}

	/**
	 * Prints one line per segment with its position and derived length.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("SegmentInfo [\n");
		sb.append(" lastSID=" + this.lastSID + "\n");
		sb.append(" firstLastPosition=" + this.firstLastPosition + "\n");
		sb.append(" lastPosition=" + this.lastPosition + "\n");
		sb.append(" dynamicSegmentLength=" + this.dynamicSegmentLength + "\n");
		for (int i = 0; i <= this.lastSID; ++i) {
			long pos = getPosition(i);
			int len = getLength(i);
			sb.append(" (i=" + i + ") position=" + pos + " length=" + len + "\n");
		}
		sb.append("] SegmentInfo\n");
		return sb.toString();
	}
}
