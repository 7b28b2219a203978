/*
 * Deprecated properties file that, on construction, stores the TransDefaultSetting.getSetting()
 * text under the key 'tmp' when that key is absent, then saves immediately.
 */
package com.list.ontobase.framework.setting.bind.trans;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 변환 설정 파일
 * Binding
 */
@Deprecated
public class SettingProp extends TransPropertiesManager {


	private static final long serialVersionUID = -2153526837435553418L;


	private String transSetting = null;

	public SettingProp(File _propFile) throws IOException {
		super(_propFile);
		if(!this.containsKey("tmp")) {
			transSetting = TransDefaultSetting.getSetting();
			this.setProperty("tmp", transSetting);
			this.changeProperty();
		}
	}

	@Override
	protected String setDefaultFileContent() {
		// Returning null tells the base class to leave a newly created file empty.
		return null;
	}

	@Override
	public boolean changeProperty() {
		boolean result = false;
		Writer writer = null;
		try {
			// Replaces the base class's no-op save: rewrites the file in UTF-8, and on an
			// IOException prints the trace and returns false.
			writer = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(this.getFileName()), "UTF-8"));
			this.store(writer, new StringBuilder(String.valueOf(getFileName())).append(".properties").toString());
			result = true;
		} catch (IOException e) {
			result = false;
			e.printStackTrace();
		} finally {
			if( writer != null ) { try { writer.close(); } catch (IOException e) {e.printStackTrace();} }
		}
		return result;
	}
}
