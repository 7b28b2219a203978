/*
 * Writes one byte stream across numbered parts of at most size bytes each, buffering 8192 bytes at
 * a time. Without append, the constructor deletes every existing part that DivisibleFileFilter
 * finds and starts part 0; with append, openLast reopens the first part that is not full.
 * flushBuffer moves buffered bytes into the current part and calls createNext whenever that part
 * reaches size, so a new part is only created once there are bytes for it. close pushes the last
 * buffered bytes out.
 */
package com.list.ontobase.core.common.divisible;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DivisibleFileOutputStream extends OutputStream {

	private final String name;

	private final int size;

	private byte[] buf = new byte[8192];

	private int pos;

	/**
	 * Number of the next part createNext will open, one past the part behind fos.
	 */
	private int count;

	/**
	 * Bytes already in the current part, not in the whole stream; getPosition returns this value.
	 */
	private int position;

	private FileOutputStream fos;

	public DivisibleFileOutputStream(String name, int size) throws IOException {
		this(name, size, false);
	}

	public DivisibleFileOutputStream(String name, int size, boolean append)
			throws IOException {
		this.name = name;
		this.size = size;
		if (append) {
			openLast();
		} else {
			createNew();
		}
	}

	private void openLast() throws IOException {
		while (true) {
			String subFileName = Divisible.getName(name, count);
			File file = new File(subFileName);
			long fileSize = file.length();
			// Parts exactly size bytes long are skipped; the first shorter one, including a
			// missing one whose length reads as 0, is opened for appending.
			if (fileSize < size) {
				fos = new FileOutputStream(file, true);
				position = (int) fos.getChannel().size();
				count++;
				return;
			} else if (fileSize > size) {
				// oversized part is overwritten
				fos = new FileOutputStream(file, false);
				position = 0;
				count++;
				return;
			}
			count++;
		}
	}

	private void createNew() throws IOException {
		File parent;
		parent = new File(name).getAbsoluteFile().getParentFile();
		if (parent.isDirectory()) {
			File[] files = parent.listFiles(new DivisibleFileFilter(name));
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			}
		}
		createNext();
	}

	private void createNext() throws IOException {
		close0();
		fos = new FileOutputStream(Divisible.getName(name, count), false);
		count++;
		position = 0;
	}

	private void flushBuffer() throws IOException {
		int offset = 0;
		int wSize, wLeft, wAvail;
		if (pos > 0) {
			while (true) {
				wLeft = pos - offset;
				// Example with size 10: when position is 8 and pos is 5, 2 bytes go here, then
				// createNext opens the next part and the other 3 bytes go there.
				wAvail = size - position;
				if (wAvail == 0) {
					createNext();
					wAvail = size - position;
				}
				wSize = wLeft <= wAvail ? wLeft : wAvail;
				if (wSize <= 0) {
					break;
				}
				fos.write(buf, offset, wSize);
				fos.flush();
				offset += wSize;
				position += wSize;
			}
		}
		pos = 0;
	}

	public long getPosition() {
		return position;
	}

	@Override
	public void write(int b) throws IOException {
		if (pos >= buf.length) {
			flushBuffer();
		}
		buf[pos++] = (byte) b;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if (pos >= buf.length) {
			flushBuffer();
		}
		int left = len;
		while (left > 0) {
			// This local size is the chunk copied into the buffer, not the part size field.
			int size = (buf.length - pos) <= left ? (buf.length - pos) : left;
			System.arraycopy(b, off, buf, pos, size);
			pos += size;
			off += size;
			left -= size;
			if (pos == buf.length) {
				flushBuffer();
			}
		}
	}

	@Override
	public void flush() throws IOException {
		flushBuffer();
	}

	private void close0() throws IOException {
		if (fos != null) {
			fos.flush();
			fos.close();
			fos = null;
		}
	}

	public void close() throws IOException {
		flushBuffer();
		close0();
	}

}
