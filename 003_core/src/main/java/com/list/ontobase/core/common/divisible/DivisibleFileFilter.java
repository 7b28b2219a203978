/*
 * Accepts the parts of a split file as Divisible.getName names them: the plain path itself, or
 * that path followed by a dot and a positive integer.
 */
package com.list.ontobase.core.common.divisible;

import java.io.File;
import java.io.FileFilter;

public class DivisibleFileFilter implements FileFilter {

	private String name;

	public DivisibleFileFilter(String name) {
		this.name = name;
	}

	@Override
	public boolean accept(File pathname) {
		String path = pathname.getAbsolutePath();
		String namePath = new File(name).getAbsolutePath();
		int length = namePath.length();
		if (path.startsWith(namePath)) {
			if (path.length() == length) {
				return true;
			} else {
				String rest = path.substring(length);
				// The suffix must be a dot plus at least one character; e.g. name.3 is accepted,
				// while name.0, name. and name.x are not.
				if (rest.length() > 1 && rest.charAt(0) == '.') {
					try {
						int seq = Integer.parseInt(rest.substring(1));
						if (seq <= 0) {
							return false;
						} else {
							return true;
						}
					} catch (Exception e) {
						return false;
					}
				}
			}
		}

		return false;
	}

}
