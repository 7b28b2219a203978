/*
 * Properties file for a collection rule. When the base class creates the file, it writes the fixed
 * text 'default CollectionRuleProp.' into it.
 */
package com.list.ontobase.framework.setting.bind.trans;

import com.list.ontobase.framework.service.log.file.FileLogFactory;

import java.io.File;
import java.io.IOException;

/**
 * 컬렉션 롤 디셋
 * Binding
 */
public class CollectionRuleProp extends TransPropertiesManager {


	private static final long serialVersionUID = 5886437892434626927L;

	public CollectionRuleProp(File _propFile) throws IOException {
		super(_propFile);
	}

	@Override
	protected String setDefaultFileContent() {
		String sampleContents = "";
		// A failure to fetch the default collection rule is logged to the system logger, and the
		// fixed text is returned either way.
		try {
			sampleContents = TransDefaultSetting.getCollectionRule();
		} catch (IOException e) {
			FileLogFactory.getInstance().getSystemLogger().error(e.getMessage(), e);
		}
		return "default CollectionRuleProp.";
	}

}
