/*
 * Splits strings into trimmed tokens and parses numbers with fallbacks, including products of
 * "*"-separated factors.
 */
package com.list.ontobase.framework.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class StringUtil {
	
	public static List<String> blankTokenizer(String src) {
		return delimiteTokenizer(src, " ");
	}
	
	public static List<String> delimiteTokenizer(String src, String delimiter) {
		List<String> list = new ArrayList<String>();
		if(src == null ) return list;
		
		// StringTokenizer treats each character of delimiter as a separator and drops empty
		// tokens, so "a,,b" split on "," yields [a, b].
		StringTokenizer st = new StringTokenizer(src, delimiter);
		while(st.hasMoreTokens()) {
			list.add(st.nextToken().trim());
		}
		
		return list;
	}
	
	public static String subString(String src, String delimiter) {
		if(src == null || delimiter == null) {
			throw new IllegalArgumentException("올바르지 않은 데이터가 인자값으로 들어왔습니다.");
		}
		
		// Returns the text before the first delimiter; when it is absent, indexOf gives -1 and
		// substring throws StringIndexOutOfBoundsException.
		return src.substring(0, src.indexOf(delimiter));
	}
	
	public static int parseInt(String src, int defalultValue) {
		int result = 0;
		try {
			// Null, blank or untrimmed text all throw NumberFormatException here and fall back to
			// the default.
			result = Integer.parseInt(src);
		}catch(NumberFormatException e) {
			result = defalultValue;
		}
		return result;
	}
	
	/**
	 * Unparsable factors count as 1, so "2*x*3" gives 6, and null or empty input gives 1; the
	 * product overflows by wrapping.
	 */
	public static int multipleInt(String src, int defalutValue) {
		int result = 1;
		try {
			List<String> list = delimiteTokenizer(src, "*");
			for(int idx = 0; idx < list.size(); idx++) {
				result *= parseInt(list.get(idx), 1);
			}
			
		}catch(Exception e) {
			result = defalutValue;
		}
		return result;
	}
	
	public static long parseLong(String src, long defalultValue) {
		long result = 0;
		try {
			result = Long.parseLong(src);
		}catch(NumberFormatException e) {
			result = defalultValue;
		}
		return result;
	}
	
	/**
	 * Same rules as multipleInt, in long arithmetic.
	 */
	public static long multipleLong(String src, long defalutValue) {
		long result = 1;
		try {
			List<String> list = delimiteTokenizer(src, "*");
			for(int idx = 0; idx < list.size(); idx++) {
				result *= parseLong(list.get(idx), 1);
			}
			
		}catch(Exception e) {
			result = defalutValue;
		}
		return result;
	}
}
