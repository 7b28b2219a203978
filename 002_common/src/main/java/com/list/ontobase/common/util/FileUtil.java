package com.list.ontobase.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;

public class FileUtil {

	/**
	 * Deletes a file, or a folder with all it holds. True when the path is gone afterwards.
	 */
	public static boolean delete(File f) {
		// listFiles is null for a plain file or a missing path, which ends the recursion.
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) delete(child);
		}
		// The result of delete is ignored; the return value reports whether the path still exists.
		f.delete();
		return !f.exists();
	}

	public static boolean mkdirs(String path) {
		File dir = new File(path);
		dir.mkdirs();
		// True also when the folder already existed.
		return dir.isDirectory();
	}

	/**
	 * Deletes only the plain files directly inside dir; dir and its sub folders stay.
	 */
	public static void deleteFiles(File dir) {
		File[] children = dir.listFiles();
		if (children == null) return;
		for (File child : children) {
			if (child.isFile()) child.delete();
		}
	}

	/**
	 * Copies what srcDir holds, sub folders included, into destDir.
	 * A folder inside srcDir that is destDir itself is not copied into itself.
	 */
	public static void copyDir(File srcDir, File destDir) throws IOException {
		// Listed before destDir is made, so a destDir newly created inside srcDir is not in the
		// list.
		File[] children = srcDir.listFiles();
		if (children == null) throw new IOException(srcDir + " is not a folder");
		if (!destDir.isDirectory() && !destDir.mkdirs()) throw new IOException(destDir + " can not be made");
		for (File child : children) {
			File dest = new File(destDir, child.getName());
			if (child.isDirectory()) {
				// Skips destDir when it lies inside srcDir, which would otherwise be copied into
				// itself without end.
				if (!child.getCanonicalFile().equals(destDir.getCanonicalFile())) copyDir(child, dest);
			} else {
				copyFile(child, dest);
			}
		}
	}

	public static void copyFile(File src, File dest) throws IOException {
		File parent = dest.getAbsoluteFile().getParentFile();
		// A failure to make the folders shows up as the copy's IOException.
		if (parent != null) parent.mkdirs();
		// An existing dest file is overwritten.
		Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Names of the plain files directly inside dir; empty when dir is missing.
	 */
	public static HashSet<String> getFileList(String dir) {
		HashSet<String> names = new HashSet<String>();
		File[] children = new File(dir).listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isFile()) names.add(child.getName());
			}
		}
		return names;
	}
}
