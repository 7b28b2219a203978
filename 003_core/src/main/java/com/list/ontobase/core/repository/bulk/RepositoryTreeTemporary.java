/*
 * Hash map from byte-array keys to int IDs. Buckets are chained through parallel int arrays, and
 * all key bytes are packed into one buffer of maxCapacity bytes. Slots are filled in insertion
 * order, so a key's length is the gap to the next slot's start, or to keysUsed for the last slot.
 * put returns 0 when slots or key space run out, which tells the caller to spill and clear. get
 * returns 0 for a missing key. EntryIterator walks the slots in insertion order.
 */
package com.list.ontobase.core.repository.bulk;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.hash.ByteArrayVsIntHashMap;

public class RepositoryTreeTemporary extends ByteArrayVsIntHashMap {

	private int initSize;
	private int[] table;
	private int[] next;
	private int used;
	private byte[] keys;
	private int[] keyPos;
	private int keysUsed;
	private int[] nids;
	private int maxCapacity;

	public RepositoryTreeTemporary(int maxCapacity) {
		this.maxCapacity = maxCapacity;

		// The slot count is a 128th of the key buffer size, capped at 1,500,000; e.g. 64 MB gives
		// 524,288 slots, which also serves as the bucket count.
		initSize = maxCapacity / 128;
		if ( initSize > 1500000 ) {
			initSize = 1500000;
		}

		init(initSize);
	}

	private void init(int size) {
		used = 0;
		keysUsed = 0;
		table = new int[size];
		for (int i=0; i < table.length; ++i)
			table[i] = -1;
		next = new int[size];

		keyPos = new int[size];
		keys = new byte[maxCapacity];
		nids = new int[size];
	}

	/**
	 * Folds the bytes as h = 31*h + b and masks with length-1. E.g. key {1,2} gives 1, then 32,
	 * then 994; with 8 buckets, 994 & 7 = 2.
	 */
	private static int indexFor(byte[] key, int length) {
		int h = 1;
		for (byte element : key) {
			h = 31 * h + element;
		}
		return h & (length-1);
	}

	/**
	 * Derives the stored key's length from the neighbouring slot's start and compares the bytes
	 * unsigned.
	 */
	private boolean equal(int index, byte[] key) {
		int pos = keyPos[index];
		int keyLen;
		if (index==used-1)
			keyLen = keysUsed - pos;
		else
			keyLen = keyPos[index+1] - pos;

		if ( keyLen != key.length )
			return false;

		for (int i=0; i < keyLen; ++i) {
			int diff = (keys[pos+i] & 0xff) - (key[i] & 0xff);
			if ( diff != 0 )
				return false;
		}

		return true;
	}

	@Override
	public int getCount() {
		return used;
	}

	public int put(byte[] key, int nid) throws CoreException {
		if (used>=next.length)
			return 0;

		// Because the test is >=, the key buffer is never filled to its last byte.
		if (keysUsed + key.length >= keys.length)
			return 0;

		int i = indexFor(key, table.length);

		// Retrieve the key for the given hashcode:
		int link = table[i];
		while ( link>=0 && !equal(link, key) )
			link = next[link];
		// For an existing key it returns 1 and keeps the ID stored first.
		if ( link >=0 )
			return 1;

		// Take a new slot and chain it into the bucket:
		link = used++;
		next[link] = table[i];

		// Copy the key into the shared key buffer:
		int kLen = key.length;
		System.arraycopy(key, 0, keys, keysUsed, kLen);

		keyPos[link] = keysUsed;
		keysUsed += kLen;
		nids[link] = nid;

		table[i] = link;

		return 1;
	}

	public int get(byte[] key) {
		int link;
		for ( int i = indexFor(key, table.length), n=table[i]; n>=0; n=next[n] ) {
			link=n;
			if ( equal(link, key) ) {
				return nids[link];
			}
		}
		// A missing key returns 0, so 0 cannot be used as a stored ID.
		return 0;
	}

	@Override
	public void clear() {
		// Reallocates every array at the initial size rather than resetting them in place.
		init(initSize);
	}

	public void close(){
		table = null;
		next = null;
		keys = null;
		keyPos = null;
		nids = null;
	}

	public EntryIterator getEntryIterator() {
		// The iterator gets the current arrays by reference. clear allocates new arrays, so an
		// iterator taken earlier still sees the old contents.
		return new EntryIterator(used, keyPos, keysUsed, keys, nids);
	}

	public class EntryIterator {
		private int used;
		private int[] pos;
		private int keysUsed;
		private byte[] keys;
		private int[] nids;

		private int index;
		private byte[] nKey;
		private int nidValue;

		public EntryIterator(int used, int[] pos, int keysUsed, byte[] keys, int[] nids) {
			this.used=used;
			this.pos=pos;
			this.keysUsed=keysUsed;
			this.keys=keys;
			this.nids=nids;
			index=0;
		}

		private void setNext() {
			int off = pos[index];
			int length;
			if (index==used-1)
				length = keysUsed - off;
			else
				length = pos[index+1] - off;

			nKey = new byte[length];
			System.arraycopy(keys, off, nKey, 0, length);
			nidValue = nids[index];
			index++;
		}

		/**
		 * hasNext itself loads the next entry. It must be called once before each
		 * nextKey/nextValue pair, and a second call skips an entry.
		 */
		public boolean hasNext() {
			if ( index<used ) {
				while ( index<used ) {
					if ( pos[index]!=-1 ) {
						setNext();
						return true;
					}
					index++;
				}
				return false;
			} else {
				return false;
			}
		}

		public byte[] nextKey() {
			return nKey;
		}

		public int nextValue() {
			return nidValue;
		}

		public void close() {
			pos = null;
			nids = null;
			nKey = null;
		}
	}
}
