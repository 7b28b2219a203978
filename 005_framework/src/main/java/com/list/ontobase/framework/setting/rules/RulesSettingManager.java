/*
 * Prepares the per-service, per-store rules directories when constructed, then reports their file
 * listings and the user rule directory path.
 */
package com.list.ontobase.framework.setting.rules;

import com.list.ontobase.common.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public class RulesSettingManager {
	public static final String DIR_RULES = "rules";
	public static final String DIR_USER_RULES = "urules";
	
	private String settingDir;
	private String templateDir;
	
	private String serviceName;
	private String storeName;
	
	public RulesSettingManager(String serviceName, String storeName) {
		this.serviceName = serviceName;
		this.storeName = storeName;
		templateDir = System.getProperty("ONTOBASE_TEMPLATE_HOME_DIR");
		// The home property is joined straight onto the service name, so it must already end in a
		// separator: home "/opt/set/", service "svc" and store "st" give "/opt/set/svc/st/".
		settingDir = System.getProperty("ONTOBASE_SETTING_HOME_DIR") + serviceName + File.separator + storeName + File.separator;
		
		// Runs last because it builds every path from templateDir and settingDir.
		init();
		
	}
	private void init() {
		// rules 디렉터리를 생성하고 템플릿의 룰을 복사한다.
		try {
			// rules는 템플릿에서 복사
			FileUtil.mkdirs(settingDir + DIR_RULES);
			// Template rules are copied again on each construction, while urules below is only
			// created when absent, so user rule files are kept.
			FileUtil.copyDir(new File(templateDir + DIR_RULES), new File(settingDir + DIR_RULES));
			
			// urules는 없으면 빈 디렉터리로 생성
			if(!new File(settingDir + DIR_USER_RULES).isDirectory()) {
				FileUtil.mkdirs(settingDir + DIR_USER_RULES);
			}
		}catch(IOException e) {
			// A failed copy or mkdir is only printed, and the constructor still returns normally.
			e.printStackTrace();
		}
	}
	
	public Set<String> getRulesFileList() {
		return FileUtil.getFileList(settingDir + DIR_RULES);
	}
	
	public Set<String> getUserRulesFileList() {
		return FileUtil.getFileList(settingDir + DIR_USER_RULES);
	}
	public String getUserRuleDir() {
		return settingDir + DIR_USER_RULES;
	}
	
	public String getServiceName() {
		return serviceName;
	}
	public String getStoreName() {
		return storeName;
	}
}
