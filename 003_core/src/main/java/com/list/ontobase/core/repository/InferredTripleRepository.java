/*
 * Stores fixed-length triple records in segments of a segment file, handing out descending
 * negative IDs (-1, -2, ...) and marking deletions with a flag byte at the start of each record.
 * The newest, partly filled segment stays in lastSegment outside the cache. Full or reopened
 * segments are read through a BlockCache and written back when evicted, or on writeCache and
 * flush. A 20-byte header persists the ID counters, the layout and the axiom boundary aid, and
 * delete refuses IDs at or above that boundary. TripleBulkManager sorts the records created after
 * the boundary in runs, merges the runs and flags duplicates as deleted.
 */
package com.list.ontobase.core.repository;

import com.list.ontobase.core.common.Block;
import com.list.ontobase.core.common.BlockCache;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.MessageHandler;
import com.list.ontobase.core.util.array.ByteArrayUtil;
import com.list.ontobase.core.util.vector.ByteVector;

import java.util.ArrayList;
import java.util.List;

public class InferredTripleRepository {
	/**
	 * Header bytes: tid int at 0, delCount int at 4, countPerSegment short at 8, dataLength short
	 * at 10, aid int at 12, axiomDelCount int at 16.
	 */
	private final int headerLength = 20;
	private int countPerSegment = 630;
	private int dataLength;
	private int cacheSize;
	private final int segmentLength;
	/**
	 * Axiom boundary: 1 until setAxiomID copies tid into it; delete refuses any ID at or above it,
	 * and merge only visits IDs below it.
	 */
	private int aid;
	private int axiomDelCount;
	/**
	 * Most recently assigned triple ID, 0 when empty; each add decrements it, so the next ID is
	 * tid - 1.
	 */
	private int tid;
	private int delCount;
	private BlockCache cache;
	private SegmentFixedFile file;
	private SegmentFixed lastSegment;
	private ByteVector header;

	public InferredTripleRepository(boolean create, String name, int divSize,
			int cacheSize, int dataLength) throws CoreException {
		this.dataLength = dataLength;
		this.cacheSize = cacheSize;
		// Computed from the arguments before readHeader may replace countPerSegment and dataLength
		// with stored values. Example: dataLength 13 gives 2 + 630 * 13 = 8192 bytes per segment.
		this.segmentLength = 2 + this.countPerSegment * this.dataLength;
		this.cache = new BlockCache(cacheSize);
		this.file = new SegmentFixedFile(create, name, divSize, headerLength);
		byte[] h = new byte[headerLength];
		header = new ByteVector(h, 0, h.length);
		if (create) {
			initHeader();
		} else {
			readHeader();
		}
		setSegment();
	}

	private void initHeader() throws CoreException {
		aid = 1;
		axiomDelCount = 0;
		tid = 0;
		delCount = 0;
		writeHeader();
	}

	private void readHeader() throws CoreException {
		file.readHeader(header);
		tid = ByteArrayUtil.readInt(header.array, header.off);
		delCount = ByteArrayUtil.readInt(header.array, header.off + 4);
		countPerSegment = ByteArrayUtil.readShort(header.array, header.off + 8);
		dataLength = ByteArrayUtil.readShort(header.array, header.off + 10);
		aid = ByteArrayUtil.readInt(header.array, header.off + 12);
		axiomDelCount = ByteArrayUtil.readInt(header.array, header.off + 16);
	}

	private void writeHeader() throws CoreException {
		ByteArrayUtil.writeInt(header.array, header.off, tid);
		ByteArrayUtil.writeInt(header.array, header.off + 4, delCount);
		ByteArrayUtil.writeShort(header.array, header.off + 8, countPerSegment);
		ByteArrayUtil.writeShort(header.array, header.off + 10, dataLength);
		ByteArrayUtil.writeInt(header.array, header.off + 12, aid);
		ByteArrayUtil.writeInt(header.array, header.off + 16, axiomDelCount);
		file.writeHeader(header);
	}

	private long getFilePosition(int sid) {
		// Example with segmentLength 8192: segment 2 starts at 20 + 2 * 8192 = 16404.
		return headerLength + (long) segmentLength * sid;
	}

	private void setSegment() throws CoreException {
		// An empty store starts a fresh unnumbered segment; otherwise the segment holding the
		// newest ID is loaded from the file so filling can continue there.
		lastSegment = tid >= 0 ? createSegment() : loadSegment(getSegmentID(tid));
	}

