/*
 * Looks up framework messages by integer key through the system resource bundle and wraps them
 * with context text. Every overload funnels into getMsg(int), which turns the key into its decimal
 * string, so key 42 is looked up as "42".
 */
package com.list.ontobase.framework.util;

import com.list.ontobase.common.resource.SystemResourceBundle;

public class ResourceBundleUtil {
	
	public static String getMsg(int key) {
		return SystemResourceBundle.getInstance().getFrameInstance()
                .getMessage(String.valueOf(key));
	}
	
	/**
	 * With ip "host" and port 8080 the result is "<host:8080> " followed by the looked-up message.
	 */
	public static String getMsg(String ip, int port, int key) {
		StringBuffer sb = new StringBuffer();
		sb.append("<");
		sb.append(ip);
		sb.append(":");
		sb.append(port);
		sb.append(">");
		sb.append(" ");
		sb.append(getMsg(key));
		return sb.toString();
	}
	
	public static String getMsg(String title, String subTitle, int key) {
		StringBuffer sb = new StringBuffer();
		sb.append("<");
		sb.append(title);
		sb.append(":");
		sb.append(subTitle);
		sb.append(">");
		sb.append(" ");
		sb.append(getMsg(key));
		return sb.toString();
	}
	
	public static String getMsg(String title, int key) {
		StringBuffer sb = new StringBuffer();
		sb.append("<");
		sb.append(title);
		sb.append(">");
		sb.append(" ");
		sb.append(getMsg(key));
		return sb.toString();
	}
	
	public static String getMsgPre(String msg, String delimiter, int key) {
		StringBuffer sb = new StringBuffer();
		sb.append(msg);
		// A null delimiter falls back to a single space, so "done" plus the message becomes "done
		// message".
		sb.append(delimiter==null?" ":delimiter);
		sb.append(getMsg(key));
		return sb.toString();
	}
	
	/**
	 * Mirrors getMsgPre: the message comes first, then the delimiter (a space when null), then
	 * msg.
	 */
	public static String getMsgPost(int key, String delimiter, String msg) {
		StringBuffer sb = new StringBuffer();
		sb.append(getMsg(key));
		sb.append(delimiter==null? " ":delimiter);
		sb.append(msg);
		return sb.toString();
	}
}
