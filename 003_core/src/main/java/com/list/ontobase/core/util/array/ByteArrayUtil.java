/*
 * Static helpers that encode primitives, char arrays and strings into byte arrays in big-endian
 * order, with the most significant byte at the lowest index, and decode them back. Each read/write
 * pair works in place at a caller-supplied offset. The xToByte variants allocate a new array of
 * exactly the value's width: 1, 2, 4 or 8 bytes, or two bytes per char. No bounds checks are made,
 * so the caller must ensure that off plus the width fits in the array; otherwise array access
 * throws ArrayIndexOutOfBoundsException.
 */
package com.list.ontobase.core.util.array;

public class ByteArrayUtil {

	public static boolean readBoolean(byte[] bytes, int off) {
		// Only the byte 1 reads as true; any other value, such as 2 or -1, reads as false. The
		// write methods only ever store 0 or 1.
		if (bytes[off] == 1)
			return true;
		else
			return false;
	}

	public static void writeBoolean(byte[] bytes, int off, boolean value) {
		if (value == true)
			bytes[off] = 1;
		else
			bytes[off] = 0;
	}

	public static byte[] booleanToByte(boolean value) {
		byte[] bytes = new byte[1];
		if (value == true)
			bytes[0] = 1;
		else
			bytes[0] = 0;
		return bytes;
	}

	public static int readShort(byte[] bytes, int off) {
		// The short cast applies to the shifted high byte, which sign-extends it, so the result is
		// a signed 16-bit value: bytes 0xFF,0xFE give (short)0xFF00 = -256, then OR 0xFE gives -2.
		return (short) ((bytes[off + 0] & 0xFF) << 8) | (bytes[off + 1] & 0xFF) << 0;
	}

	public static void writeShort(byte[] bytes, int off, int value) {
		// Only the low 16 bits of value are kept: 70000 (0x11170) writes 0x11,0x70 and reads back
		// as 4464.
		bytes[off + 0] = (byte) ((value & 0xFF00) >>> 8);
		bytes[off + 1] = (byte) ((value & 0x00FF) >>> 0);
	}

	public static byte[] shortToByte(int value) {
		byte[] bytes = new byte[2];
		bytes[0] = (byte) ((value & 0xFF00) >>> 8);
		bytes[1] = (byte) ((value & 0x00FF) >>> 0);
		return bytes;
	}

	public static int readInt(byte[] bytes, int off) {
		// Each byte is masked with 0xFF before shifting, so a negative byte does not sign-extend
		// ones into the higher bits.
		return (bytes[off + 3] & 0xFF) << 0 | (bytes[off + 2] & 0xFF) << 8 | (bytes[off + 1] & 0xFF) << 16 | (bytes[off + 0] & 0xFF) << 24;
	}

	public static void writeInt(byte[] bytes, int off, int value) {
		bytes[off + 0] = (byte) ((value & 0xFF000000) >>> 24);
		bytes[off + 1] = (byte) ((value & 0x00FF0000) >>> 16);
		bytes[off + 2] = (byte) ((value & 0x0000FF00) >>> 8);
		bytes[off + 3] = (byte) ((value & 0x000000FF) >>> 0);
	}

