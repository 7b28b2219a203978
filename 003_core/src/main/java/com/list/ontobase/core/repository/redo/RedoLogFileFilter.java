package com.list.ontobase.core.repository.redo;

import java.io.File;
import java.io.FileFilter;

/**
 * ファイル名による{@link File#listFiles(FileFilter)}
 * のフィルタです。
 */

public class RedoLogFileFilter implements FileFilter {

	/** ファイル名接頭辞 */
	private String prefix;

	/**
	 * ファイル名接頭辞をもとに{@link RedoLogFileFilter}インスタンスを構築します。
	 * @param prefix ファイル名接頭辞
	 */
	public RedoLogFileFilter(String prefix) {
		this.prefix = prefix;
	}

	/* (非 Javadoc)
	 * ファイル名をチェックします。
	 * @see File#listFiles(FileFilter)
	 */
	public boolean accept(File pathname) {
		String filename = pathname.getName();
		// Only the prefix is tested, so with prefix "log." a file named "log.x" is accepted as
		// well; callers check the date part after this.
		if (filename.startsWith(prefix)) {
			return true;
		}
		return false;
	}
}
