/*
 * Removes line-feed and carriage-return characters from a string, recording their positions in a
 * header, and later puts them back, so a value can travel as a single line. The encoded form
 * starts with the remaining text length. A type and position pair follows for each removed
 * character, with each field ended by ";". The remaining text comes last.
 */
package com.list.ontobase.msg.message.query;

/**
 * Java標準ストリームで情報伝送を行う際に，情報伝送の終端文字（\nおよび\rは改行文になってしまうため，これらの
 * 文字に対するエンコーディング及びそのデコーディングを行う． 
 * 
 *
 */
public class SpecialCharacter {

	/** 区切り文字 */
	public static final String DELIM = ";";
	
	/**
	 * 特殊文字1(\n)
	 */
	public static final char SC_1 = '\n';
	/**
	 * 特殊文字2(\r)
	 */
	public static final char SC_2 = '\r';
	
	/** 特殊文字1に対する示す文字列型 */
	public static final String SC_1_TYPE = "1";
	/** 特殊文字2に対する示す文字列型 */
	public static final String SC_2_TYPE = "2";
	
	/**
	 * 文字列に含まれる特殊文字をエンコードする．
	 * 
	 * @param text エンコードの文字列
	 * @return エンコード済み文字列（エンコード対象の特殊文字が含まれていない場合は，null）
	 */
	public static String encoding(String text){
		if(text.indexOf('\n') < 0&&
				text.indexOf('\r') < 0){
			return null;
		}
		StringBuffer sb = new StringBuffer();
		StringBuffer pre = new StringBuffer();
		for(int i=0; i < text.length(); i++){
			char ch = text.charAt(i);
			if(ch == SC_1){
				pre.append(new StringBuilder(SC_1_TYPE + DELIM));
				pre.append(String.valueOf(i)+DELIM);
			} else if(ch == SC_2){
				pre.append(new StringBuilder(SC_2_TYPE + DELIM));
				pre.append(String.valueOf(i)+DELIM);
			} else {
				sb.append(ch);
			}
		}
		// The length prefix lets decoding find where the header ends even when the remaining text
		// itself contains ";". Example: "a\nb" encodes to "2;1;1;ab".
		pre.insert(0, new StringBuilder(String.valueOf(sb.toString().length())+DELIM));
		sb.insert(0, pre);
		return sb.toString();
	}
	
	/**
	 * 文字列に含まれる特殊文字のデコードを行う．
	 * {@link #encoding(String)}メソッドによって特殊文字が含まれていると判断された場合のみ，デコードを行う．
	 * 
	 * @param text デコード対象の文字列
	 * @return デコード済みの文字列
	 * @see {@link #encoding(String)}メソッド
	 */
	public static String decoding(String text){
		int index = text.indexOf(DELIM);
		int srcSize = Integer.parseInt(text.substring(0, index));
		
		// The header length is the total length minus the text length, so for "2;1;1;ab" the
		// header is 6 characters and src is "ab".
		int headerSize = text.length() - srcSize;
		String src = text.substring(headerSize);
		
		String typeStr, indexStr;
		int start = index+1;
		StringBuffer sb = new StringBuffer(src);
		for(int i=start;i < headerSize;i++){
			String ch = String.valueOf(text.charAt(i));
			if(ch.equals(DELIM)){
				typeStr = text.substring(start, i);
				start = i+1;
				for(int j=i+1; j < headerSize;j++){
					i++;
					ch = String.valueOf(text.charAt(j));
					if(ch.equals(DELIM)){
						indexStr = text.substring(start, j);
						start = j+1;
						
						int index_ = Integer.parseInt(indexStr);
						if(typeStr.equals(SC_1_TYPE)){
							// Positions refer to the original text and arrive in ascending order,
							// so inserting them one by one rebuilds the original; "ab" with the
							// pair 1,1 becomes "a\nb".
							sb.insert(index_, SC_1);
						} else if(typeStr.equals(SC_2_TYPE)){
							sb.insert(index_, SC_2);
						}
						break;
					}
				}
			}
		}
		return sb.toString();
	}
}
