/*
 * Maintains an on-disk index of fixed-size 12-byte entries for records numbered from 0; each entry
 * holds a long start position and an int size. Entries are packed countPerSegment to a segment,
 * after a 20-byte file header. addSegment appends an entry to the in-memory lastSegment and hands
 * out consecutive positions from lastPosition; when lastSegment is full it is written to its slot
 * and replaced by an empty one. Older segments are read on demand through a BlockCache. Changed
 * blocks reach the file when they are evicted, in writeCache or in flush. close itself writes
 * nothing, so flush must come first for entries, lastSegment and header to reach the file.
 */
package com.list.ontobase.core.repository;

import com.list.ontobase.core.common.Block;
import com.list.ontobase.core.common.BlockCache;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.util.array.ByteArrayUtil;
import com.list.ontobase.core.util.vector.ByteVector;

public class NodeSegmentInformation {
	/**
	 * Header layout: int id at 0, short countPerSegment at 4, short dataLength at 6, long
	 * lastPosition at 8 and int dynamicSegmentLength at 16, 20 bytes in all.
	 */
	private final int headerLength = 20;
	private int countPerSegment = 682;
	private int dataLength = 12;// long(8byte) position +int(4byte) data length
	/**
	 * Computed once from the field defaults as 2 + 682 * 12 = 8186 bytes; values later read by
	 * readHeader do not change it.
	 */
	private final int segmentLength = 2 + countPerSegment * dataLength;

	private int id;// last node id
	private BlockCache cache;
	private SegmentFixedFile file;
	private SegmentFixed lastSegment;
	private ByteVector header;

	/**
	 * Next free position handed out by addSegment; each call advances it by the size that call
	 * records.
	 */
	private long lastPosition;
	private int dynamicSegmentLength;

	public NodeSegmentInformation(boolean create, String name, int divSize, int cacheSize, long lastPosition) throws CoreException {
		this.lastPosition = lastPosition;
		this.cache = new BlockCache(cacheSize);
		this.file = new SegmentFixedFile(create, name, divSize, headerLength);

		byte[] headerBytes = new byte[headerLength];
		this.header = new ByteVector(headerBytes, 0, headerBytes.length);
		if (create)
			initHeader();
		else
			readHeader();
		// Must run after the header is read or initialised, because the segment is chosen from id.
		setSegment();
	}

	public void resetCacheSize(int cacheSize) throws CoreException {
		// Changed blocks are written before the old cache is closed, or they would be lost;
		// lastSegment lives outside the cache and is unaffected.
		writeCache();
		cache.close();
		this.cache = new BlockCache(cacheSize);
	}

	private void initHeader() throws CoreException {
		this.id = -1;
		this.dynamicSegmentLength = 0;
		writeHeader();
	}

	private void readHeader() throws CoreException {
		file.readHeader(header);
		this.id = ByteArrayUtil.readInt(header.array, header.off);
		this.countPerSegment = ByteArrayUtil.readShort(header.array, header.off + 4);
		this.dataLength = ByteArrayUtil.readShort(header.array, header.off + 6);
		this.lastPosition = ByteArrayUtil.readLong(header.array, header.off + 8);
		this.dynamicSegmentLength = ByteArrayUtil.readInt(header.array, header.off + 16);
	}

	private void writeHeader() throws CoreException {
		ByteArrayUtil.writeInt(header.array, header.off, id);
		ByteArrayUtil.writeShort(header.array, header.off + 4, countPerSegment);
		ByteArrayUtil.writeShort(header.array, header.off + 6, dataLength);
		ByteArrayUtil.writeLong(header.array, header.off + 8, lastPosition);
		ByteArrayUtil.writeInt(header.array, header.off + 16, dynamicSegmentLength);
		file.writeHeader(header);
	}

	private long getFilePosition(int sid) {
		// Example: segment 3 starts at 20 + 8186 * 3 = 24578.
		return headerLength + (long) segmentLength * sid;
	}

	private void setSegment() throws CoreException {
		// An id below zero means there are no entries yet, so a fresh empty segment is used
		// instead of reading the file.
		lastSegment = (id < 0) ? (createSegment()) : (loadSegment(getSegmentID(id)));
	}

