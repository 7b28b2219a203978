package com.list.ontobase.framework.setting.bind.trans;

import java.io.File;
import java.io.IOException;

/**
 * 변환 설정 기본값 SETTING
 * Binding
 */

public class TransDefaultSetting {

	/**
	 * 컬렉션 rule 파일의 기본 내용
	 */
	public static final String getCollectionRule() throws IOException {
		return "set-up this collection rule file";
	}

	/**
	 * 변환 mapping RULE 정의 file의 기본 내용
	 */
	public static final String getMappingRule() throws IOException {
		return "set-up this mapping rule file";
	}

	/**
	 * 변환 설정 file의 기본 내용
	 */
	public static final String getSetting() throws IOException {
		return "set-up this setting file";
	}

	/**
	 * Returns an empty string, so a new file is created but stays empty.
	 */
	private static class SampleTransRule extends TransPropertiesManager {

		private static final long serialVersionUID = -5129337164465228494L;
		
		public SampleTransRule(File filePath) throws IOException {
			super(filePath);
		}
		
		/**
		 * Empty string, not null, so writeFile still runs on an empty file.
		 */
		@Override
		protected String setDefaultFileContent() {
			String sampleContents = "";
			return "";
		}

	}
}
