/*
 * Wraps a ResourceBundle and looks up messages by key, returning null for a null key, a missing
 * bundle or an absent key.
 */
package com.list.ontobase.common.resource;

import java.io.UnsupportedEncodingException;
import java.util.ResourceBundle;

public class OntoResource {

	ResourceBundle rb = null;
	OntoResource(ResourceBundle r){
		rb = r;
	}
	
	public String getMessage(String key){
		
		if(key==null || rb==null) return null;
		else{
			String value = null;
			try {
				if(rb.containsKey(key)){
					value = "["+key+"]"; 
					// Re-encoding the text as Latin-1 bytes and decoding them as UTF-8 recovers
					// text from properties stored in UTF-8.
					value = new String( rb.getString(key).getBytes("8859_1"), "UTF-8");
				}else{
					 return null;
				}
			} catch (UnsupportedEncodingException e) {}
			return value;
		}
	}
}
