/*
 * Bundles an int array with an offset and length; the no-argument constructor leaves off and len
 * at zero.
 */
package com.list.ontobase.core.util.vector;

/** 配列操作を3つの値で行うためのVector */
public class IntVector {


	public int[] array;
	public int off;
	public int len;
	
	public IntVector(){
		this.array = new int[0];
	}
	
	public IntVector(int[] array, int off, int len){
		set(array, off, len);
	}
	
	public void set(int[] array, int off, int len){
		this.array = array;
		this.off = off;
		this.len = len;
	}

}
