/*
 * Operations on a slice of a char array, given as array, offset and length, that mirror String
 * methods without building Strings. The search methods return absolute positions in the array, not
 * positions relative to the offset. split relies on this when it feeds indexOf results back as new
 * offsets. Nothing is checked beyond what array access itself throws.
 */
package com.list.ontobase.core.util.array;

import java.util.ArrayList;
import java.util.List;

/** 文字列単位ではなく, char[]引数の場合は\0文字(NULL)でのループ処理をせず, offset, maxlenをそのまま使用する*/
public class CharArrayUtil {

	/** 保持している文字列を全て大文字に変換 */
	public static final char[] toUpperCase(char[] chars, int off, int len) {
		// Changes the array in place and returns the same array reference that was passed in.
		for (int i = off; i < off + len; i++) {
			chars[i] = Character.toUpperCase(chars[i]);
		}
		return chars;
	}

	/** 保持している文字列を全て小文字に変換 */
	public static final char[] toLowerCase(char[] chars, int off, int len) {
		for (int i = off; i < off + len; i++) {
			chars[i] = Character.toLowerCase(chars[i]);
		}
		return chars;
	}

	/** 前後の空文字列を削除 */
	public static final char[] trim(char[] chars, int off, int len) {
		int length = off + len;
		int offset = off;
		// Any char at or below the space character, including control characters, counts as blank.
		// Example: "  ab " with off 0 and len 5 ends with offset 2 and length 4, so "ab" is
		// copied.
		while ((offset < length) && (chars[offset] <= ' ')) {
			offset++;
		}
		while ((offset < length) && (chars[length - 1] <= ' ')) {
			length--;
		}

		// A new array is returned even when nothing is trimmed.
		char[] newChars = new char[length - offset];
		if (length > offset) {
			System.arraycopy(chars, offset, newChars, 0, length - offset);
			return newChars;
		} else {
			return new char[0];
		}
	}

	/** 最初の一致(前から)するindexを返す */
	public static int indexOf(char[] chars, int off, int len, char find) {
		// The returned index is absolute: searching for 'c' in "abc" with off 1 gives 2, not 1.
		for (int i = off; i < off + len; i++) {
			if (chars[i] == find)
				return i;
		}
		return -1;
	}

	/** 最初の一致(後ろから)するindexを返す */
	public static int lastIndexOf(char[] chars, int off, int len, char find) {
		for (int i = off + len - 1; i >= off; i--) {
			if (chars[i] == find)
				return i;
		}
		return -1;
	}

	/** 大小比較 */
	public static int compareTo(char[] one, int oOff, int oLen, char[] another, int aOff, int aLen) {
		int k = oOff;
		int n = Math.min(oLen, aLen);
		// When the offsets are equal, one index serves both arrays; otherwise the two positions
		// advance separately. Either way the result is the difference of the first differing
		// chars, or else the difference of the lengths. So "abc" against "abd" gives -1, and "ab"
		// against "abc" also gives -1.
		if (oOff == aOff) {
			int lim = n + oOff;
			while (k < lim) {
				char c1 = one[k];
				char c2 = another[k];
				if (c1 != c2)
					return c1 - c2;
				k++;
			}
		} else {
			char c1;
			char c2;
			while (n-- != 0) {
				c1 = one[oOff++];
				c2 = another[aOff++];
				if (c1 != c2)
					return c1 - c2;
			}
		}
		return oLen - aLen;
	}

	/** 等しいか否かの比較 */
	public static final boolean equals(char[] one, int oOff, int oLen, char[] another, int aOff, int aLen) {
		if (oLen != aLen)
			return false;

		for (int i = oOff; i < oOff + oLen; i++) {
			// aOff advances in step with i, so the two slices are compared position by position.
			if (one[i] != another[aOff++])
				return false;
		}
		return true;
	}

	/**
	 * 指定した文字で分割(空の要素は含まない)<br>delim:'/'の場合<br><br> input:abc/abz/a/zzab<br> output:{{abc},{abz},{a},{zzab}}
	 */
	public static char[][] split(char[] chars, int off, int len, char delim) {
		List<char[]> sList = new ArrayList<char[]>();

		int newOff = off;
		int find = 0;
		// The remaining length is recomputed from the absolute end off+len on each pass. Trace for
		// "/a//b/" with delim '/': matches at 0, 2, 3 and 5 give the pieces "a" and "b", and the
		// empty gaps are skipped.
		while ((find = CharArrayUtil.indexOf(chars, newOff, len + off - newOff, delim)) >= 0) {
			if ((find - newOff) > 0) {
				char[] split = new char[find - newOff];
				System.arraycopy(chars, newOff, split, 0, find - newOff);
				sList.add(split);
			}
			newOff = find + 1;
		}
		// Keeps any text after the last delimiter.
		if ((len + off - newOff) > 0) {
			char[] split = new char[len + off - newOff];
			System.arraycopy(chars, newOff, split, 0, (len + off - newOff));
			sList.add(split);
		}

		return sList.toArray(new char[sList.size()][]);
	}

	/** 文字列結合用のメソッド */
	public static char[] concat(char[] one, int oOff, int oLen, char[] another, int aOff, int aLen) {
		char[] merge = new char[oLen + aLen];
		System.arraycopy(one, oOff, merge, 0, oLen);
		System.arraycopy(another, aOff, merge, oLen, aLen);
		return merge;
	}

	/** 指定されたtoffsetから一致するか否かを判別 */
	public static boolean startsWith(char[] one, int oOff, int oLen, char[] another, int aOff, int aLen, int toffset) {
		int to = oOff + toffset;
		// toffset is relative to oOff. The check rejects a negative start and any start where
		// another would run past oLen: with oLen 5 and aLen 2, toffset 3 is allowed but 4 is not.
		if (toffset < 0 || toffset > oLen - aLen) {
			return false;
		}
		while (--aLen >= 0) {
			if (one[to++] != another[aOff++]) {
				return false;
			}
		}
		return true;
	}

}
