package com.list.ontobase.framework.service;

/**
 * Makes an instance of a class named at run time, such as the handler a request names.
 */
public class ReflectionFactory {

	/**
	 * @return a new instance made with the public no-arg constructor, or null when the class
	 *         can't be loaded or made
	 */
	public static Object getInstance(String className) {
		try {
			// getDeclaredConstructor finds a non-public constructor too, but newInstance then
			// throws, so the result is null.
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			return null;
		} catch (LinkageError e) {
			return null;
		}
	}
}