	private SegmentFixed loadSegment(int sid) throws CoreException {
		if (sid < 0)
			return null;
		SegmentFixed segment = (SegmentFixed) cache.get(sid);
		if (segment == null) {
			long pos = getFilePosition(sid);
			segment = file.read(sid, countPerSegment, dataLength,
					pos, segmentLength);
			// On a cache miss the segment is read from its fixed offset and cached; a changed
			// block evicted by this put is written back to its own offset.
			Block deleted = cache.put(sid, segment);
			if ((deleted != null) && (deleted.getChanged())) {
				pos = getFilePosition(deleted.getID());
				file.write(deleted.getData(), pos);
			}
		}
		return segment;
	}

	private SegmentFixed createSegment() throws CoreException {
		return new SegmentFixed(-1, countPerSegment, dataLength);
	}

	private int getSegmentID(int tripleID) {
		// With 630 per segment, IDs -1..-630 map to segment 0 and -631 to segment 1; the slot is
		// -tripleID - 1. For tid 0, Java division gives (-1) / 630 = 0.
		return (-tripleID - 1) / countPerSegment;
	}

	private void saveLastSegment() throws CoreException {
		long pos = getFilePosition(getSegmentID(tid));
		file.write(lastSegment.getData(), pos);
	}

	private int createTripleID() throws CoreException {
		// Pre-decrement makes the first ID -1; stopping at Integer.MIN_VALUE keeps the counter
		// from wrapping to a positive value.
		if (tid == Integer.MIN_VALUE) {
			throw new CoreException("Cannot create triple id.");
		}
		return --tid;
	}

	private SegmentFixed getSegment(int tripleID) throws CoreException {
		int sid = getSegmentID(tripleID);
		// The segment of the newest ID is the in-memory lastSegment, which is not in the cache, so
		// it is returned directly instead of being read from the file.
		if (sid == getSegmentID(tid)) {
			return lastSegment;
		}
		return loadSegment(sid);
	}

	public void resetCacheSize(int cacheSize) throws CoreException {
		// Changed blocks are written out before the old cache is dropped.
		writeCache();
		cache.close();
		cache = new BlockCache(cacheSize);
	}

	public int getDeleteCount() {
		return delCount;
	}

	public int getTripleID() {
		return tid;
	}

	public void setAxiomID() throws CoreException {
		// Records the current tid as the boundary and moves the deletion count into axiomDelCount,
		// so afterwards delCount counts only deletions made after the boundary.
		aid = tid;
		axiomDelCount = delCount;
		delCount = 0;
		writeHeader();
	}

	public int getAxiomDelCount() {
		return axiomDelCount;
	}

	public int getAxiomID() {
		return aid;
	}

	public boolean isSetAxiom() {
		// aid stays 1 until setAxiomID stores a tid, which is never positive.
		if (aid > 0) {
			return false;
		}
		return true;
	}

	public int getDataLength() {
		return dataLength;
	}

	public int add(byte[] data, int off, int len) throws CoreException {
		// When the tail segment rejects the record, it is numbered with the segment of the last
		// assigned ID and handed to the cache, writing out any changed evicted block. The record
		// then goes into a fresh segment, and the ID is created only after the record is stored.
		if (!lastSegment.add(data, off, len)) {
			int sid = getSegmentID(tid);
			lastSegment.setID(sid);
			Block deleted = cache.put(sid, lastSegment);
			if ((deleted != null) && (deleted.getChanged())) {
				long pos = getFilePosition(deleted.getID());
				file.write(deleted.getData(), pos);
			}
			lastSegment = createSegment();
			lastSegment.add(data, off, len);
		}
		return createTripleID();
	}

	public ByteVector get(int tripleID) throws CoreException {
		SegmentFixed segment = getSegment(tripleID);
		return segment.get(-tripleID - 1);
	}

	public boolean delete(int tripleID) throws CoreException {
		// Protected IDs return false. An already deleted record still returns true but is not
		// counted a second time.
		if (tripleID >= aid)
			return false;
		SegmentFixed segment = getSegment(tripleID);
		ByteVector v = segment.get(-tripleID - 1);
		boolean del = ByteArrayUtil.readBoolean(v.array, v.off);
		if (!del) {
			ByteArrayUtil.writeBoolean(v.array, v.off, true);
			segment.setChanged(true);
			delCount += 1;
		}
		return true;
	}

	/**
	 * No boundary check here, unlike delete; returns true only when the flag was set.
	 */
	public boolean restore(int tripleID) throws CoreException {
		SegmentFixed segment = getSegment(tripleID);
		ByteVector v = segment.get(-tripleID - 1);
		if (ByteArrayUtil.readBoolean(v.array, v.off)) {
			ByteArrayUtil.writeBoolean(v.array, v.off, false);
			segment.setChanged(true);
			delCount -= 1;
			return true;
		}
		return false;
	}

