package com.list.ontobase.common.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class ResourceBundleFactory {

	/**
	 * Reads the properties as ISO-8859-1, as OntoResource expects when it decodes each value as UTF-8.
	 */
	private static final ResourceBundle.Control LATIN1 = new ResourceBundle.Control() {
		public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
				throws IllegalAccessException, InstantiationException, IOException {
			// Only the properties format is served. Null for the class format lets lookup go on to
			// the properties file.
			if (!"java.properties".equals(format)) return null;
			InputStream in = loader.getResourceAsStream(toResourceName(toBundleName(baseName, locale), "properties"));
			if (in == null) return null;
			try {
				// ISO-8859-1 maps every byte to one char, so UTF-8 bytes pass through unchanged
				// for the later decoding.
				return new PropertyResourceBundle(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
			} finally {
				in.close();
			}
		}
	};

	/**
	 * The classpath bundle of that base name and language, or null when there is none.
	 */
	public static ResourceBundle create(String baseName, String language) {
		try {
			// Falls back through the default locale to the base bundle. A miss on all of them ends
			// up as null.
			return ResourceBundle.getBundle(baseName, new Locale(language), ResourceBundleFactory.class.getClassLoader(), LATIN1);
		} catch (MissingResourceException e) {
			return null;
		}
	}
}
