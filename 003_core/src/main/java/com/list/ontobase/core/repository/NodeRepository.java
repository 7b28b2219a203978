/*
 * Stores variable-length node records in segments and assigns ascending IDs from 1, kept at slot
 * nodeID - 1. Full segments are appended at positions that a NodeSegmentInformation file (name +
 * ".info") hands out and records. The partly filled tail lives in lastSegment; flush saves it as
 * the dynamic segment, and it is reloaded when the store is opened. Older segments are read
 * through a BlockCache. A 6-byte header holds nid and countPerSegment.
 */
package com.list.ontobase.core.repository;

import com.list.ontobase.core.common.Block;
import com.list.ontobase.core.common.BlockCache;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.util.array.ByteArrayUtil;
import com.list.ontobase.core.util.vector.ByteVector;

import java.io.File;

public class NodeRepository {
	/**
	 * Header bytes: nid int at 0, countPerSegment short at 4.
	 */
	private final int headerLength = 6;
	private int countPerSegment;
	/**
	 * Last assigned node ID, 0 when empty; getNextID reports nid + 1.
	 */
	private int nid;
	private NodeSegmentInformation info;
	private BlockCache cache;
	private SegmentVariableFile file;
	private SegmentVariable lastSegment;
	private ByteVector header;
	private String[] subFileNames;

	public NodeRepository(boolean create, String name, int divSize, int countPerSegment, int cacheSize)
			throws CoreException {
		this.countPerSegment = countPerSegment;
		String iName = name + ".info";
		this.info = new NodeSegmentInformation(create, iName, divSize, cacheSize, (long) headerLength);
		this.cache = new BlockCache(cacheSize);
		this.file = new SegmentVariableFile(create, name, divSize, this.headerLength);
		byte[] h = new byte[this.headerLength];
		this.header = new ByteVector(h, 0, h.length);
		if (create) {
			initHeader();
		} else {
			readHeader();
		}
		setLastSegment();
		this.subFileNames = new String[] { new File(name).getName(), new File(iName).getName() };
	}

	private void initHeader() throws CoreException {
		nid = 0;
		writeHeader();
	}

	private void readHeader() throws CoreException {
		file.readHeader(header);
		nid = ByteArrayUtil.readInt(header.array, header.off);
		countPerSegment = ByteArrayUtil.readShort(header.array, header.off + 4);
	}

	private void writeHeader() throws CoreException {
		ByteArrayUtil.writeInt(header.array, header.off, nid);
		ByteArrayUtil.writeShort(header.array, header.off + 4, countPerSegment);
		file.writeHeader(header);
	}

	private void setLastSegment() throws CoreException {
		// With no nodes a fresh segment is started; otherwise the dynamic segment saved by the
		// last flush is read back at the position and length stored in info.
		if (nid <= 0) {
			this.lastSegment = createSegment();
		} else {
			long pos = this.info.getDynamicSegmentPosition();
			int len = this.info.getDynamicSegmentLength();
			this.lastSegment = this.file.read(-1, this.countPerSegment, pos, len);
		}
	}

	private SegmentVariable loadSegment(int id) throws CoreException {
		SegmentVariable segment = (SegmentVariable) this.cache.get(id);
		if (segment == null) {
			// Offsets are looked up rather than computed: the info entry holds the position as a
			// long at 0 and the length as an int at 8. A changed block evicted by the put is
			// written back at its own recorded position.
			ByteVector v = this.info.getInfo(id);
			long pos = ByteArrayUtil.readLong(v.array, v.off);
			int len = ByteArrayUtil.readInt(v.array, v.off + 8);
			segment = this.file.read(id, this.countPerSegment, pos, len);
			Block deleted = this.cache.put(id, segment);
			if ((deleted != null) && (deleted.getChanged())) {
				v = this.info.getInfo(deleted.getID());
				pos = ByteArrayUtil.readLong(v.array, v.off);
				this.file.write(deleted.getData(), pos);
			}
		}
		return segment;
	}

	private SegmentVariable createSegment() throws CoreException {
		return new SegmentVariable(-1, this.countPerSegment);
	}

	private int getSegmentID(int nodeID) {
		// Example with countPerSegment 100: node 100 uses slot 99 in segment 0, and node 101 uses
		// slot 100 in segment 1.
		return nodeID / this.countPerSegment;
	}

	private int createNodeID() throws CoreException {
		if (nid == Integer.MAX_VALUE) {
			throw new CoreException("Cannot create node id.");
		}
		return ++nid;
	}

	private void saveSegment() throws CoreException {
		// info assigns and records the position for a full segment of this size, so loadSegment
		// can find it later.
		long pos = info.addSegment(lastSegment.size());
		file.write(lastSegment.getData(), pos);
	}

	private void saveDynamicSegment() throws CoreException {
		long pos = info.addDynamicSegment(lastSegment.size());
		file.write(lastSegment.getData(), pos);
	}

	public void resetCacheSize(int cacheSize) throws CoreException {
		// Splits the new budget: with 90, info gets 30 and the block cache gets 60. The
		// constructor gives the full size to both.
		info.resetCacheSize(cacheSize * 1 / 3);
		cache.close();
		cache = new BlockCache(cacheSize * 2 / 3);
	}

	public String[] getSubFileNames() {
		return subFileNames;
	}

	public int getNextID() {
		return nid + 1;
	}

	public int add(byte[] data, int off, int len) throws CoreException {
		// When the tail segment rejects the record, it is saved as a full segment and the record
		// goes into a fresh one; the ID is created only after the record is stored.
		if (!lastSegment.add(data, off, len)) {
			saveSegment();
			lastSegment = createSegment();
			lastSegment.add(data, off, len);
		}
		return createNodeID();
	}

	public ByteVector get(int nodeID) throws CoreException {
		int sid = getSegmentID(nodeID - 1);
		// The segment after the last saved one is the in-memory tail, which is not in the cache.
		if (sid == (info.getLastSegmentID() + 1)) {
			return lastSegment.get(nodeID - 1);
		}
		SegmentVariable segment = loadSegment(sid);
		return segment.get(nodeID - 1);
	}

	public void flush() throws CoreException {
		// The tail is saved as the dynamic segment rather than as a full one, so setLastSegment
		// can reload it and keep filling it.
		saveDynamicSegment();
		writeHeader();
		info.flush();
	}

	public void clear() throws CoreException {
		cache.clear();
		file.clear();
		info.clear();
		initHeader();
		setLastSegment();
	}

	public void close() throws CoreException {
		cache.clear();
		cache.close();
		file.close();
		info.close();
		info = null;
		file = null;
		lastSegment = null;
		header = null;
		subFileNames = null;
	}

	public void closeAndRemove() throws CoreException {
		cache.clear();
		cache.close();
		file.closeAndRemove();
		info.closeAndRemove();
		info = null;
		file = null;
		lastSegment = null;
		header = null;
		subFileNames = null;
	}
}
