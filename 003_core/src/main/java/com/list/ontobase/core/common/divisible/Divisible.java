/*
 * Names the parts of a split file: part 0 is the plain name, and part n is name.n.
 */
package com.list.ontobase.core.common.divisible;

public class Divisible {

	public static final int DEFAULT_SIZE = 1024 * 1024 * 1024;

	public static String getName(String name, int seq) {
		if (seq == 0) {
			return name;
		}
		return new StringBuilder(String.valueOf(name)).append(".").append(seq).toString();
	}

}
