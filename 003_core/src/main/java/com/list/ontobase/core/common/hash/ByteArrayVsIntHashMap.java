/*
 * Maps byte-array keys to single int values with chained hashing over parallel arrays indexed by
 * slot number. table holds the newest slot of each bucket or -1, next chains the slots within a
 * bucket, keyPos and keyLength locate each key in the packed keys array, and values holds one int
 * per slot. All lookups and changes take one ReentrantLock. put refuses existing keys, and removed
 * slots stay used until clear.
 */
package com.list.ontobase.core.common.hash;

import com.list.ontobase.core.common.CoreException;

import java.util.concurrent.locks.ReentrantLock;

/**
 * <p><b>ByteArrayVsIntHashMap.java</b></p>
 *
 * key : byte[]
 * value : int
 *
 */
public class ByteArrayVsIntHashMap {

	public final static int DEFAULT_SIZE = 1024;

	// 테이블의 초기 크기
	private int initSize;

	// 테이블
	private int[] table;

	// 충돌 체인의 다음 항목
	private int[] next;

	// 테이블의 사용 수
	private int used;

	// key 저장 공간
	private byte[] keys;

	// key 시작 위치 정보
	private int[] keyPos;

	// key 길이
	private int[] keyLength;

	// key 정보 위치
	private int keysUsed;

	// value 저장 공간
	private int[] values;

	/**
	 * Locks
	 */
	private ReentrantLock lock;

	/**
	 * HASH MAP
	 */
	public ByteArrayVsIntHashMap() {
		this(DEFAULT_SIZE);
	}

	/**
	 * HASH MAP
	 */
	public ByteArrayVsIntHashMap(int size) {
		super();
		this.initSize = size;
		if (initSize > 1000000) {
			initSize = 1000000;
		}
		init(initSize);
		lock = new ReentrantLock();
	}

	/**
	 * 테이블 초기화
	 * @param size
	 */
	private void init(int size) {

		used = 0;
		keysUsed = 0;

		table = new int[size];
		next = new int[size];
		keyPos = new int[size];
		keyLength = new int[size];
		keys = new byte[size * 3];
		// Values need no packed store: one int sits at each slot number.
		values = new int[size];

		for(int i = 0; i < table.length; i++) {
			table[i] = -1;
		}
	}

	/**
	 * The bucket index comes from mixing each byte twice into h, masking the sign bit and taking
	 * the remainder by length - 1, giving 0 to length - 2.
	 */
	private static int indexFor(byte[] key, int off, int len, int length) {
		int h = 1159241;

		for (int i = off; i < off + len; i++) {
			int ch = (int) key[i];
			h ^= (h << 5) + ((ch & 0xff00) >>> 8) + (h >> 2);
			h ^= (h << 5) + (ch & 0x00ff) + (h >> 2);
		}

		return (h & 0x7fffffff) % (length - 1);
	}

	private void resize() throws CoreException {
		int tableSize = table.length;
		// Grows slots by 20%, at least one, and doubles and rehashes the table only when capacity
		// reaches twice its size; e.g. 1024 slots become 1228 while the table stays at 1024.
		int capacity = Math.max(next.length + 1, (int)(next.length * 1.2));

		int[] newNext = new int[capacity];
		int[] newKeyPos = new int[capacity];
		int[] newKeyLength = new int[capacity];
		int[] newValues = new int[capacity];

		if ((tableSize*2) <= capacity) {

			tableSize = tableSize * 2;

			int[] newTable = new int[tableSize];

			for(int i = 0; i < tableSize; i++) {
				newTable[i] = -1;
			}

			int n, i, hash, link;
			int keyPos, keyLength, value;

			for (i = 0; i < table.length; i++) {
				link = table[i];
				while (link >= 0) {
					// NEXT LINK
					n = next[link];

					// KEY INFO.
					keyPos = this.keyPos[link];
					keyLength = this.keyLength[link];
					value = this.values[link];

					// Slots marked removed by remove are not carried into the new chains.
					if(keyPos >= 0) {

						// HASH
						hash = indexFor(keys, keyPos, keyLength, tableSize);

						// NEW TABLE
						newNext[link] = newTable[hash];
						newKeyPos[link] = keyPos;
						newKeyLength[link] = keyLength;
						newValues[link] = value;

						newTable[hash] = link;
					}

					// NEXT
					link = n;
				}
			}

			table = newTable;

		} else {

			// The table is kept, so slot numbers, links and values are copied as they are.
			System.arraycopy(next, 0, newNext, 0, used);
			System.arraycopy(keyPos, 0, newKeyPos, 0, used);
			System.arraycopy(keyLength, 0, newKeyLength, 0, used);
			System.arraycopy(values, 0, newValues, 0, used);
		}

		next = newNext;
		this.keyPos = newKeyPos;
		this.keyLength = newKeyLength;
		this.values = newValues;
	}