	/**
	 * Keeps IDs -1 down to tripleID + 1 and drops the rest. Example: tripleID -5 leaves -1..-4,
	 * tid becomes -4, cached segments after its segment are removed, and the tail is cut at slot
	 * 4. When tid - 1 lands in the next segment no cut is made; tripleID -1 or higher clears
	 * everything.
	 */
	public void truncate(int tripleID) throws CoreException {
		if (tripleID < -1) {
			int start = getSegmentID(tripleID + 1);
			int end = getSegmentID(tid);
			for (int i = start + 1; i <= end; i++) {
				cache.remove(i);
			}
			// Runs while tid still holds the old value, so it returns the current lastSegment only
			// when the kept end shares its segment; otherwise that segment is loaded.
			lastSegment = getSegment(tripleID + 1);
			tid = (tripleID + 1);
			if (getSegmentID(tid) == getSegmentID(tid - 1)) {
				lastSegment.truncate(-tripleID - 1);
			}
		} else
			clear();
	}

	public void update(int tripleID, ByteVector v) throws CoreException {
		SegmentFixed segment = getSegment(tripleID);
		segment.update(-tripleID - 1, v);
	}

	public void update(int tripleID, byte[] v, int off, int len) throws CoreException {
		update(tripleID, new ByteVector(v, off, len));
	}

	public void setChanged(int tripleID, boolean changed) throws CoreException {
		SegmentFixed segment = getSegment(tripleID);
		segment.setChanged(changed);
	}

	public void writeCache() throws CoreException {
		// Only cached blocks are written here, and the cache is emptied afterwards; lastSegment is
		// saved separately by flush.
		BlockCache.BlockIterator iter = cache.getIterator();
		while (iter.hasNext()) {
			Block block = iter.next();
			if (block.getChanged()) {
				long pos = getFilePosition(block.getID());
				file.write(block.getData(), pos);
			}
		}
		iter.close();
		cache.clear();
	}

	public void flush() throws CoreException {
		writeCache();
		// Writes the tail segment at the offset of the segment that holds the newest ID.
		saveLastSegment();
		writeHeader();
	}

	public void cacheClear() throws CoreException {
		cache.clear();
	}

	public void clear() throws CoreException {
		cache.clear();
		file.clear();
		initHeader();
		setSegment();
	}

	public void close() throws CoreException {
		cache.clear();
		cache.close();
		file.close();
		cache = null;
		file = null;
		lastSegment = null;
		header = null;
	}

	public void closeAndRemove() throws CoreException {
		flush();
		cache.clear();
		cache.close();
		file.closeAndRemove();
		cache = null;
		file = null;
		lastSegment = null;
		header = null;
	}

	public TripleBulkManager getBulkManager(MessageHandler mh) throws CoreException {
		return new TripleBulkManager(mh);
	}

	public class Run {
		public int start;
		public int end;
	}

	public class TripleBulkManager {
		private int RUNSIZE;
		private TripleBulkRunIterator[] runIter;
		private List<InferredTripleRepository.Run> runList = new ArrayList<>();

		public TripleBulkManager(MessageHandler mh) throws CoreException {
			// A run holds cacheSize / countPerSegment entries, capped at 10,000,000; e.g.
			// cacheSize 63000 gives runs of 100.
			int cnt = cacheSize / countPerSegment;
			if (cnt > 10000000) {
				cnt = 10000000;
			}
			RUNSIZE = cnt;
		}

		private TripleRepositoryBulkEntry nextKey(int number)
				throws CoreException {
			TripleBulkRunIterator iter = runIter[number];
			if (iter == null) {
				return null;
			}
			if (iter.hasNext()) {
				return iter.next();
			}
			return null;
		}

		/**
		 * Writes the sorter's entries, in removal order, back over IDs start, start - 1, ..., so
		 * each run is stored sorted in place with the deleted flag cleared, then records the run's
		 * ID range.
		 */
		private void makeRun(TripleRepositoryBulkSorter sorter, int start, int end)
				throws CoreException {
			TripleRepositoryBulkEntry e = null;
			int id = start;
			while ((e = sorter.removeTop()) != null) {
				update(id, e.key, 0, e.key.length);
				id--;
			}
			InferredTripleRepository.Run run = new InferredTripleRepository.Run();
			run.start = start;
			run.end = end;
			runList.add(run);
		}

