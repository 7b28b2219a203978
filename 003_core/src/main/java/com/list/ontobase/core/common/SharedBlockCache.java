/*
 * Caches Blocks under byte-array keys using a chained hash table plus a circular doubly linked
 * ring of the same entries, and tracks capacity as the sum of the cached blocks' size(). put and
 * add insert a new key after checkCapacity has evicted at most one entry, the one at header, when
 * the new block would push capacity past maxCapacity; that evicted entry is returned to the
 * caller. get unlinks a hit and links it in again after header, and EntryIterator walks the ring
 * starting from header.
 */
package com.list.ontobase.core.common;

import com.list.ontobase.core.util.array.ByteArrayUtil;

public class SharedBlockCache {

    private int maxCapacity;

    private int capacity;

    private int initial_table_size;

    /**
     * Once the table reaches this length, resize stops growing it.
     */
    private static final int MAXIMUM_CAPACITY = 1 << 30;

    private static final float DEFAULT_LOAD_FACTOR = 0.75f;

    private transient Entry[] table;

    private transient int size;

    /**
     * Entry count at which addEntry doubles the table; it starts at 8192 * 0.75 = 6144.
     */
    private int threshold;

    private final float loadFactor;

    /**
     * Entry where eviction happens and iteration starts; null when the ring is empty, and a lone
     * entry links to itself both ways.
     */
    private Entry header;

    public class Entry {

        public final byte[] key;

        public Block value;

        public Entry next;

        public Entry before;

        public Entry after;

        /**
         * before and after point to the entry itself, so a first entry forms a one-element ring.
         */
        Entry(byte[] k, Block v, Entry n) {
            key = k;
            value = v;
            next = n;
            before = this;
            after = this;
        }

    }

    public class EntryIterator {

        Entry header;

        Entry e;

        public EntryIterator(Entry header) {
            this.header = header;
            e = header;
        }

        public boolean hasNext() {
            if (e == null) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Follows before links from header and stops after the entry whose before is header, so
         * each ring member is returned once, header first; call only while hasNext is true.
         */
        public Entry next() {
            Entry next = e;
            if (next.before == header) {
                e = null;
            } else {
                e = next.before;
            }
            return next;
        }

        public void close() {
            header = null;
            e = null;
        }
    }

    public SharedBlockCache(int maxCapacity) {
        this.maxCapacity = maxCapacity;
        this.initial_table_size = 8192; // initial 32 * 256
        this.loadFactor = DEFAULT_LOAD_FACTOR;
        threshold = (int) (initial_table_size * loadFactor);
        table = new Entry[initial_table_size];
    }

    /**
     * Mixes every key byte into h in two shifted steps, then clears the sign bit and takes the
     * remainder modulo length - 1, giving a bucket in 0..length - 2; with 8192 buckets that is
     * 0..8190.
     */
    private static int indexFor(byte[] key, int length) {

        int h = 1159241;
        for (int i = 0; i < key.length; ++i) {
            int ch = key[i];
            h ^= (h << 5) + ((ch & 0xFF00) >>> 8) + (h >> 2);
            h ^= (h << 5) + (ch & 0xFF) + (h >> 2);
        }

        return (h & 0x7fffffff) % (length - 1);
    }

    /**
     * The new entry goes to the head of bucket i. size++ compares the old count, so with threshold
     * 6144 the table doubles when the 6145th entry arrives; that entry is already in the table and
     * is rehashed with the rest.
     */
    private void addEntry(byte[] key, Block value, int i) {
        Entry next = table[i];

        Entry e = new Entry(key, value, next);
        table[i] = e;

        if (size++ >= threshold)
            resize(2 * table.length);

        addLinkedList(e);

        capacity += value.size();
    }

    /**
     * Inserts e directly after header in the ring; header itself changes only when the ring was
     * empty.
     */
    private void addLinkedList(Entry e) {
        if (header == null) {
            header = e;
        } else {
            e.before = header;
            e.after = header.after;
            e.after.before = e;
            e.before.after = e;
        }
    }

    /**
     * Evicts at most one entry, even if capacity is still exceeded afterwards. For example, with
     * maxCapacity 10000, capacity 8192 and addSize 4096, 12288 > 10000, so the entry at header is
     * removed and returned.
     */
    private Entry checkCapacity(int addSize) {
        if (maxCapacity < capacity + addSize) {
            if (header != null)
                return remove(header.key);
            else
                return null;
        }

        return null;

    }

