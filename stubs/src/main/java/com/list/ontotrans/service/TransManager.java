/*
 * Stand-in for the outside translator program, which can't be had here: instead of translating,
 * it copies the RDF files of the translation's model folder (homeDir/model) into outputPath,
 * the store's doc/insert folder, for full and incremental builds alike.
 */
package com.list.ontotrans.service;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class TransManager {

	public void executeOntoTrans(String homeDir, String confFile, String outputPath, boolean isFullBuild) throws IOException {
		File[] files = new File(homeDir, "model").listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isFile()) {
				Files.copy(files[i].toPath(), new File(outputPath, files[i].getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
