/*
 * Stores triples as fixed-length records, addressed by 1-based ids, in segments of countPerSegment
 * records. The segments sit in a SegmentFixedFile after a 12-byte header. The segment holding the
 * newest id is kept in lastSegment, outside the cache. Older segments pass through a BlockCache,
 * and a changed segment evicted from the cache is written back to its file position. Deleting a
 * record sets its first byte to true rather than removing it. The bulk manager maps ids through a
 * TempIDTree, sorts records in runs and merges them to mark duplicates deleted. flush writes
 * cached segments, then lastSegment, then the header.
 */
package com.list.ontobase.core.repository;

import com.list.ontobase.core.common.Block;
import com.list.ontobase.core.common.BlockCache;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.MessageHandler;
import com.list.ontobase.core.repository.bulk.TempIDTree;
import com.list.ontobase.core.util.array.ByteArrayUtil;
import com.list.ontobase.core.util.vector.ByteVector;

import java.util.ArrayList;
import java.util.List;

public class TripleRepository {
	/**
	 * Header layout: tid (4 bytes), delCount (4), countPerSegment (2), dataLength (2).
	 */
	private final int headerLength = 4 + 4 + 2 + 2;

	private int countPerSegment = 630;
	private int dataLength;

	private int cacheSize;
	private final int segmentLength;
	private int tid;
	private int delCount;

	private BlockCache cache;
	private SegmentFixedFile file;
	private SegmentFixed lastSegment;
	private ByteVector header;

	/**
	 * An inclusive range of triple ids that holds one sorted run.
	 */
	public class Run {
		public int start;
		public int end;
	}

	/**
	 * Walks one run in id order, copying each record into an entry tagged with the run's number,
	 * so the merge knows which run to draw the next entry from.
	 */
	public class TripleBulkRunIterator {
		private int number;
		private int start;
		private int end;

		private TripleRepositoryBulkEntry next;

		public TripleBulkRunIterator(Run run, int number) throws CoreException {
			this.start = run.start;
			this.end  = run.end;
			this.number = number;

			findNext();

		}

		/**
		 * Keeps one entry ready ahead of the caller; next becomes null once start passes end.
		 */
		private void findNext() throws CoreException {
			if (start <= end) {
				ByteVector v = get(start);

				next = new TripleRepositoryBulkEntry();
				next.number = number;
				next.tid = start;
				next.key  = new byte[v.len];
				System.arraycopy(v.array, v.off, next.key, 0, v.len);

				start++;
			} else {
				next = null;
			}
		}