	private void resizeKey() {
		byte[] newKeys = new byte[(int)(keys.length * 1.2)];
		System.arraycopy(keys, 0, newKeys, 0, keysUsed);
		keys = newKeys;
	}

	private boolean equal(int index, byte[] key, int off, int len) {

		int pos = keyPos[index];
		int keyLen = keyLength[index];
		if (len == keyLen) {
			for (int i = 0; i < len; i++) {
				if (key[off + i] != keys[pos + i]) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Includes removed entries, since remove never lowers used.
	 */
	public int getCount() {
		return used;
	}

	public boolean containsKey(byte[] key, int kOff, int kLen) {
		lock.lock();

		try {
			int i = indexFor(key, kOff, kLen, table.length);

			int link = table[i];
			while (link >= 0 && !equal(link, key, kOff, kLen)) {
				link = next[link];
			}

			if (link < 0) {
				return false;
			}
		} finally {
			lock.unlock();
		}

		return true;
	}

	public boolean put(byte[] key, int kOff, int kLen, int value) throws CoreException {

		lock.lock();

		try {
			int i = indexFor(key, kOff, kLen, table.length);

			// FIND HASH TABLE
			int link = table[i];
			while (link >= 0 && !equal(link, key, kOff, kLen)) {
				link = next[link];
			}

			// EXIST KEY
			if (link >= 0) {
				return false;
			}

			// INSERT
			else {

				// RESIZE HASH TABLE
				if (used >= next.length) {
					resize();
					// Retries from the start because a rebuilt table can move the key's bucket;
					// the lock is reentrant, so the nested call does not block.
					return put(key, kOff, kLen, value);
				}

				// INSERT KEY INDEX
				link = used++;
				// The new slot is pushed onto the front of its bucket chain.
				next[link] = table[i];

				// INSERT KEY
				while (keysUsed + kLen >= keys.length) {
					// Grows by 20% per step until the key plus one spare byte fits.
					resizeKey();
				}

				System.arraycopy(key, kOff, keys, keysUsed, kLen);

				keyPos[link] = keysUsed;
				keyLength[link] = kLen;

				keysUsed = keysUsed + kLen;

				// INSERT VALUE
				values[link] = value;

				// INSERT HASH
				table[i] = link;
			}

		} finally {
			lock.unlock();
		}

		return true;
	}

	public int get(byte[] key, int off, int len) {

		lock.lock();

		try {
			int i = indexFor(key, off, len, table.length);

			int link = table[i];
			while (link >= 0 && !equal(link, key, off, len)) {

				link = next[link];
			}

			if (link < 0) {
				// -1 is returned for a missing key, so containsKey is needed to tell absence from
				// a stored -1.
				return -1;
			}

			return values[link];
		} finally {
			lock.unlock();
		}
	}

	public boolean remove(byte[] key, int off, int len) {

		lock.lock();

		try {
			int i = indexFor(key, off, len, table.length);

			int link = table[i];
			int prevLink = -1;
			while (link >= 0 && !equal(link, key, off, len)) {

				prevLink = link;
				link = next[link];
			}

			if (link < 0) {
				return false;
			}

			// Only the key is marked; the value stays in its slot, and equal stops matching it
			// because lengths of zero or more never equal -1.
			keyPos[link] = -1;
			keyLength[link] = -1;

			// A predecessor is needed to unlink; a removed bucket head stays in its chain, marked
			// as removed.
			if (prevLink != -1) {
				next[prevLink] = next[link];
			}

			// SUCCESS
		} finally {
			lock.unlock();
		}

		return true;
	}

	/**
	 * clear
	 */
	public void clear() {

		lock.lock();

		try {
			// Resets to the initial size and discards all entries and growth.
			init(initSize);
		} finally {
			lock.unlock();
		}
	}
}
