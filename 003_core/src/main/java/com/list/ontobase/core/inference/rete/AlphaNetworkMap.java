package com.list.ontobase.core.inference.rete;

import com.list.ontobase.core.common.CoreException;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 알파 노드 Map 클래스입니다.
 */
public class AlphaNetworkMap {

	public static final int DEFAULT_SIZE = 1024;

	private static final int MAXIMUM_CAPACITY = 1 << 30; // 1073741824 =
															// 2147483648/2

	// 해시 테이블 생성 초기 크기
	private final int initSize;

	// Key-Value 쌍을 저장하는 배열 테이블
	// 배열에 저장된 내용은 실제 데이터 발췌 부분이 아니라 발췌한 데이터 위치 정보
	private int[] table;
	// Key-Value 쌍의 연결 리스트를 위한 Link 배열
	private int[] next;
	// 전체 Link 개수 지정
	private int used;

	// Key 요소들을 저장하는 버퍼
	private byte[] keys;
	// 해당 Link가 가리키는 Key 요소들의 위치 (Offset)
	private int[] keyPos;
	// 해당 Link가 가리키는 Key 요소들의 길이 (Length)
	private int[] keyLength;
	// 전체 Key 영역 버퍼 크기
	private int keysUsed;

	// Value 요소들을 저장하는 버퍼
	private int[] values;
	// 해당 Link가 가리키는 Value 요소들의 위치 (Offset)
	private int[] valuePos;
	// 해당 Link가 가리키는 Value 요소들의 길이 (Length)
	private int[] valueLength;
	// 전체 Value 영역 버퍼 크기
	private int valuesUsed;

	// 쓰레드간 동기화를 위한 락(Lock) 객체
	private ReentrantLock lock;

	/**
	 * AlphaNetworkMap의 기본 생성자입니다. 기본적으로 1024 크기의 Map 을 생성합니다.
	 */
	public AlphaNetworkMap() {
		this(DEFAULT_SIZE);

	}

	/**
	 * AlphaNetworkMap의 인자가 포함된 생성자입니다.
	 * 
	 * @param size
	 *            Map 의 크기
	 */
	public AlphaNetworkMap(int size) {
		this.initSize = size;
		init(initSize);

		lock = new ReentrantLock();
	}

	/**
	 * Map에 사용하는 자료구조들을 초기화합니다.
	 * 
	 * @param size
	 *            Map 버퍼의 크기
	 */
	private void init(int size) {
		used = 0;
		keysUsed = 0;
		valuesUsed = 0;

		table = new int[size];
		next = new int[size];
		keyPos = new int[size];
		valuePos = new int[size];
		keyLength = new int[size];
		valueLength = new int[size];

		// The initial buffers allow on average 3 key bytes and 2 value ints per entry before they
		// grow.
		keys = new byte[size * 3];
		values = new int[size * 2];

		for (int i = 0; i < table.length; i++) {
			// -1 marks an empty bucket and also ends every chain.
			table[i] = -1;
		}
	}

	/**
	 * 입력 key값으로 부터 hashing 값을 생성합니다.
	 * 
	 * @param key
	 *            키 값 문자열
	 * @param off
	 *            오프셋
	 * @param len
	 *            크기
	 * @param length
	 *            전체 테이블 크기
	 * @return 해시 코드
	 */
	private static int indexFor(byte[] key, int off, int len, int length) {
		// The hash starts from a fixed seed and folds each byte in twice. ch is a sign-extended
		// byte, so (ch & 0xff00) >>> 8 is 0xff for negative bytes and 0 otherwise.
		int h = 0x11b049;

		for (int i = off; i < (off + len); i++) {

			int ch = key[i];

			h ^= (h << 5) + ((ch & 0xff00) >>> 8) + (h >> 2);
			h ^= (h << 5) + (ch & 0xff) + (h >> 2);
		}

		// The sign bit is masked so the remainder is never negative. Because the modulus is length
		// - 1, the index lies in 0..length-2. For example, a 1024-slot table yields 0..1022.
		return ((h & 0x7fffffff) % (length - 1));
	}

