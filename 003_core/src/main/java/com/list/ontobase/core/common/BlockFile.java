/*
 * Stores a header region followed by equally sized blocks, addressed by id, in a
 * DivisibleRandomAccessFile opened read-write. Blocks are read back as raw byte arrays and written
 * from a Block's data, after which the block's changed flag is cleared. Every I/O failure is
 * surfaced as CoreException.
 */
package com.list.ontobase.core.common;

import com.list.ontobase.core.common.divisible.DivisibleRandomAccessFile;
import com.list.ontobase.core.util.vector.ByteVector;

public class BlockFile {

    private final int headerLength;

    private final int blockLength;

    private DivisibleRandomAccessFile draf;

    public BlockFile(boolean create, String name, int divSize, int headerLength,
            int blockLength) throws CoreException {
        try {
            draf = new DivisibleRandomAccessFile(create, name, "rw", divSize);
            this.headerLength = headerLength;
            this.blockLength = blockLength;
        } catch (Exception e) {
            throw new CoreException(e);
        }
    }

    /**
     * Block n starts right after the header, at headerLength + n * blockLength; the long cast
     * keeps large ids from overflowing int. For example, headerLength 16, blockLength 4096 and id
     * 3 give 16 + 12288 = 12304.
     */
    private long getPosition(int id) {
        return headerLength + ((long) blockLength) * id;
    }

    public void readHeader(ByteVector header) throws CoreException {
        try {
            // Reads from offset 0 into a buffer of headerLength bytes and hands the whole buffer
            // to header.
            byte[] data = new byte[headerLength];
            draf.seek(0);
            draf.read(data);

            header.set(data, 0, data.length);
        } catch (Exception e) {
            throw new CoreException(e);
        }
    }

    public void writeHeader(ByteVector header) throws CoreException {
        try {
            draf.seek(0);
            draf.write(header.array, header.off, header.len);
        } catch (Exception e) {
            throw new CoreException(e);
        }
    }

    public byte[] read(int id) throws CoreException {

        try {
            byte[] data = new byte[blockLength];
            draf.seek(getPosition(id));
            int result = draf.read(data);
            // A short read, including end of file, becomes an error, so callers only receive
            // complete blocks; the catch below rewraps it as CoreException.
            if (result != blockLength || result == -1) {
                throw new CoreException("Error has occurred while reading data.");
            }

            return data;
        } catch (Exception e) {
            throw new CoreException(e);
        }
    }

    public void write(Block block) throws CoreException {
        try {
            draf.seek(getPosition(block.getID()));
            ByteVector v = block.getData();
            draf.write(v.array, v.off, v.len);
            // Cleared only after the write has returned, so a failed write leaves the block marked
            // as changed.
            block.setChanged(false);
        } catch (Exception e) {
            throw new CoreException(e);
        }
    }

    public void clear() throws CoreException {
        try {
            draf.clear();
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
    }

    public void remove() throws CoreException {
        try {
            draf.remove();
        } catch (Exception e) {
            throw new CoreException(e);
        }
    }
}
