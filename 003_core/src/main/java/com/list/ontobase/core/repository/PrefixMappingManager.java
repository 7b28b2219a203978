/*
 * Keeps the Jena namespace prefix mapping and persists it to a file named with a .prefix suffix.
 * The file holds a 12-byte header, then the prefix and URI strings of all entries, then a table of
 * their byte lengths. A new file gets the rdf, rdfs, xsd and owl prefixes and is flushed at once.
 * An existing file is read back into the inherited map by load. save rewrites the whole layout
 * from the current map, so changes made through setNsPrefix reach the file only on flush.
 */
package com.list.ontobase.core.repository;

import com.hp.hpl.jena.shared.impl.PrefixMappingImpl;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.divisible.DivisibleRandomAccessFile;
import com.list.ontobase.core.util.array.ByteArrayUtil;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class PrefixMappingManager extends PrefixMappingImpl {
	/**
	 * Header layout: int count at 0, then the long byte length of the string area at 4.
	 */
	private final int headerLength = 12;

	private int count;
	private long length;
	private DivisibleRandomAccessFile draf;

	private String name;

	public PrefixMappingManager(boolean create, String name, int divSize) throws CoreException {
		try {
			String fName = name + ".prefix";
			// Only the last path component is kept as the name, including the .prefix suffix.
			this.name = new File(fName).getName();

			this.draf = new DivisibleRandomAccessFile(create, fName, "rw", divSize);
			init();

			if (create) {
				setDefaultPrefix();
				// A new file is flushed at once so the default prefixes and the header are on
				// disk.
				flush();
			} else {
				readHeader();
				load();
			}
		} catch (Exception e) {
			throw new CoreException(e);
		}
	}

	private void setDefaultPrefix() {
		setNsPrefix("rdf", RDF.getURI());
		setNsPrefix("rdfs", RDFS.getURI());
		setNsPrefix("xsd", "http://www.w3.org/2001/XMLSchema#");
		setNsPrefix("owl", OWL.getURI());
	}

	private void init() throws CoreException {
		this.count = 0;
	}

	private void readHeader() throws CoreException {
		try {
			byte header[] = new byte[headerLength];

			draf.seek(0);
			draf.read(header);

			count = ByteArrayUtil.readInt(header, 0);
			length = ByteArrayUtil.readLong(header, 4);
		} catch (Exception e) {
			throw new CoreException(e);
		}
	}

	private void writeHeader() throws CoreException {
		try {
			byte header[] = new byte[headerLength];

			ByteArrayUtil.writeInt(header, 0, count);
			ByteArrayUtil.writeLong(header, 4, length);

			draf.seek(0);
			draf.write(header, 0, header.length);
		} catch (Exception e) {
			throw new CoreException(e);
		}
	}

	private void load() throws CoreException {
		try {
			readHeader();
			if (count <= 0) {// none
				return;
			}

			// The length table, 8 bytes per entry (prefix byte length, then URI byte length), sits
			// right after the string area and is read first.
			byte[] dataLen = new byte[count * 8];
			draf.seek(headerLength + length);
			int result = draf.read(dataLen, 0, dataLen.length);
			// A short read of the table ends loading with CoreException code 30100.
			if (result != -1 && result == dataLen.length) {

				draf.seek(headerLength);
				int readCount = 0;
				byte[] data = null;
				do {
					// The string area is read in chunks of at most Integer.MAX_VALUE bytes; length
					// is reduced by each full chunk until the remainder fits.
					if (length <= Integer.MAX_VALUE) {
						data = new byte[(int) length];
					} else {
						data = new byte[Integer.MAX_VALUE];
					}

					int len = data.length;
					result = draf.read(data, 0, len);
					if (result != -1 && result == len) {
						int read = 0;
						// readCount carries across chunks, so each pair takes the next two lengths
						// from the table.
						while (read < len) {
							int prefixLen = ByteArrayUtil.readInt(dataLen, readCount * 8);
							int uriLen = ByteArrayUtil.readInt(dataLen, readCount * 8 + 4);

							String prefix = ByteArrayUtil.readString(data, read, prefixLen);
							read += prefixLen;
							String uri = ByteArrayUtil.readString(data, read, uriLen);
							read += uriLen;
							setNsPrefix(prefix, uri);
							readCount++;
						}
						if (length <= Integer.MAX_VALUE)
							break;
						length -= Integer.MAX_VALUE;
					} else {
						throw new CoreException(30101);
					}
				} while (true);

			} else {
				throw new CoreException(30100);
			}
		} catch (Exception e) {
			throw new CoreException(e);
		}
	}

	private void save() throws CoreException {
		try {
			// prefixToURI is the map inherited from PrefixMappingImpl; when it is empty, only the
			// header is rewritten.
			this.count = prefixToURI.size();
			if (count <= 0) {
				writeHeader();
				return;
			}

			int bufferSize = 8 * 1024;
			byte[] dataLen = new byte[count * 8];
			byte[] data = new byte[bufferSize];
			int writeCount = 0;
			int write = 0;
			this.length = 0;

			draf.seek(headerLength);
			Iterator<Map.Entry<String, String>> it = prefixToURI.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> e = it.next();
				String prefix = e.getKey();
				String uri = e.getValue();
				// Byte length is taken as two bytes per char, for example 6 for rdf.
				int prefixLen = prefix.length() * 2;
				int uriLen = uri.length() * 2;

				ByteArrayUtil.writeInt(dataLen, writeCount * 8, prefixLen);
				ByteArrayUtil.writeInt(dataLen, writeCount * 8 + 4, uriLen);

				// Example: with 8000 bytes buffered and a pair of 6 + 200 bytes, 8206 exceeds
				// 8192, so the buffer is written first and length grows by 8000.
				if (write + prefixLen + uriLen > data.length) {
					draf.write(data, 0, write);
					length += write;
					write = 0;
				}
				ByteArrayUtil.writeString(data, write, prefix);
				write += prefixLen;
				ByteArrayUtil.writeString(data, write, uri);
				write += uriLen;
				writeCount++;
			}
			draf.write(data, 0, write);
			length += write;
			// The length table follows the strings immediately, which is where load seeks for it.
			draf.write(dataLen, 0, dataLen.length);

			// The header is written last so that count and length describe the data just written.
			writeHeader();
		} catch (Exception e) {
			throw new CoreException(e);
		}
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public void copy(PrefixMappingManager pre) {
		// Copies each mapping into pre without flushing pre.
		Iterator<Map.Entry<String, String>> it = prefixToURI.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> e = it.next();
			pre.setNsPrefix(e.getKey(), e.getValue());
		}
	}

	public long length() throws CoreException {
		try {
			return draf.length();
		} catch (Exception e) {
			throw new CoreException(e);
		}
	}

	public void flush() throws CoreException {
		save();
	}

	public void clear() throws CoreException {
		try {
			draf.clear();
			// Resets count so that the header written next records no entries.
			init();
			writeHeader();
		} catch (Exception e) {
			throw new CoreException(e);
		}
	}

	public void close() throws CoreException {
		try {
			draf.close();
		} catch (Exception e) {
			throw new CoreException(e);
		}
		draf = null;
	}

}
