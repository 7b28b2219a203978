/*
 * Groups a byte array reference with an offset and a length so that a slice can be passed around
 * or reassigned as one object.
 */
package com.list.ontobase.core.util.vector;

public class ByteVector {


	public byte[] array;
	public int off;
	public int len;

	public ByteVector(){
		this.array = new byte[0];
		this.off = 0;
		this.len = 0;
	}

	public ByteVector(byte[] array, int off, int len){
		set(array, off, len);
	}

	public void set(byte[] array, int off, int len){
		this.array = array;
		this.off = off;
		this.len = len;
	}

}
