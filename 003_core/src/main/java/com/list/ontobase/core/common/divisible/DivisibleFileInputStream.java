/*
 * Streams a split file back as one byte sequence. openNext walks parts 0, 1, 2... in order, fill
 * copies from the open part into an 8192-byte buffer, and both read methods serve bytes from that
 * buffer. The constructor opens the first part. The stream ends when a part shorter than size has
 * been drained, when the next numbered part is missing, or when a part is longer than size.
 */
package com.list.ontobase.core.common.divisible;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads parts 0, 1, 2... as one stream; a part exactly size bytes long may be followed by another
 * part, a shorter one is the last.
 */
public class DivisibleFileInputStream extends InputStream {

	private final String name;

	private final int size;

	private byte[] buf = new byte[8192];

	private int pos;

	private int limit;

	/**
	 * Number of the next part to open; it only advances past parts exactly size bytes long.
	 */
	private int count;

	private boolean last;

	private FileInputStream fis;

	public DivisibleFileInputStream(String name, int size) throws IOException {
		this.name = name;
		this.size = size;
		this.last = false;
		openNext();
	}

	private boolean openNext() throws IOException {
		if (last) {
			return false;
		}
		// close() here only releases the previous part before the next one is opened.
		close();

		String subFileName = Divisible.getName(name, count);
		File file = new File(subFileName);
		// Part 0 is opened even when absent, so a missing base file makes the FileInputStream
		// constructor throw FileNotFoundException.
		if (count > 0 && !file.exists()) {
			last = true;
			return false;
		}
		long fileSize = file.length();
		if (fileSize < size) {
			last = true;
		} else if (fileSize > size) {
			return false;
		} else {
			count++;
		}
		fis = new FileInputStream(file);

		return true;
	}

	private void fill() throws IOException {
		int offset = 0;
		int wSize, n, wLeft, wAvail;
		do {
			wLeft = buf.length - offset;
			if (fis == null) {
				break;
			}
			// Parts are switched when available() reaches 0; e.g. with size 10, a full part 0 is
			// drained, then name.1 of 4 bytes is opened and marked last.
			wAvail = fis.available();
			if (wAvail == 0) {
				if (openNext()) {
					wAvail = fis.available();
				} else {
					break;
				}
			}
			wSize = wLeft <= wAvail ? wLeft : wAvail;
			n = fis.read(buf, offset, wSize);
			offset += n;
		} while (offset != buf.length);
		pos = 0;
		limit = offset;
	}

	@Override
	public int read() throws IOException {
		if (pos >= limit) {
			fill();
			if (pos >= limit) {
				return -1;
			}
		}
		return buf[pos++] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int left = len, read = 0;
		int n = 0;
		while (left > 0) {
			if (pos >= limit) {
				fill();
				if (pos >= limit) {
					break;
				}
			}
			n = (left <= limit - pos) ? left : limit - pos;
			System.arraycopy(buf, pos, b, off + read, n);
			read += n;
			pos += n;
			left -= n;
		}

		// -1 is returned whenever nothing was copied, including when len is 0.
		return (read > 0) ? read : -1;
	}

	@Override
	public void close() throws IOException {
		if (fis != null) {
			fis.close();
			fis = null;
		}
	}

}