		public boolean hasNext() {
			if (next == null) return false;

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

	public class TripleBulkManager {
		private int RUNSIZE;
		private TripleBulkRunIterator[] runIter;
		private List<Run> runList = new ArrayList<Run>();

		public TripleBulkManager(MessageHandler mh) throws CoreException {
			// Run size is cacheSize divided by countPerSegment, capped at 10,000,000. For example,
			// cacheSize 6300 with 630 per segment gives runs of 10 records.
			int cnt = cacheSize / countPerSegment;

			if(cnt > 10000000) cnt = 10000000;

			this.RUNSIZE =  cnt;
		}

		private TripleRepositoryBulkEntry nextKey(int number) throws CoreException {
			TripleBulkRunIterator iter = runIter[number];
			if (iter == null) return null;

			if(iter.hasNext())
				return iter.next();

			return null;
		}

		/**
		 * Drains the heap in ascending key order and writes the records back over ids start..end,
		 * so each run becomes sorted in storage. The heap must hold exactly end − start + 1
		 * entries.
		 */
		private void makeRun(TripleRepositoryBulkSorter sorter, int start, int end) throws CoreException{
			TripleRepositoryBulkEntry e = null;
			int id = start;
			while((e = sorter.removeTop()) != null) {
				TripleRepository.this.update(id, e.key, 0, e.key.length);
				id++;
			}

			Run run = new Run();
			run.start = start;
			run.end = end;

			runList.add(run);
		}

		private void updateAndMakeRun(MessageHandler mh, TempIDTree tree) throws CoreException {
			TripleRepositoryBulkSorter st = new TripleRepositoryBulkSorter(this.RUNSIZE);
			ByteVector v;

			// Runs start at id 2, so triple 1 is not included.
			int id = 2;


			for (int i = id; i <= tid; i++) {
				v = get(i);
				// Bytes 1–4, 5–8 and 9–12 of a record are three ids following the deleted-flag
				// byte, and each is looked up in the tree.
				byte[] sid = tree.find(v.array, v.off + 1, 4);
				byte[] pid = tree.find(v.array, v.off + 5, 4);
				byte[] oid = tree.find(v.array, v.off + 9, 4);

				TripleRepositoryBulkEntry e = new TripleRepositoryBulkEntry();

				e.tid = i;

				// If any id is missing from the tree, the record is copied unchanged. Otherwise
				// the flag is cleared and the three mapped ids are written in place.
				if (sid == null || pid == null || oid == null) {
					e.key = new byte[dataLength];
					System.arraycopy(v.array, v.off, e.key, 0, v.len);
				} else {
					e.key = new byte[dataLength];
					ByteArrayUtil.writeBoolean(e.key, 0, false);
					System.arraycopy(sid, 0, e.key, 1, 4);
					System.arraycopy(pid, 0, e.key, 5, 4);
					System.arraycopy(oid, 0, e.key, 9, 4);
				}

				// When the heap is full, ids id..i−1 become a run and the rejected entry starts
				// the next one. With RUNSIZE 10 starting at id 2, this gives runs 2–11, 12–21 and
				// so on.
				if (! st.insert(e) ){
					makeRun(st, id, i-1);
					id = i;
					st.insert(e);
				}
			}

			// The last run, which may be partial, ends at tid.
			makeRun(st, id, tid);
		}

		public void merge(MessageHandler mh, TempIDTree tree) throws CoreException {
			updateAndMakeRun(mh, tree);

			int count = runList.size();
			TripleRepositoryBulkSorter sorter  = new TripleRepositoryBulkSorter(count);

			runIter = new TripleBulkRunIterator[count];

			for (int i = 0; i < runList.size(); i++) {
				Run run = runList.get(i);
				runIter[i] = new TripleBulkRunIterator(run, i);

				// Seeds the heap with the first entry of each run; heap capacity equals the number
				// of runs.
				TripleRepositoryBulkEntry key = nextKey(i);

				if (key != null)
					sorter.insert(key);

			}

			TripleRepositoryBulkEntry e = null;
			TripleRepositoryBulkEntry prev = null;
			// Each removed entry is replaced by the next one from the same run, so the heap yields
			// every record in global key order. A record equal to the last kept one, ignoring the
			// flag byte, is marked deleted, so one record per group of equal keys survives.
			while ( (e = sorter.removeTop()) != null ) {
				TripleRepositoryBulkEntry next = nextKey(e.number);

				if (next != null) sorter.insert(next);
				if (prev != null && TripleRepositoryBulkSorter.compareTo(prev, e) == 0) {
					TripleRepository.this.delete(e.tid);
					continue;
				}

				prev = e;
			}
		}

		/**
		 * Releases the iterators and the run list; the manager cannot merge again afterwards.
		 */
		public void close() throws CoreException {
			if ( runIter != null) {
				for (TripleBulkRunIterator iter : runIter)
					if (iter != null) iter.close();

				for (int i = 0; i < runIter.length; i++)
					runIter[i] = null;
			}

			if (runList != null){
				runList.clear();
			}

			runIter = null;
			runList = null;
		}
	}

	public TripleRepository(boolean create, String name, int divSize,
					int cacheSize, int dataLength) throws CoreException {
		this.dataLength = dataLength;
		this.cacheSize = cacheSize;
		// Each segment is a 2-byte prefix plus countPerSegment records; dataLength 13 gives 2 +
		// 630 × 13 = 8192 bytes.
		this.segmentLength = 2 + countPerSegment * dataLength;

		cache = new BlockCache(cacheSize);
		file = new SegmentFixedFile(create, name, divSize, headerLength);

		byte[] h = new byte[headerLength];
		header = new ByteVector(h, 0, h.length);

		if (create)
			initHeader();
		else
			readHeader();

		setSegment();
	}

	private void initHeader() throws CoreException {
		tid = 0;
		delCount = 0;

		writeHeader();
	}

	private void readHeader() throws CoreException {
		file.readHeader(header);

		// Restores the id counter, delete count and segment geometry from the stored header.
		tid = ByteArrayUtil.readInt(header.array, header.off);
		delCount = ByteArrayUtil.readInt(header.array, header.off + 4);
		countPerSegment = ByteArrayUtil.readShort(header.array, header.off + 8);
		dataLength = ByteArrayUtil.readShort(header.array, header.off + 10);
	}

	private void writeHeader() throws CoreException{
		ByteArrayUtil.writeInt(header.array, header.off, tid);

		ByteArrayUtil.writeInt(header.array, header.off + 4, delCount);

		ByteArrayUtil.writeShort(header.array, header.off + 8, countPerSegment);

		ByteArrayUtil.writeShort(header.array, header.off + 10, dataLength);

		file.writeHeader(header);
	}

	private long getFilePosition(int sid) {
		// Segment n starts right after the header; with segmentLength 8192, segment 2 starts at 12
		// + 16384 = 16396. The long cast keeps large products from overflowing int.
		return headerLength + (long) segmentLength * sid;
	}

	private void setSegment() throws CoreException {

		// With no triples, a fresh segment that is not yet saved is used; otherwise the segment
		// holding tid is loaded.
		lastSegment = (tid <= 0) ? createSegment() : loadSegment(getSegmentID(tid));

	}

	private SegmentFixed loadSegment(int sid) throws CoreException {
		if (sid < 0) return null;

		// On a cache miss the segment is read from the file and cached. A changed segment evicted
		// to make room is written to its own position first.
		SegmentFixed segment = (SegmentFixed) cache.get(sid);
		if (segment == null) {
			long pos = getFilePosition(sid);
			segment = file.read(sid, countPerSegment, dataLength, pos, segmentLength);

			Block deleted = cache.put(sid, segment);
			if (deleted != null && deleted.getChanged()) {
				pos = getFilePosition(deleted.getID());
				file.write(deleted.getData(), pos);
			}
		}

		return segment;
	}

	private SegmentFixed createSegment() throws CoreException {
		// Id −1 marks a segment that has no number yet; add assigns the real id when the segment
		// fills.
		return new SegmentFixed(-1, countPerSegment, dataLength);
	}

	private int getSegmentID(int tripleID) {
		// Ids are 1-based: with 630 per segment, ids 1–630 map to segment 0 and id 631 to segment
		// 1.
		return (tripleID - 1) / countPerSegment;
	}

	private void saveLastSegment() throws CoreException {
		long pos = getFilePosition(getSegmentID(tid));

		file.write(lastSegment.getData(), pos);
	}

	private int createTripleID() throws CoreException {
		// Stops at Integer.MAX_VALUE instead of wrapping to a negative id.
		if (tid == Integer.MAX_VALUE) {
			throw new CoreException("Cannot create triple id.");
		}
		return ++tid;
	}

	private SegmentFixed getSegment(int tripleID) throws CoreException {
		int sid = getSegmentID(tripleID);

		// Records in tid's segment are served from lastSegment, which is not held in the cache.
		return sid == getSegmentID(tid) ? lastSegment : loadSegment(sid);
	}

	public void resetCacheSize(int cacheSize) throws CoreException {
		writeCache();
		cacheClear();

		cache = new BlockCache(cacheSize);
	}

	public int getDeleteCount() {
		return delCount;
	}

	public int getTripleID() {
		return tid;
	}

	public int getDataLength() {
		return dataLength;
	}

	public int add(byte[] data, int off, int len) throws CoreException{

		// When lastSegment is full, it takes the id of tid's segment, which is still the id of its
		// last record because tid has not been increased yet. It then goes to the cache, and a new
		// segment takes the record.
		if (!lastSegment.add(data, off, len)) {

			int sid = getSegmentID(tid);
			lastSegment.setID(sid);

			Block deleted = cache.put(sid, lastSegment);
			if (deleted != null && deleted.getChanged()) {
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

		// Segments index records from 0, hence tripleID − 1.
		return segment.get(tripleID - 1);
	}

	public boolean delete(int tripleID) throws CoreException {

		SegmentFixed segment = getSegment(tripleID);

		ByteVector v = segment.get(tripleID - 1);
		// The first byte of each record is its deleted flag.
		boolean del = ByteArrayUtil.readBoolean(v.array, v.off);

		if (!del) {
			ByteArrayUtil.writeBoolean(v.array, v.off, true);
			segment.setChanged(true);
			delCount ++;
		}

		// Returns true even when the record was already deleted; delCount grows only on a new
		// deletion.
		return true;
	}

	public boolean restore(int tripleID)  throws CoreException {
		SegmentFixed segment = getSegment(tripleID);

		ByteVector v = segment.get(tripleID - 1);
		boolean del = ByteArrayUtil.readBoolean(v.array, v.off);

		if (del) {
			ByteArrayUtil.writeBoolean(v.array, v.off, false);
			segment.setChanged(true);
			delCount --;

			return true;
		}

		return false;
	}

	/**
	 * Keeps ids 1..tripleID−1. Cached segments after the one holding tripleID − 1 are dropped,
	 * that segment becomes lastSegment, and its trailing records are cut unless tid ends exactly
	 * on a segment boundary. tripleID 1 or less clears everything.
	 */
	public void truncate(int tripleID) throws CoreException{
		if(tripleID > 1) {
			int start = getSegmentID(tripleID - 1);
			int end = getSegmentID(tid);

			for (int i = start + 1; i <= end; i++) {
				cache.remove(i);
			}

			lastSegment = getSegment(tripleID - 1);
			tid = tripleID - 1;

			// With 630 per segment, tid 630 ends segment 0 and 631 would start segment 1, so no
			// cut is needed.
			if (getSegmentID(tid) == getSegmentID(tid+1))
				lastSegment.truncate(tripleID - 1);
		} else
			clear();
	}

	public void update(int tripleID, ByteVector v) throws CoreException {
		SegmentFixed segment = getSegment(tripleID);

		segment.update(tripleID-1, v);
	}

	public void update(int tripleID, byte[] v, int off, int len) throws CoreException {
		update(tripleID, new ByteVector(v, off, len));
	}

	public void setChanged(int tripleID, boolean changed) throws CoreException{
		SegmentFixed segment = getSegment(tripleID);

		segment.setChanged(changed);
	}

	/**
	 * Writes every changed cached segment to its position and then empties the cache; lastSegment
	 * is not among them.
	 */
	public void writeCache() throws CoreException{
		BlockCache.BlockIterator iter = cache.getIterator();

		while (iter.hasNext()) {
			Block block = iter.next();

			if (block.getChanged()) {
				long pos = this.getFilePosition(block.getID());
				this.file.write(block.getData(), pos);
			}
		}
		iter.close();

		cache.clear();
	}

	public void flush() throws CoreException {
		writeCache();
		saveLastSegment();
		writeHeader();
	}

	public void cacheClear() throws CoreException {
		cache.clear();
	}

	/**
	 * Empties the cache and the file, resets the counters and starts again with a fresh segment.
	 */
	public void clear() throws CoreException {
		cache.clear();
		file.clear();

		initHeader();
		setSegment();
	}

	/**
	 * Clears the cache without writing changed segments, lastSegment or the header; call flush
	 * first to keep them.
	 */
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
}