	/**
	 * Map의 크기를 동적으로 증가하여(Resizing) Map 내부 구조를 재구성합니다.
	 * 
	 * @throws CoreException
	 */
	private void resize() throws CoreException {

		int tableSize = table.length;
		if (tableSize == MAXIMUM_CAPACITY) {
			throw new CoreException("해시 테이블의 크기가 한계를 넘어섰습니다.");
		}

		// next and its parallel arrays grow by a factor of 1.2, for example 1024 -> 1228 -> 1473
		// -> 1767 -> 2120.
		int capacity = (int) (next.length * 1.2);

		int[] newNext = new int[capacity];
		int[] newKeyPos = new int[capacity];
		int[] newValuePos = new int[capacity];
		int[] newKeyLength = new int[capacity];
		int[] newValueLength = new int[capacity];

		// Old table size is too small. Raise it by twice.
		if (tableSize * 2 <= capacity) {
			int newTableSize = tableSize * 2;
			if (newTableSize >= MAXIMUM_CAPACITY) {
				newTableSize = MAXIMUM_CAPACITY;
			}

			int[] newTable = new int[newTableSize];

			for (int i = 0; i < newTableSize; i++) {
				newTable[i] = -1;
			}

			// Every live link is rehashed into the new table. Links keep their numbers, so
			// positions in keys and values stay valid without copying those buffers.
			for (int i = 0; i < tableSize; i++) {
				for (int link = table[i]; link >= 0;) {

					int n = next[link];
					int kPos = keyPos[link];
					int vPos = valuePos[link];
					int kLen = keyLength[link];
					int vLen = valueLength[link];

					// Removed links carry keyPos -1 and are not placed in the new table.
					if (kPos >= 0) {
						int index = indexFor(keys, kPos, kLen, newTableSize);

						newNext[link] = newTable[index];

						newKeyPos[link] = kPos;
						newValuePos[link] = vPos;
						newKeyLength[link] = kLen;
						newValueLength[link] = vLen;

						newTable[index] = link;
					}

					link = n;
				}
			}

			table = newTable;

		}
		// If the old table size is enough, just copy the table.
		else {
			// The table size is unchanged, so bucket heads and chains remain correct as they are.
			// Only the link arrays are copied.
			System.arraycopy(next, 0, newNext, 0, used);
			System.arraycopy(keyPos, 0, newKeyPos, 0, used);
			System.arraycopy(valuePos, 0, newValuePos, 0, used);
			System.arraycopy(keyLength, 0, newKeyLength, 0, used);
			System.arraycopy(valueLength, 0, newValueLength, 0, used);
		}

		next = newNext;
		keyPos = newKeyPos;
		valuePos = newValuePos;
		keyLength = newKeyLength;
		valueLength = newValueLength;

	}

	/**
	 * Key 버퍼의 사이즈가 부족할 경우 동적으로 크기를 조정합니다.
	 */
	private void resizeKey() {
		// 현재 키 배열의 1.2 배 크기로 키 배열 크기를 갱신 후 기존 요소를 복제합니다.
		byte[] newKeys = new byte[(int) (keys.length * 1.2)];
		System.arraycopy(keys, 0, newKeys, 0, keysUsed);
		keys = newKeys;
	}

	/**
	 * Value 버퍼의 사이즈가 부족할 경우 동적으로 크기를 조정합니다.
	 */
	private void resizeValue() {
		// 현재 값 배열의 1.2 배 크기로 값 배열 크기를 갱신 후 기존 요소를 복제합니다.
		int[] newValues = new int[(int) (values.length * 1.2)];
		System.arraycopy(values, 0, newValues, 0, valuesUsed);
		values = newValues;
	}

