/*
 * Bundles a char array with an offset and length; the no-argument constructor leaves off and len
 * at zero.
 */
package com.list.ontobase.core.util.vector;

/** 配列操作を3つの値で行うためのVector */
public class CharVector {


	public char[] array;
	public int off;
	public int len;
	
	public CharVector(){
		this.array = new char[0];
	}
	
	public CharVector(char[] array, int off, int len){
		set(array, off, len);
	}
	
	public void set(char[] array, int off, int len){
		this.array = array;
		this.off = off;
		this.len = len;
	}

}
