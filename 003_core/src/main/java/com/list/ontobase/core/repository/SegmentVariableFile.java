/*
 * Stores segments of variable-length entries, plus a header, in a DivisibleRandomAccessFile opened
 * read-write. The header takes the first headerLength bytes, and segments sit at byte positions
 * the caller chooses. read loads exactly length bytes and builds a SegmentVariable from them.
 * write stores a ByteVector slice at a given position. Failures are wrapped in CoreException, and
 * after close or closeAndRemove the file reference is null.
 */
package com.list.ontobase.core.repository;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.divisible.DivisibleRandomAccessFile;
import com.list.ontobase.core.util.vector.ByteVector;

public class SegmentVariableFile {
	private final int headerLength;
	private DivisibleRandomAccessFile draf;

	public SegmentVariableFile(boolean create, String name, int divSize, int headerLength) throws CoreException{
		try {
			draf = new DivisibleRandomAccessFile(create, name, "rw", divSize);
			this.headerLength = headerLength;
		}
		catch (Exception e) { throw new CoreException(e); }
	}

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
	 * A short read raises CoreException 30203. The array length becomes the segment's used size,
	 * so length must equal the number of bytes written for that segment.
	 */
	public SegmentVariable read(int id, int countPerSegment, long position, int length) throws CoreException {
		try {
			byte[] data = new byte[length];
			draf.seek(position);
			final int result = draf.read(data, 0, data.length);
			if (result == -1 || result != length)
			    throw new CoreException(30203);

			return new SegmentVariable(id, countPerSegment, data);
		}
		catch (Exception e) { e.printStackTrace();
							throw new CoreException(e); }
	}

	public void write(ByteVector data, long position) throws CoreException {
		try {
			draf.seek(position);
			draf.write(data.array, data.off, data.len);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new CoreException(e); }
	}

	public void clear() throws CoreException {
		try {
			draf.clear();
		}
		catch (Exception e) { throw new CoreException(e); }
	}

	/**
	 * The reference is nulled only after close succeeds.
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