		/**
		 * Same as the outer delete, but it also stores the ID of the kept duplicate in bytes 1-4
		 * of the record, over the first key field.
		 */
		private boolean delete(int tripleID, int newTID) throws CoreException {
			if (tripleID >= aid)
				return false;
			SegmentFixed segment = getSegment(tripleID);
			ByteVector v = segment.get(-tripleID - 1);
			boolean del = ByteArrayUtil.readBoolean(v.array, v.off);
			if (!del) {
				ByteArrayUtil.writeBoolean(v.array, v.off, true);
				ByteArrayUtil.writeInt(v.array, v.off + 1, newTID);
				segment.setChanged(true);
				InferredTripleRepository.this.delCount += 1;
			}
			return true;
		}

		public void merge(MessageHandler mh) throws CoreException {
			TripleRepositoryBulkSorter st = new TripleRepositoryBulkSorter(RUNSIZE);
			int id = aid - 1;
			// Visits every ID after the boundary, from aid - 1 down to tid; each key is a copy of
			// bytes 1-12 with the flag byte cleared.
			for (int i = aid - 1; i >= tid; i--) {
				ByteVector v = InferredTripleRepository.this.get(i);
				TripleRepositoryBulkEntry e = new TripleRepositoryBulkEntry();
				e.tid = i;
				e.key = new byte[dataLength];
				ByteArrayUtil.writeBoolean(e.key, 0, false);
				System.arraycopy(v.array, v.off + 1, e.key, 1, 4);
				System.arraycopy(v.array, v.off + 5, e.key, 5, 4);
				System.arraycopy(v.array, v.off + 9, e.key, 9, 4);
				// A full sorter closes the run covering IDs id down to i + 1; the current entry
				// then starts the next run.
				if (!st.insert(e)) {
					makeRun(st, id, i + 1);
					id = i;
					st.insert(e);
				}
			}
			makeRun(st, id, tid);
			int count = runList.size();
			// Second phase: a k-way merge holding one pending entry per run, each tagged with its
			// run number so that run can be refilled after its entry is removed.
			TripleRepositoryBulkSorter sorter = new TripleRepositoryBulkSorter(count);
			runIter = new TripleBulkRunIterator[count];
			for (int i = 0; i < runList.size(); i++) {
				InferredTripleRepository.Run run = runList.get(i);
				runIter[i] = new TripleBulkRunIterator(run, i);
				TripleRepositoryBulkEntry key = nextKey(i);
				if (key != null) {
					sorter.insert(key);
				}
			}
			TripleRepositoryBulkEntry e = null;
			TripleRepositoryBulkEntry prev = null;
			while ((e = sorter.removeTop()) != null) {
				TripleRepositoryBulkEntry next = nextKey(e.number);
				if (next != null) {
					sorter.insert(next);
				}
				// An entry equal to the last kept one (prev) is flagged deleted and pointed at
				// prev's ID; prev changes only when a different entry arrives.
				if ((prev != null) && (TripleRepositoryBulkSorter.compareTo(prev, e) == 0)) {
					delete(e.tid, prev.tid);
				} else {
					prev = e;
				}
			}
		}

		public void close() throws CoreException {
			if (runIter != null) {
				TripleBulkRunIterator[] iterators;
				int length = (iterators = runIter).length;
				for (int i = 0; i < length; i++) {
					TripleBulkRunIterator iter = iterators[i];
					if (iter != null) {
						iter.close();
					}
				}
				for (int i = 0; i < runIter.length; i++) {
					runIter[i] = null;
				}
			}
			if (runList != null) {
				runList.clear();
			}
			runIter = null;
			runList = null;
		}
	}

	public class TripleBulkRunIterator {
		private int number;
		private int start;
		private int end;
		private TripleRepositoryBulkEntry next;

		public TripleBulkRunIterator(InferredTripleRepository.Run run, int number) throws CoreException {
			start = run.start;
			end = run.end;
			this.number = number;
			findNext();
		}

		private void findNext() throws CoreException {
			// Runs are stored from start down to end, so the iterator walks IDs downward while
			// start >= end; the key copies the whole record, flag byte included.
			if (start >= end) {
				ByteVector v = InferredTripleRepository.this.get(start);
				next = new TripleRepositoryBulkEntry();
				next.number = number;
				next.tid = start;
				next.key = new byte[v.len];
				System.arraycopy(v.array, v.off, next.key, 0, v.len);
				start--;
			} else {
				next = null;
			}
		}

		public boolean hasNext() {
			if (next == null)
				return false;
			return true;
		}

		public TripleRepositoryBulkEntry next() throws CoreException {
			TripleRepositoryBulkEntry ret = next;
			findNext();
			return ret;
		}

		public void close() throws CoreException {
			next = null;
		}
	}
}
