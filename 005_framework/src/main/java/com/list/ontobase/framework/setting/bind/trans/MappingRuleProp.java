/*
 * Properties file for a mapping rule. When the base class creates the file, it writes the fixed
 * text 'default MappingRuleProp.' into it.
 */
package com.list.ontobase.framework.setting.bind.trans;

import com.list.ontobase.framework.service.log.file.FileLogFactory;

import java.io.File;
import java.io.IOException;

/**
 * 매핑 롤 설정 파일
 * Binding
 */
public class MappingRuleProp extends TransPropertiesManager {


	private static final long serialVersionUID = 18144400522406619L;

	public MappingRuleProp(File _propFile) throws IOException {
		super(_propFile);

	}

	@Override
	protected String setDefaultFileContent() {
		String sampleContents = "";
		// A failure to fetch the default mapping rule is logged to the system logger, and the
		// fixed text is returned either way.
		try {
			sampleContents = TransDefaultSetting.getMappingRule();
		} catch (IOException e) {
			FileLogFactory.getInstance().getSystemLogger().error(e.getMessage(), e);
		}
		return "default MappingRuleProp.";
	}

}
