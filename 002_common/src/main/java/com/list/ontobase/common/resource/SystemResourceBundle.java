/*
 * Holds one shared, eagerly created set of message lookups, each an OntoResource over a bundle
 * that ResourceBundleFactory builds from a base name and the English language code; callers get
 * the single instance and then ask for the frame, core, reasoning or translate lookup.
 */
package com.list.ontobase.common.resource;

import java.util.Locale;

public class SystemResourceBundle {
	
	private static SystemResourceBundle instance = new SystemResourceBundle();
	private OntoResource frameBundle = null;
	private OntoResource coreBundle = null;
	/**
	 * Never assigned, so getReasoningInstance returns null.
	 */
	private OntoResource reasoningBundle = null;
	private OntoResource translateBundle = null;

	private SystemResourceBundle(){
		frameBundle = new OntoResource(ResourceBundleFactory.create("com.list.ontobase.framework.setting.resource.properties.sysmessage", Locale.ENGLISH.getLanguage()));
		coreBundle = new OntoResource(ResourceBundleFactory.create("com.list.ontobase.core.properties.sysmessage", Locale.ENGLISH.getLanguage()));
		// Uses the same base name as coreBundle.
		translateBundle = new OntoResource(ResourceBundleFactory.create("com.list.ontobase.core.properties.sysmessage", Locale.ENGLISH.getLanguage()));
	}
	
	public static SystemResourceBundle getInstance(){
		return instance;
	}
	
	public OntoResource getFrameInstance(){
		return frameBundle;
	}
	
	public OntoResource getCoreInstance(){
		return coreBundle;
	}
	
	public OntoResource getReasoningInstance(){
		return reasoningBundle;
	}
	
	public OntoResource getTranslateInstance(){
		return translateBundle;
	}
}
