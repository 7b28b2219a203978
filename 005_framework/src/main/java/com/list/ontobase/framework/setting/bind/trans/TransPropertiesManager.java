/*
 * Deprecated base for setting files that are handled both as properties and as raw text. The
 * constructor passes the path to PropUtil, then, if the file is missing, creates it and its parent
 * folders and writes the subclass's setDefaultFileContent text into it. readFile, writeFile and
 * their public wrappers treat the file as plain text.
 */
package com.list.ontobase.framework.setting.bind.trans;

import com.list.ontobase.common.util.FileUtil;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.setting.PropUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 변환 관련 설정 파일 properties util
 */
@Deprecated
public abstract class TransPropertiesManager extends PropUtil {

	private static final long serialVersionUID = 4136705883819362277L;
	private File propFile = null;

	public TransPropertiesManager(File _propFile) throws IOException {
		super(_propFile.getPath());
		this.propFile = _propFile;
		this.ready();
	}

	/**
	 * 파일이 없으면 만들고 기본 내용을 기록한다.
	 */
	private void ready() throws IOException {
		if(!propFile.isFile()) {
			FileUtil.mkdirs(propFile.getParent());
			try {
				boolean create = propFile.createNewFile();
				// The default text is written only when this call created the file and the
				// subclass returned non-null.
				if(create) {
					String content = setDefaultFileContent();
					if(content != null)	this.writeFile(content);
				}
			} catch (IOException e) {
				throw e;	// 호출한곳에서 처리하게 해야한다.
			}
		}
	}


	/**
	 * 새로 만든 파일에 기록할 기본 내용. null이면 기록하지 않는다.
	 */
	@Deprecated
	protected abstract String setDefaultFileContent();

	protected StringBuffer readFile() throws IOException {
		StringBuffer content = new StringBuffer();
		RandomAccessFile reader = null;
		try {
			reader = new RandomAccessFile(propFile, "r");
			
			String read = null;
			while ( ( read = reader.readLine() ) != null) {
				// readLine strips line endings, so each line is re-ended with '\n'.
				content.append(read).append("\n");
			}
		} catch(IOException e) {
			throw e;	// 호출한곳에서 처리하게 해야한다.
		} finally {
			if( reader != null ) {	reader.close();	}
		}
		return content;
	}

	protected void writeFile(String data) throws IOException {
		FileWriter writer = null;
		try {
			// Replaces the whole content of the file.
			writer = new FileWriter(propFile);
			writer.write(data);
		} catch(IOException e) {
			throw e;
		} finally {
			if( writer != null ) {	writer.close();	}
		}
	}

	@Deprecated
	public String getContent() throws IOException {
		return readFile().toString();
	}
	@Deprecated
	public boolean writeFileContent(String content) {
		boolean result = false;
		try {
			writeFile(content);
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
			FileLogFactory.getInstance().getSystemLogger().error(e);
		}
		return result;
	}

	public boolean removePropFile() {
		// Deletes the file's parent folder, not only the file.
		return FileUtil.delete(new File(propFile.getParent()));
	}

	@Override
	public boolean changeProperty() {
		// A no-op save that reports false; SettingProp overrides it to write the file.
		return false;
	}

	public String getPropFilePath() throws IOException {
		// Backslashes become forward slashes, so 'C:\a\b' gives 'C:/a/b'.
		return propFile.getCanonicalPath().replaceAll("\\\\","/");
	}
}
