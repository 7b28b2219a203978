/*
 * Encodes and decodes booleans, shorts, ints, longs, chars and strings in byte arrays, most
 * significant byte first, at a caller-given offset. Each read method uses the same layout as its
 * write and xToByte counterparts, so writeInt followed by readInt at the same offset gives back
 * the value. Nothing checks bounds, so off plus the value's width must fit in the array, or an
 * ArrayIndexOutOfBoundsException is thrown. Strings take two bytes per char with no length prefix,
 * so the reader must already know the byte length.
 */
package com.list.ontobase.msg.util;

import java.nio.ByteBuffer;

public class ByteArrayUtil {

	/**
	 * boolean (0:false, 1:true)
	 * 
	 * @param b
	 * @param off
	 * @return
	 */
	public static boolean readBoolean(byte[] b, int off) {
		// Only a byte of exactly 1 reads as true; any other value, for example 2, reads as false.
		if (b[off] == 1) {
			return true;
		} else {
			return false;
		}
	}

	public static void writeBoolean(byte[] b, int off, boolean value) {
		if (value)
			b[off] = (byte) 1;
		else
			b[off] = (byte) 0;
	}

	public static byte[] shortToByte(boolean value) {
		byte[] b = new byte[1];
		if (value)
			b[0] = 1;
		else
			b[0] = 0;

		return b;
	}

	/**
	 * short
	 * 
	 * @param b
	 * @param off
	 * @return
	 */
	public static int readShort(byte[] b, int off) {
		// The cast applies to the shifted high byte, so the result is sign-extended: bytes
		// 0xFF,0xFE give (short)0xFF00 = -256, then OR 0xFE gives -2, while 0x01,0x02 give 258.
		return (short) ((b[off + 0] & 0xFF) << 8) | ((b[off + 1] & 0xFF) << 0);
	}

	public static void writeShort(byte[] b, int off, int value) {
		// Only the low 16 bits are kept, so 65536 is written as 0x00,0x00 and -2 as 0xFF,0xFE,
		// which readShort turns back into -2.
		b[off + 0] = (byte) ((value & 0xFF00) >>> 8);
		b[off + 1] = (byte) ((value & 0x00FF) >>> 0);
	}

	public static byte[] shortToByte(int value) {
		byte[] b = new byte[2];

		b[0] = (byte) ((value & 0xFF00) >>> 8);
		b[1] = (byte) ((value & 0x00FF) >>> 0);

		return b;
	}

	/**
	 * int 4 바이트
	 * 
	 * @param b
	 * @param off
	 * @return
	 */
	public static int readInt(byte[] b, int off) {
		// For example, 0x00,0x00,0x01,0x02 give 258, and a first byte of 0x80 or more sets bit 31,
		// which makes the int negative.
		return ((b[off + 3] & 0xFF) << 0) | ((b[off + 2] & 0xFF) << 8)
				| ((b[off + 1] & 0xFF) << 16) | ((b[off + 0] & 0xFF) << 24);
	}

	public static void writeInt(byte[] b, int off, int value) {
		b[off + 0] = (byte) ((value & 0xFF000000) >>> 24);
		b[off + 1] = (byte) ((value & 0x00FF0000) >>> 16);
		b[off + 2] = (byte) ((value & 0x0000FF00) >>> 8);
		b[off + 3] = (byte) ((value & 0x000000FF) >>> 0);
	}

	public static byte[] intToByte(int value) {
		byte[] b = new byte[4];

		b[0] = (byte) ((value & 0xFF000000) >>> 24);
		b[1] = (byte) ((value & 0x00FF0000) >>> 16);
		b[2] = (byte) ((value & 0x0000FF00) >>> 8);
		b[3] = (byte) ((value & 0x000000FF) >>> 0);

		return b;
	}

	/**
	 * long 8 바이트
	 * 
	 * @param b
	 * @param off
	 * @return
	 */
	public static long readLong(byte[] b, int off) {
		// Each byte is widened to long before the shift, because an int shift uses only the low
		// five bits of its count and would wrap the shifts of 32 and above.
		return (((long) ((long) (b[off + 0] & 0xFF)) << 56)
				| ((long) ((long) (b[off + 1] & 0xFF)) << 48)
				| ((long) ((long) (b[off + 2] & 0xFF)) << 40)
				| ((long) ((long) (b[off + 3] & 0xFF)) << 32)
				| ((long) ((long) (b[off + 4] & 0xFF)) << 24)
				| ((long) ((long) (b[off + 5] & 0xFF)) << 16)
				| ((long) ((long) (b[off + 6] & 0xFF)) << 8) | ((long) ((long) (b[off + 7] & 0xFF)) << 0));
	}

