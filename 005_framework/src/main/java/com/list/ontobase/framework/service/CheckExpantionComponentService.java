/*
 * Holds an eagerly created singleton whose one instance method prints each environment variable as
 * its name, a tab and its value, in the order the key iterator gives. The main method is a
 * standalone check: it lists the jar file names in a classpath string using a regular expression,
 * then prints how many it found.
 */
package com.list.ontobase.framework.service;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckExpantionComponentService {
	
	/**
	 * Created when the class loads and paired with a private constructor, so getInstace always
	 * returns this same object.
	 */
	private static CheckExpantionComponentService instance = new CheckExpantionComponentService();
	
	private CheckExpantionComponentService() {
		
	}
	
	public static CheckExpantionComponentService getInstace(){
		return instance;
	}
	
	public void checkExpantionComponent(){
		Map<String, String> data =System.getenv(); 
		
		Iterator<String> itr = data.keySet().iterator();
		while(itr.hasNext()){
			String key = itr.next();
			System.out.println(key+"\t"+data.get(key));
		}
		
	}
	public static void main(String[] args) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("CLASSPATH", "" +
				".;" +
				"..//lib/arq-2.8.8.jar;" +
				"..//lib/commons-collections-3.2.jar;" +
				"..//lib/commons-dbcp-1.2.2.jar;" +
				"..//lib/commons-pool-1.3.jar;" +
				"..//lib/derby.jar;" +
				"..//lib/derbyclient.jar;" +
				"..//lib/derbynet.jar;" +
				"..//lib/derbyrun.jar;" +
				"..//lib/icu4j-3.4.4.jar;" +
				"..//lib/iri-0.8.jar;" +
				"..//lib/jena-2.6.4.jar;" +
				"..//lib/log4j-1.2.14.jar;" +
				"..//lib/mail.jar;" +
				"..//lib/ojdbc14.jar;" +
				"..//lib/onto_client.jar;" +
				"..//lib/onto_common.jar;" +
				"..//lib/onto_core.jar;" +
				"..//lib/onto_database.jar;" +
				"..//lib/onto_framework.jar;" +
				"..//lib/onto_msg.jar;" +
				"..//lib/slf4j-api-1.5.8.jar;" +
				"..//lib/slf4j-log4j12-1.5.8.jar;" +
				"..//lib/stax-api-1.0.1.jar;" +
				"..//lib/link-common.jar;" +
				"..//lib/wstx-asl-3.2.9.jar;" +
				"..//lib/xercesImpl-2.7.1.jar" +
				"");
		String tmp= ".;" +
		"..//lib/arq-2.8.8.jar;" +
		"..//lib/commons-collections-3.2.jar;" +
		"..//lib/commons-dbcp-1.2.2.jar;" +
		"..//lib/commons-pool-1.3.jar;" +
		"..//lib/derby.jar;" +
		"..//lib/derbyclient.jar;" +
		"..//lib/derbynet.jar;" +
		"..//lib/derbyrun.jar;" +
		"..//lib/icu4j-3.4.4.jar;" +
		"..//lib/iri-0.8.jar;" +
		"..//lib/jena-2.6.4.jar;" +
		"..//lib/log4j-1.2.14.jar;" +
		"..//lib/mail.jar;" +
		"..//lib/ojdbc14.jar;" +
		"..//lib/onto_client.jar;" +
		"..//lib/onto_common.jar;" +
		"..//lib/onto_core.jar;" +
		"..//lib/onto_database.jar;" +
		"..//lib/onto_framework.jar;" +
		"..//lib/onto_msg.jar;" +
		"..//lib/slf4j-api-1.5.8.jar;" +
		"..//lib/slf4j-log4j12-1.5.8.jar;" +
		"..//lib/stax-api-1.0.1.jar;" +
		"..//lib/link-common.jar;" +
		"..//lib/wstx-asl-3.2.9.jar;" +
		"..//lib/xercesImpl-2.7.1.jar" +
		"";
		
		// The lookbehind starts each match just after "lib/", and the lazy .*? stops at the first
		// point preceded by "jar", so "..//lib/derby.jar;" yields "derby.jar"; the leading "."
		// entry has no "lib/" and gives no match.
		Pattern p = Pattern.compile("(?<=lib/).*?(?<=jar)");
		Matcher m = p.matcher(tmp);
		int cnt = 0;
		while(m.find()){
			System.out.println(m.group());
			cnt++;
		}
		// For the string above this prints 26, one per jar entry.
		System.out.println(cnt);
	}
}