	public static byte[] intToByte(int value) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) ((value & 0xFF000000) >>> 24);
		bytes[1] = (byte) ((value & 0x00FF0000) >>> 16);
		bytes[2] = (byte) ((value & 0x0000FF00) >>> 8);
		bytes[3] = (byte) ((value & 0x000000FF) >>> 0);
		return bytes;
	}

	public static long readLong(byte[] bytes, int off) {
		// Each byte is cast to long before shifting, because an int shift uses only the low five
		// bits of the distance; an int shifted by 56 would actually move by 24.
		return ((long) (bytes[off + 0] & 0xFF) << 56) | ((long) (bytes[off + 1] & 0xFF) << 48) | ((long) (bytes[off + 2] & 0xFF) << 40) | ((long) (bytes[off + 3] & 0xFF) << 32)
				| ((long) (bytes[off + 4] & 0xFF) << 24) | ((long) (bytes[off + 5] & 0xFF) << 16) | ((long) (bytes[off + 6] & 0xFF) << 8) | ((long) (bytes[off + 7] & 0xFF) << 0);
	}

	public static void writeLong(byte[] bytes, int off, long value) {
		bytes[off + 0] = (byte) ((value & 0xFF00000000000000L) >>> 56);
		bytes[off + 1] = (byte) ((value & 0x00FF000000000000L) >>> 48);
		bytes[off + 2] = (byte) ((value & 0x0000FF0000000000L) >>> 40);
		bytes[off + 3] = (byte) ((value & 0x000000FF00000000L) >>> 32);
		bytes[off + 4] = (byte) ((value & 0x00000000FF000000L) >>> 24);
		bytes[off + 5] = (byte) ((value & 0x0000000000FF0000L) >>> 16);
		bytes[off + 6] = (byte) ((value & 0x000000000000FF00L) >>> 8);
		bytes[off + 7] = (byte) ((value & 0x00000000000000FFL) >>> 0);
	}

	public static byte[] longToByte(long value) {
		byte[] bytes = new byte[8];
		bytes[0] = (byte) ((value & 0xFF00000000000000L) >>> 56);
		bytes[1] = (byte) ((value & 0x00FF000000000000L) >>> 48);
		bytes[2] = (byte) ((value & 0x0000FF0000000000L) >>> 40);
		bytes[3] = (byte) ((value & 0x000000FF00000000L) >>> 32);
		bytes[4] = (byte) ((value & 0x00000000FF000000L) >>> 24);
		bytes[5] = (byte) ((value & 0x0000000000FF0000L) >>> 16);
		bytes[6] = (byte) ((value & 0x000000000000FF00L) >>> 8);
		bytes[7] = (byte) ((value & 0x00000000000000FFL) >>> 0);
		return bytes;
	}

	/**
	 * len counts bytes, and each two bytes form one char, high byte first, so an odd trailing byte
	 * is ignored: len 5 yields 2 chars.
	 */
	public static char[] readChar(byte[] bytes, int off, int len) {
		int length = len/2;
		char[] carray = new char[length];
		int pos = off;
		for (int i = 0; i < length; i++) {
			carray[i] = (char) (((bytes[pos++] & 0xFF) << 8) | (bytes[pos++] & 0xFF));
		}
		return carray;
	}

	/**
	 * Writes 2*cLen bytes starting at off, two bytes for each UTF-16 code unit.
	 */
	public static void writeChar(byte[] bytes, int off, char[] chars, int cOff, int cLen) {
		int limit = cOff + cLen;
		int pos = 0;
		for (int i = cOff; i < limit; i++) {
			bytes[off + pos++] = (byte) ((chars[i] & 0xFF00) >>> 8);
			bytes[off + pos++] = (byte) (chars[i] & 0xFF);
		}
	}

	public static byte[] charToByte(char[] chars, int off, int len) {
		byte[] b = new byte[len * 2];
		int limit = off + len;
		int pos = 0;
		for (int i = off; i < limit; i++) {
			b[pos++] = (byte) ((chars[i] & 0xFF00) >>> 8);
			b[pos++] = (byte) (chars[i] & 0xFF);
		}
		return b;
	}

	/**
	 * Strings are stored as raw UTF-16 code units rather than through a charset, so "ab" becomes
	 * 00 61 00 62, and len must be the byte count, here 4.
	 */
	public static String readString(byte[] bytes, int off, int len) {
		char[] chars = readChar(bytes, off, len);
		return new String(chars);
	}

	public static void writeString(byte[] bytes, int off, String str) {
		char[] chars = str.toCharArray();
		writeChar(bytes, off, chars, 0, chars.length);
	}

	public static byte[] stringToByte(String str) {
		char[] chars = str.toCharArray();
		return charToByte(chars, 0, chars.length);
	}

	/**
	 * Lengths are compared before any bytes. A null argument throws NullPointerException when its
	 * length is read.
	 */
	public static boolean equals(byte[] one, byte[] another) {
		int oLen = one.length;
		int aLen = another.length;
		if (oLen != aLen)
			return false;

		for (int i = 0; i < oLen; i++) {
			if (one[i] != another[i])
				return false;
		}
		return true;
	}

}
