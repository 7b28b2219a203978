/*
 * Bundles a long array with an offset and length; the no-argument constructor leaves off and len
 * at zero.
 */
package com.list.ontobase.core.util.vector;

/** 配列操作を3つの値で行うためのVector */
public class LongVector {


	public long[] array;
	public int off;
	public int len;
	
	public LongVector(){
		this.array = new long[0];
	}
	
	public LongVector(long[] array, int off, int len){
		set(array, off, len);
	}
	
	public void set(long[] array, int off, int len){
		this.array = array;
		this.off = off;
		this.len = len;
	}

}