	public static void writeLong(byte[] b, int off, long value) {
		b[off + 0] = (byte) ((value & 0xFF00000000000000L) >>> 56);
		b[off + 1] = (byte) ((value & 0x00FF000000000000L) >>> 48);
		b[off + 2] = (byte) ((value & 0x0000FF0000000000L) >>> 40);
		b[off + 3] = (byte) ((value & 0x000000FF00000000L) >>> 32);
		b[off + 4] = (byte) ((value & 0x00000000FF000000L) >>> 24);
		b[off + 5] = (byte) ((value & 0x0000000000FF0000L) >>> 16);
		b[off + 6] = (byte) ((value & 0x000000000000FF00L) >>> 8);
		b[off + 7] = (byte) ((value & 0x00000000000000FFL) >>> 0);
	}

	public static byte[] longToByte(long value) {
		byte[] b = new byte[8];

		b[0] = (byte) ((value & 0xFF00000000000000L) >>> 56);
		b[1] = (byte) ((value & 0x00FF000000000000L) >>> 48);
		b[2] = (byte) ((value & 0x0000FF0000000000L) >>> 40);
		b[3] = (byte) ((value & 0x000000FF00000000L) >>> 32);
		b[4] = (byte) ((value & 0x00000000FF000000L) >>> 24);
		b[5] = (byte) ((value & 0x0000000000FF0000L) >>> 16);
		b[6] = (byte) ((value & 0x000000000000FF00L) >>> 8);
		b[7] = (byte) ((value & 0x00000000000000FFL) >>> 0);

		return b;
	}

	/**
	 * 
	 * char 2바이트
	 * 
	 * @param b
	 * @param off
	 * @return
	 */
	public static char[] readChar(byte[] b, int off, int len) {
		// len is a byte count, so an odd len drops its last byte: len 5 yields 2 chars from 4
		// bytes.
		int length = len / 2;
		char[] carray = new char[length];

		for (int i = off, j = 0; j < carray.length; j++) {
			// i advances twice for each char, and the first byte of each pair is the high half.
			carray[j] = (char) (((b[i++] & 0x00FF) << 8) | (b[i++] & 0x00FF));
		}

		return carray;
	}

	public static void writeChar(byte[] b, int off, char[] carray, int cOff, int cLen) {
		// j counts the bytes written, so output starts at off whatever cOff is, and cLen chars
		// fill 2*cLen bytes.
		int limit = cOff + cLen;

		for(int i=cOff, j=0; i<limit; i++) {
			b[off+j++] = (byte)((carray[i]&0xFF00)>>>8);
			b[off+j++] = (byte)(carray[i]&0xFF);
		}
	}

	public static byte[] charToByte(char[] carray, int off, int len) {
		// For example, "AB" becomes 00 41 00 42.
		byte[] b = new byte[len*2];
		int limit = off + len;
		int j=0;

		for(int i=off; i<limit; i++){
			b[j++] = (byte)((carray[i]&0xFF00)>>>8);
			b[j++] = (byte)(carray[i]&0xFF);
		}

		return b;
	}

	/**
	 * 
	 * String : 가변 길이
	 * 
	 * @param b
	 * @param off
	 * @return
	 */
	public static String readString(byte[] b, int off, int len) {
		char[] carray = readChar(b, off, len);
		
		return new String(carray); // 자동버림
	}

	public static void writeString(byte[] b, int off, String value) {
		char[] carray = value.toCharArray();
		// No length or terminator is written, so a caller must keep 2*value.length() to pass to
		// readString.
		writeChar(b, off, carray, 0, carray.length);
	}

	public static byte[] stringToByte(String str) {
		char[] carray = str.toCharArray();

		return charToByte(carray, 0, carray.length);
	}

	/**
	 * array 비교
	 */
	public static boolean equals(byte[] one, int oOff, int oLen,
			byte[] another, int aOff, int aLen) {
		// Lengths that differ are never equal, even if one range is a prefix of the other; two
		// zero lengths give true without reading either array.
		if(oLen != aLen) return false;
		
		int i=oOff;
		while(i<oOff+oLen){
			// aOff advances in step with i, so the two ranges are compared position by position.
			if(one[i]!=another[aOff++])
				return false;
			i++;
		}

		return true;
	}

	/**
	 * ByteBuffer -> byte[]
	 * 
	 * @param bufferSrc
	 * @param size : 버퍼 사이즈 = 변환될 byte[] 사이즈
	 * @return
	 */
	public static byte[] toByteArray(ByteBuffer bufferSrc, int size) {
		byte[] array = new byte[size];
		// get reads from the buffer's current position and moves it forward, and it throws
		// BufferUnderflowException if fewer than size bytes remain.
		bufferSrc.get(array, 0 , array.length);

		return array;
	}

}
