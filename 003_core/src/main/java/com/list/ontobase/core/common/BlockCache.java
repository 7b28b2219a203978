package com.list.ontobase.core.common;

import com.list.ontobase.core.util.array.ByteArrayUtil;

/**
 * Cache of blocks by block ID, bounded by the total block size in bytes; the work is done by a
 * SharedBlockCache keyed by the 4 bytes of the ID. add and put return the block evicted to make
 * room, which the caller writes back if it has changed.
 */
public class BlockCache {

    private SharedBlockCache cache;

    /**
     * Walks the cached blocks from the least recently used one.
     */
    public class BlockIterator {

        private SharedBlockCache.EntryIterator iter;

        BlockIterator(SharedBlockCache.EntryIterator iter) {
            this.iter = iter;
        }

        public boolean hasNext() {
            return iter.hasNext();
        }

        public Block next() {
            return iter.next().value;
        }

        public void close() {
            iter.close();
        }
    }

    /**
     * maxCapacity bounds the total size in bytes of the cached blocks, not their count.
     */
    public BlockCache(int maxCapacity) {
        cache = new SharedBlockCache(maxCapacity);
    }

    /**
     * Null when add, put or remove displaced nothing or found nothing under the ID.
     */
    private static Block value(SharedBlockCache.Entry e) {
        return e == null ? null : e.value;
    }

    /**
     * Returns the block itself, not an entry as add, put and remove get back from the shared
     * cache.
     */
    public Block get(int id) {
        // Every method turns the ID into the same 4 bytes, so a block is found only under the key
        // it was stored with.
        return cache.get(ByteArrayUtil.intToByte(id));
    }

    /**
     * Inserts the block, or replaces the one cached under its ID.
     */
    public Block add(int id, Block block) {
        return value(cache.add(ByteArrayUtil.intToByte(id), block));
    }

    /**
     * Inserts the block only if nothing is cached under its ID.
     */
    public Block put(int id, Block block) {
        return value(cache.put(ByteArrayUtil.intToByte(id), block));
    }

    public Block remove(int id) {
        return value(cache.remove(ByteArrayUtil.intToByte(id)));
    }

    public BlockIterator getIterator() {
        return new BlockIterator(cache.getIterator());
    }

    public void clear() {
        cache.clear();
    }

    public void close() {
        cache.close();
    }
}