    /**
     * When header itself is unlinked, its before neighbour becomes header, or null if it was
     * alone.
     */
    private void removeLinkedList(Entry e) {

        e.before.after = e.after;
        e.after.before = e.before;

        if (e == header)
            header = (e.before == e) ? null : e.before;
    }

    /**
     * Unlinks the entry from its bucket chain only; remove adjusts the ring and capacity. Returns
     * null when the key is absent, because the loop runs off the end of the chain.
     */
    private Entry removeEntryForKey(byte[] key) {
        int i = indexFor(key, table.length);
        Entry prev = table[i];
        Entry e = prev;

        while (e != null) {
            Entry next = e.next;

            if (ByteArrayUtil.equals(e.key, key)) {
                size--;
                if (prev == e)
                    table[i] = next;
                else
                    prev.next = next;

                return e;
            }
            prev = e;
            e = next;
        }

        return e;
    }

    private void resize(int newCapacity) {
        Entry[] oldTable = table;
        int oldCapacity = oldTable.length;
        // At the maximum length no resize takes place, and threshold is raised so that addEntry
        // never asks again.
        if (oldCapacity == MAXIMUM_CAPACITY) {
            threshold = Integer.MAX_VALUE;
            return;
        }

        Entry[] newTable = new Entry[newCapacity];
        transfer(newTable);
        table = newTable;
        threshold = (int) (newCapacity * loadFactor);
    }

    /**
     * Each entry is rehashed for the new length and pushed onto the head of its new bucket, so
     * chain order may reverse.
     */
    private void transfer(Entry[] newTable) {
        Entry[] src = table;
        int newCapacity = newTable.length;

        for (int j = 0; j < src.length; j++) {
            Entry e = src[j];
            if (e != null) {
                src[j] = null;
                do {
                    Entry next = e.next;
                    int i = indexFor(e.key, newCapacity);
                    e.next = newTable[i];
                    newTable[i] = e;
                    e = next;
                } while (e != null);
            }
        }
    }

    public int getSize() {
        return size;
    }

    public int getCapacity() {
        return capacity;
    }

    /**
     * Keys are compared by content, not by reference; a hit is moved in the ring before its block
     * is returned.
     */
    public Block get(byte[] key) {
        Entry e = table[indexFor(key, table.length)];

        while (e != null) {
            if (ByteArrayUtil.equals(e.key, key)) {
                removeLinkedList(e);
                addLinkedList(e);
                return e.value;
            }

            e = e.next;
        }

        return null;
    }

    /**
     * An existing key leaves the cache unchanged and returns null; otherwise the block is inserted
     * after a possible eviction, and the evicted entry is returned.
     */
    public Entry put(byte[] key, Block value) {
        int i = indexFor(key, table.length);

        Entry e = table[i];

        while (e != null) {
            if (ByteArrayUtil.equals(e.key, key)) {
                return null;
            }
            e = e.next;
        }

        Entry deleted = checkCapacity(value.size());

        addEntry(key, value, i);
        return deleted;
    }

    /**
     * Unlike put, an existing key gets its value replaced in place, without touching the ring or
     * capacity; new keys go through the same eviction and insertion as put.
     */
    public Entry add(byte[] key, Block value) {
        int i = indexFor(key, table.length);

        Entry e = table[i];

        while (e != null) {
            if (ByteArrayUtil.equals(e.key, key)) {
                e.value = value;
                return null;
            }
            e = e.next;
        }

        Entry deleted = checkCapacity(value.size());

        addEntry(key, value, i);
        return deleted;
    }

    public EntryIterator getIterator() {
        return new EntryIterator(header);
    }

    /**
     * Removes the entry from both the bucket chain and the ring and subtracts its block's size
     * from capacity; returns null for an absent key.
     */
    public Entry remove(byte[] key) {
        Entry e = removeEntryForKey(key);

        if (e == null) {
            return null;
        }
        removeLinkedList(e);

        capacity -= e.value.size();

        return e;
    }

    /**
     * Drops all entries by replacing the table with a fresh one of the initial size.
     */
    public void clear() {
        table = new Entry[initial_table_size];
        size = 0;
        capacity = 0;
        header = null;
    }

    /**
     * Unlike clear, this leaves table null rather than empty.
     */
    public void close() {
        if (table != null)
            for (int i = 0; i < table.length; i++) {
                table[i] = null;
            }

        table = null;
        size = 0;
        capacity = 0;
        header = null;
    }

}