	private SegmentFixed loadSegment(int sid) throws CoreException {

		if (sid < 0) {
			return null;
		}

		SegmentFixed segment = (SegmentFixed) cache.get(sid);
		if (segment == null) {

			long pos = getFilePosition(sid);
			segment = file.read(sid, countPerSegment, dataLength, pos, segmentLength);
			// Putting a block may evict another; a changed evicted block is written to its own
			// slot so its entries survive.
			Block deleted = cache.put(sid, segment);

			if (deleted != null && deleted.getChanged()) {
				pos = getFilePosition(deleted.getID());
				file.write(deleted.getData(), pos);
			}

		}
		return segment;
	}

	private SegmentFixed createSegment() throws CoreException {
		return new SegmentFixed(-1, countPerSegment, dataLength);
	}

	private int getSegmentID(int nsid) {
		// Example: with 682 entries per segment, entry 1500 falls in segment 2.
		return nsid / countPerSegment;
	}

	private void saveLastSegment() throws CoreException {
		long pos = getFilePosition(getSegmentID(id));
		file.write(lastSegment.getData(), pos);
	}

	private SegmentFixed getSegment(int nsid) throws CoreException {
		int sid = getSegmentID(nsid);
		// The segment holding the newest entry is served from lastSegment, whose unsaved entries
		// are in neither the cache nor the file.
		if (sid == getSegmentID(id)) {
			return lastSegment;
		} else {
			return loadSegment(sid);
		}
	}

	public ByteVector getInfo(int nsid) throws CoreException {
		SegmentFixed segment = getSegment(nsid);
		return segment.get(nsid);
	}

	public long addSegment(int size) throws CoreException {
		long pos = this.lastPosition;
		byte[] d = new byte[dataLength];
		ByteArrayUtil.writeLong(d, 0, pos);
		ByteArrayUtil.writeInt(d, 8, size);

		// A full lastSegment is written to the slot of the current id before id is incremented, so
		// it lands in its own segment; the new entry then starts an empty segment.
		if (!lastSegment.add(d, 0, d.length)) {
			saveLastSegment();
			lastSegment = createSegment();
			lastSegment.add(d, 0, d.length);
		}

		// Example: lastPosition 1000 and size 50 return 1000 and leave 1050 for the next call.
		this.lastPosition += size;
		this.id++;

		return pos;
	}

	public long getDynamicSegmentPosition() {
		return lastPosition;
	}

	public int getDynamicSegmentLength() {
		return dynamicSegmentLength;
	}

	public long addDynamicSegment(int size) throws CoreException {
		// Only the length is recorded and lastPosition is not advanced, so the returned position
		// is the same one the next addSegment will hand out.
		this.dynamicSegmentLength = size;
		return lastPosition;
	}

	public int getLastSegmentID() {
		return id;
	}

	public void truncate(int nsid) throws CoreException {
		if (nsid <= 1) {
			clear();
		} else {
			// Cached changes and lastSegment are saved first because setSegment reloads lastSegment
			// from the file.
			writeCache();
			saveLastSegment();
			this.id = nsid - 1;
			// writeCache emptied the cache, so this loads the new last segment from the file
			// before it is cut to nsid - 1.
			setSegment();
			lastSegment.truncate(nsid - 1);

		}
	}

	public void writeCache() throws CoreException {
		BlockCache.BlockIterator iter = cache.getIterator();
		while (iter.hasNext()) {
			Block block = iter.next();
			if (block.getChanged()) {
				long pos = getFilePosition(block.getID());
				file.write(block.getData(), pos);
				
			}
		}
		
		// The cache is cleared only after iteration has finished.
		iter.close();
		cache.clear();
	}

	public void flush() throws CoreException {
		// Cached blocks and lastSegment go to their slots before the header records the current id
		// and lastPosition.
		writeCache();
		saveLastSegment();
		writeHeader();
	}

	public void clear() throws CoreException {
		// Cached changes are discarded rather than written, since the file itself is cleared next.
		cache.clear();
		file.clear();

		initHeader();
		setSegment();
	}

	public void close() throws CoreException {
		// Neither cached blocks, lastSegment nor the header are written here.
		cache.clear();
		cache.close();

		file.close();

		cache = null;
		file = null;
		lastSegment = null;

		header = null;
	}

	public void closeAndRemove() throws CoreException {
		cache.clear();
		cache.close();

		file.closeAndRemove();

		cache = null;
		file = null;
		lastSegment = null;
		header = null;
	}

}
