/*
 * Properties file for a concept model. When the base class creates the file, it writes the fixed
 * text 'default ConceptModelProp.' into it.
 */
package com.list.ontobase.framework.setting.bind.trans;

import java.io.File;
import java.io.IOException;

/**
 * 개념 모델 설정 파일
 * Binding
 */
public class ConceptModelProp extends TransPropertiesManager {


	private static final long serialVersionUID = -2087049788278423164L;

	public ConceptModelProp(File _propFile) throws IOException {
		super(_propFile);

	}

	@Override
	protected String setDefaultFileContent() {
		return "default ConceptModelProp.";

	}

}
