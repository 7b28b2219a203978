/*
 * Presents a run of numbered parts as one random-access file with a single logical position. open
 * collects a RandomAccessFile handle for every consecutive full part plus the first shorter one,
 * and count holds the index of that last part. read and write turn the position into a part index
 * and an offset and cross part boundaries as needed. write adds parts through createNext, while
 * truncate and clear drop them again. close releases every handle and drops the array.
 */
package com.list.ontobase.core.common.divisible;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class DivisibleRandomAccessFile {

	private final String name;

	private final String mode;

	private final int size;

	/**
	 * Index of the last open part, so raf holds count + 1 handles; getCount reports that number.
	 */
	private int count;

	private long position;

	private RandomAccessFile[] raf;

	public DivisibleRandomAccessFile(boolean create, String name, String mode,
			int size) throws IOException {
		this.name = name;
		this.mode = mode;
		this.size = size;
		if (create) {
			remove();
		}
		open();
	}

	private void open() throws IOException {
		List<RandomAccessFile> fList = new ArrayList<RandomAccessFile>();
		while (true) {
			String subFileName = Divisible.getName(name, count);
			File file = new File(subFileName);
			long fileSize = file.length();
			// A part shorter than size, or a missing one whose length reads as 0, ends the scan
			// but is still opened as the last part; in mode r a missing file makes the
			// RandomAccessFile constructor throw.
			if (fileSize == size) {
				fList.add(new RandomAccessFile(subFileName, mode));
				count++;
			} else if (fileSize < size) {
				fList.add(new RandomAccessFile(subFileName, mode));
				break;
			} else {
				// oversized part is not opened
				break;
			}
		}
		raf = fList.toArray(new RandomAccessFile[fList.size()]);
	}

	private void createNext() throws IOException {
		// A stale file already at the next number is deleted first, so the new part starts empty.
		String subFileName = Divisible.getName(name, count + 1);
		File subFile = new File(subFileName);
		if (subFile.exists()) {
			subFile.delete();
		}
		count++;
		RandomAccessFile[] nRaf = new RandomAccessFile[raf.length + 1];
		System.arraycopy(raf, 0, nRaf, 0, raf.length);
		raf = nRaf;
		raf[count] = new RandomAccessFile(subFileName, mode);
	}

	private void removeLast() throws IOException {
		raf[count].close();
		String subFileName = Divisible.getName(name, count);
		File subFile = new File(subFileName);
		if (subFile.exists()) {
			subFile.delete();
		}
		count--;
		RandomAccessFile[] nRaf = new RandomAccessFile[raf.length - 1];
		System.arraycopy(raf, 0, nRaf, 0, nRaf.length);
		raf = nRaf;
	}

	public void remove() {
		File parent = new File(name).getAbsoluteFile().getParentFile();
		if (parent.isDirectory()) {
			File[] files = parent.listFiles(new DivisibleFileFilter(name));
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		} else {
			return;
		}
	}

	public int getCount() {
		return count + 1;
	}

	public long length() throws IOException {
		if (count == 0) {
			return raf[0].length();
		}
		// Every part before the last counts as exactly size bytes; e.g. with size 10, count 2 and
		// a last part of 4 bytes, the length is 24.
		return (long) count * size + raf[count].length();
	}

	public long available() throws IOException {
		return (length() - position);
	}

	public long getFilePointer() throws IOException {
		return position;
	}

	public void seek(long pos) throws IOException {
		// Positions past length() are accepted; a later write there extends the parts.
		if (0L <= pos) {
			position = pos;
		} else {
			throw new IOException("\ufffd\u07f8\ufffd\ufffd offset \ufffd\u0534\u03f4\ufffd.");
		}
	}

	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	public int read(byte[] b, int offset, int length) throws IOException {
		// With size 10 and position 25, reading starts in part 2 at offset 5 and runs to the end
		// of that part before moving on to part 3.
		int fSeq = (int) (position / size);
		int fOff = (int) (position % size);
		int read = 0;
		while (true) {
			int readSize = length <= (size - fOff) ? length : (size - fOff);
			if (readSize <= 0 || fSeq > count) {
				break;
			}
			raf[fSeq].seek(fOff);
			int r = raf[fSeq].read(b, offset, readSize);
			if (r < 0) {
				break;
			}
			read += r;
			// A short read marks the end of the data, so later parts are not tried.
			if (r < readSize) {
				break;
			}
			offset += readSize;
			length -= readSize;
			fSeq++;
			fOff = 0;
		}
		if (read <= 0) {
			return -1;
		}
		position += read;
		return read;
	}

	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	public void write(byte[] b, int offset, int length) throws IOException {
		int fSeq = (int) (position / size);
		int fOff = (int) (position % size);
		int write = 0;
		while (true) {
			int writeSize = length <= (size - fOff) ? length : (size - fOff);
			if (writeSize <= 0) {
				break;
			}
			// Writing beyond the last part creates every missing part up to fSeq.
			while (fSeq > count) {
				createNext();
			}
			raf[fSeq].seek(fOff);
			raf[fSeq].write(b, offset, writeSize);
			write += writeSize;
			offset += writeSize;
			length -= writeSize;
			fSeq++;
			fOff = 0;
		}
		if (write > 0) {
			position += write;
		}
	}

	public void truncate(long pos) throws IOException {
		// Keeps parts 0 through pos / size and removes the later ones; e.g. size 10 and pos 25
		// keep parts 0, 1 and 2. The kept last part is not shortened.
		int fSeq = (int) (pos / size) + 1;
		while (raf.length > fSeq) {
			removeLast();
		}
	}

	public void clear() throws IOException {
		close();
		remove();
		count = 0;
		position = 0;
		open();
	}

	public final void close() throws IOException {
		for (int i = 0; i <= count; i++) {
			if (raf[i] != null) {
				raf[i].close();
				raf[i] = null;
			}
		}
		raf = null;
	}

}