	/**
	 * 현재 Map Key 버퍼에 저장된 값과 동일한지 여부를 검사합니다.
	 * 
	 * @param index
	 *            검색하고자 하는 Key 버퍼 인덱스
	 * @param key
	 *            동일한지 일치 여부를 검사하고자 하는 값
	 * @param off
	 *            오프셋
	 * @param len
	 *            문자열 크기
	 * @return 현재 입력한 값과 Key 버퍼의 값이 동일할 경우에는 true, 다를 경우에는 false 를 반환
	 */
	private boolean equal(int index, byte[] key, int off, int len) {
		int pos = keyPos[index];
		int keyLen = keyLength[index];

		// Removed links store length -1, so they never match a real key.
		if (len != keyLen) {
			return false;
		}

		for (int i = 0; i < len; i++) {
			if (key[off + i] != keys[pos + i]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Get the record count of the map.
	 * 
	 * @return 레코드 개수 (size)
	 */
	public int getCount() {
		// used counts every link ever allocated. Removed entries are not subtracted.
		return used;
	}

	/**
	 * 테이블이 keyName에 대한 정보를 가지고 있는지 조사합니다.
	 * 
	 * @param key
	 *            key 문자열
	 * @param kOff
	 *            key 문자열의 오프셋
	 * @param kLen
	 *            문자열 Key의 길이
	 * @return true if this map contains the given key, false otherwise.
	 */
	public boolean containsKey(byte[] key, int kOff, int kLen) {

		lock.lock();

		try {
			int i = indexFor(key, kOff, kLen, table.length);
			int link = table[i];

			while (link >= 0) {
				if (equal(link, key, kOff, kLen)) {
					break;
				} else {
					link = next[link];
				}
			}

			if (link < 0) {
				return false;
			}

			return true;

		} finally {
			lock.unlock();
		}
	}

	/**
	 * put the key / value into Map
	 * 
	 * @param key
	 *            (table) name
	 * @param kOff
	 *            key offset
	 * @param kLen
	 *            key length
	 * @param value
	 *            values (int array)
	 * @param vOff
	 *            value (array) offset
	 * @param vLen
	 *            value (array) length
	 * @return if succeeded with put operation, return true.
	 * @throws CoreException
	 */
	public boolean put(byte[] key, int kOff, int kLen, int[] value, int vOff,
			int vLen) throws CoreException {

		lock.lock();

		try {
			int i = indexFor(key, kOff, kLen, table.length);

			int link = table[i];

			while (link >= 0) {
				if (equal(link, key, kOff, kLen)) {
					break;
				} else {
					link = next[link];
				}
			}

			if (link >= 0) {
				return false;
			}

			// Duplicate keys are rejected before any growth or insertion.
			if (used >= next.length) {
				resize();
				// The retry happens while the lock is still held. ReentrantLock allows this
				// re-entry, and the retry re-hashes against the possibly larger table.
				return put(key, kOff, kLen, value, vOff, vLen);
			}

			// Links are handed out in order and never reused. next, keyPos and the other parallel
			// arrays are all indexed by link number.
			link = used++;
			// The new link is pushed onto the head of bucket i's chain. table[i] is updated only
			// after the key and value are stored.
			next[link] = table[i];

			if (keysUsed + kLen >= keys.length) {
				resizeKey();
			}
			// Key bytes are appended to the shared keys buffer. The link records only their offset
			// and length.
			System.arraycopy(key, kOff, keys, keysUsed, kLen);

			keyPos[link] = keysUsed;
			keyLength[link] = kLen;
			keysUsed += kLen;

			if (valuesUsed + vLen >= values.length) {
				resizeValue();
			}
			System.arraycopy(value, vOff, values, valuesUsed, vLen);
			valuePos[link] = valuesUsed;
			valueLength[link] = vLen;
			valuesUsed += vLen;

			table[i] = link;

		} finally {
			lock.unlock();
		}

		return true;
	}

	/**
	 * Get the values from map
	 * 
	 * @param key
	 *            (table) name
	 * @param off
	 *            key offset
	 * @param len
	 *            key length
	 * @return values(int array). if there is no key, return null;
	 */
	public int[] get(byte[] key, int off, int len) {
		lock.lock();

		try {
			int i = indexFor(key, off, len, table.length);
			int link = table[i];

			while (link >= 0) {
				if (equal(link, key, off, len)) {
					break;
				} else {
					link = next[link];
				}
			}

			if (link < 0) {
				return null;
			}

			int vPos = valuePos[link];
			int vLen = valueLength[link];

			// The caller receives a fresh copy, so changing it does not affect the stored values.
			int[] result = new int[vLen];

			System.arraycopy(values, vPos, result, 0, vLen);

			return result;

		} finally {
			lock.unlock();
		}
	}

	/**
	 * Remove the key&value from map.
	 * 
	 * @param key
	 *            (table) name
	 * @param off
	 *            key offset
	 * @param len
	 *            key length
	 * @return true - if Map had key for removing, false - otherwise.
	 */
	public boolean remove(byte[] key, int off, int len) {
		lock.lock();

		try {
			int i = indexFor(key, off, len, table.length);
			int link = table[i];
			int prevLink = -1;

			while (link >= 0) {
				if (equal(link, key, off, len)) {
					break;
				} else {
					prevLink = link;
					link = next[link];
				}
			}

			if (link < 0) {
				return false;
			}

			// Removal only marks the link's slots with -1. The key and value bytes stay in their
			// buffers, and the link number is not reused.
			keyPos[link] = -1;
			valuePos[link] = -1;
			keyLength[link] = -1;
			valueLength[link] = -1;

			// The entry is unlinked by pointing its predecessor past it.
			if (prevLink != -1) {
				next[prevLink] = next[link];
			}

		} finally {
			lock.unlock();
		}
		return true;
	}

	/**
	 * Clear AlphaNetworkMap.
	 */
	public void clear() {
		lock.lock();

		try {
			// Every array is reallocated at the constructor's size, which drops any growth from
			// earlier resizes.
			init(this.initSize);

		} finally {
			lock.unlock();
		}
	}
}
