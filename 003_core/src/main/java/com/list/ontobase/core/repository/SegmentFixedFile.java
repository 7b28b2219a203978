/*
 * Reads and writes fixed-layout segments, plus a leading header, in a DivisibleRandomAccessFile
 * opened read-write. The header occupies the first headerLength bytes. Callers supply the byte
 * position of each segment, so the layout after the header is theirs to decide; TripleRepository
 * places segment n at headerLength + n × segmentLength. Failures from the file calls are wrapped
 * in CoreException. After close or closeAndRemove the file reference is null, so no other call may
 * follow.
 */
package com.list.ontobase.core.repository;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.divisible.DivisibleRandomAccessFile;
import com.list.ontobase.core.util.vector.ByteVector;

public class SegmentFixedFile {
	private final int headerLength;
	private DivisibleRandomAccessFile draf;

	public SegmentFixedFile(boolean create, String name, int divSize, int headerLength) throws CoreException {
		try {
			draf = new DivisibleRandomAccessFile(create, name, "rw", divSize);
			this.headerLength = headerLength;
		}
		catch (Exception e) { throw new CoreException(e); }
	}

	/**
	 * Replaces the vector's contents with a new array of headerLength bytes read from offset 0.
	 */
	public void readHeader(ByteVector header) throws CoreException {
		try {
			byte[] data = new byte[headerLength];
			draf.seek(0);
			draf.read(data);
			header.set(data, 0, data.length);
		}
		catch (Exception e) { throw new CoreException(e); }
	}

	public void writeHeader(ByteVector header) throws CoreException {
		try {
			draf.seek(0);
			draf.write(header.array, header.off, header.len);
		}
		catch (Exception e) { throw new CoreException(e); }
	}

	/**
	 * Reads exactly length bytes at position and wraps them in a SegmentFixed. A short read or end
	 * of file (-1) raises CoreException 30203, which the catch below wraps once more.
	 */
	public SegmentFixed read(int id, int countPerSegment, int entrySize, long position, int length) throws CoreException {
		try {
			byte[] data = new byte[length];
			draf.seek(position);
			final int result = draf.read(data, 0, data.length);
			if (result == -1 || result != length)
			    throw new CoreException(30203);

			return new SegmentFixed(id, countPerSegment, entrySize, data);
		}
		catch (Exception e) { e.printStackTrace();
							throw new CoreException(e); }
	}

	public void write(ByteVector data, long position) throws CoreException {
		try{
			draf.seek(position);
			draf.write(data.array, data.off, data.len);
		}
		catch (Exception e) { throw new CoreException(e); }
	}

	public DivisibleRandomAccessFile getFile() {
		return draf;
	}

	public void clear() throws CoreException{
		try {
			draf.clear();
		}
		catch (Exception e) { throw new CoreException(e); }
	}

	/**
	 * The reference is nulled only when close succeeds; if close throws, it stays set.
	 */
	public void close() throws CoreException {
		try {
			draf.close();
		}
		catch (Exception e) {
			throw new CoreException(e);
		}
		draf = null;
	}

	public void closeAndRemove() throws CoreException {
		try {
			draf.close();
			draf.remove();
		}
		catch (Exception e) {
			throw new CoreException(e);
		}
		draf = null;
	}
}
