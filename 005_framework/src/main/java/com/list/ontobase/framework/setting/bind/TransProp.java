/*
 * Manages one trans.properties file per service and store pair. The file lists named translation
 * settings, records which setting is active and holds a description for each. Instances are cached
 * in a static map keyed by "service:store", so all callers for a pair share one object and its
 * in-memory properties. Each listed name gets rule, model and conf folders under
 * <base><service>/<store>/trans/<name>/. Mutators change the in-memory properties and then call
 * changeProperty to rewrite the whole file.
 */
package com.list.ontobase.framework.setting.bind;

import com.list.ontobase.common.util.FileUtil;
import com.list.ontobase.framework.setting.PropUtil;
import com.list.ontobase.framework.setting.bind.trans.OntoTransSettingProp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 서비스/스토어별 변환 설정 목록(trans.properties) 관리
 * Binding
 */
public class TransProp extends PropUtil {

	private static final long serialVersionUID = -8432063377569201651L;
	static final String PATH_NAME_RULE = "rule";
	private static final String PATH_NAME_MODEL = "model";
	private static final String PATH_NAME_CONF = "conf";
	private static final String DEFAULT_TRANS_NAME = "default";

	private static final String nativeFileName = "trans.properties";
	private static final String translationSettingFileName = "setting.properties";

	public static class TransPropertiesKeyDefinition {
		/**
		 * The 'use' key holds the active setting name, and the 'name' key holds the
		 * space-separated list of setting names. Descriptions are stored under '<name>.desc'.
		 */
		public static String	USE_TRANS_SETTING = "use";
		public static String	TRANS_SETTING_LIST = "name";
	}


	private static ConcurrentHashMap<String, TransProp> instanceMap =
		new ConcurrentHashMap<String, TransProp>();

	/**
	 * The path argument is used only when a pair is first seen; later calls return the cached
	 * instance even if they pass a different path.
	 */
	public synchronized static TransProp getInstance(String path, String serviceName, String storeName) {
		String key = serviceName + ":" + storeName;
		TransProp opf = instanceMap.get(key);
		if (opf == null) {
			opf = new TransProp(path, serviceName, storeName);
			instanceMap.put(key, opf);
		}
		return opf;
	}
	public synchronized static TransProp getInstance(String serviceName, String storeName) {
		String key = serviceName + ":" + storeName;
		TransProp opf = instanceMap.get(key);
		if (opf == null) {
			// The base path is joined to the service name without a separator, so '/home' with
			// service 'svc' gives '/homesvc/...'. An unset property puts the text 'null' into the
			// path.
			opf = new TransProp(System.getProperty("ONTOBASE_SETTING_HOME_DIR"), serviceName, storeName);
			instanceMap.put(key, opf);
		}
		return opf;
	}



	private String transRootpath;
	private String serviceName;
	private String storeName;
	private String path;


	private TransProp(String path, String serviceName, String storeName) {
		super(path+serviceName+"/"+storeName+"/"+nativeFileName);
		this.path = path;
		this.serviceName = serviceName;
		this.storeName = storeName;
		transRootpath = path+serviceName+"/"+storeName+"/"+"trans/";

		// When no name list exists, 'default' is seeded as the list, the active setting and its
		// own description, and the file is saved before any folders are made.
		if (!containsKey(TransPropertiesKeyDefinition.TRANS_SETTING_LIST)) {
			setProperty(TransPropertiesKeyDefinition.TRANS_SETTING_LIST, DEFAULT_TRANS_NAME);
			setProperty(TransPropertiesKeyDefinition.USE_TRANS_SETTING, DEFAULT_TRANS_NAME);
			setDesc(DEFAULT_TRANS_NAME, DEFAULT_TRANS_NAME);
			changeProperty();
		}
		// This runs on every construction, so folders and a default conf file are recreated for
		// each listed name if they were deleted.
		makePropertyFile();
	}

	@Override
	public boolean changeProperty() {
		boolean result = false;
		Writer writer = null;
		try {
			writer = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(getFileName()), "UTF-8"));
			store(writer, nativeFileName);
			result = true;
		} catch (IOException e) {
			result = false;
			e.printStackTrace();
		} finally {
			if( writer != null ) {
				try { writer.close(); } catch(IOException e) { e.printStackTrace(); }
			}
		}
		return result;
	}

	public void makePropertyFile() {
		String names[] = getStringArray(getNameList());
		for( int i = 0; i < names.length ; i++ ) {
			// Names are trimmed. An IOException for one name is printed and the loop goes on, but
			// an IllegalArgumentException from transPath is not caught and ends the loop.
			String name = names[i].trim();
			try {
				this.initTransRuleSetting(name);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds <transRoot><name>/<sub>, so name 'a' with sub 'rule' gives '.../trans/a/rule', and
	 * returns it uncanonicalized. A name whose canonical result is not strictly below the trans
	 * root, such as '../x', or that cannot be resolved, raises IllegalArgumentException.
	 */
	private String transPath(String name, String sub) {
		String target = transRootpath+name+File.separator+sub;
		try {
			String root = new File(transRootpath).getCanonicalPath();
			String resolved = new File(target).getCanonicalPath();
			if (!resolved.startsWith(root + File.separator)) {
				throw new IllegalArgumentException("Invalid trans setting name: " + name);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid trans setting name: " + name, e);
		}
		return target;
	}

	private void initTransRuleSetting(String name) throws IOException {
		// Constructing OntoTransSettingProp creates the conf folder and a default
		// setting.properties only if that file is missing.
		FileUtil.mkdirs(transPath(name, PATH_NAME_RULE));
		FileUtil.mkdirs(transPath(name, PATH_NAME_MODEL));
		// 생성 시 설정 파일이 없으면 기본값으로 만들어진다.
		new OntoTransSettingProp(
				new File(transPath(name, PATH_NAME_CONF), translationSettingFileName));
	}

	public OntoTransSettingProp getOntoTransSettingProp(String name) throws IOException {
		return new OntoTransSettingProp(
				new File(transPath(name, PATH_NAME_CONF), translationSettingFileName));
	}

	private void removeTransRuleSetting(String serviceName, String storeName, String name) {
		String rulePath = transPath(name, PATH_NAME_RULE);
		String modelPath = transPath(name, PATH_NAME_MODEL);
		String confPath = transPath(name, PATH_NAME_CONF);
		FileUtil.delete(new File(rulePath));
		FileUtil.delete(new File(modelPath));
		FileUtil.delete(new File(confPath));
	}

	public String getNameList() {
		return getProperty(TransPropertiesKeyDefinition.TRANS_SETTING_LIST, "");
	}

	public boolean addName(String name, String desc) throws IOException {
		boolean result = false;
		// A name already in the list, compared after trimming, returns false and changes nothing.
		if(!duplicatedName(name)) {
			this.initTransRuleSetting(name);
			String nameList = getNameList();
			nameList = nameList.trim();
			// The name is appended after a space, so 'default' plus 'a' gives 'default a'. The new
			// setting also becomes the active one before the file is saved.
			nameList += (" "+name);
			setName(nameList.trim());
			setDesc(name, desc);
			setUseSetting(name);
			result = changeProperty();
		}
		return result;
	}

	public boolean duplicatedName(String name) {
		String nameList[] = getStringArray(getNameList());
		for( int i = 0; i < nameList.length ; i++ ) {
			if (name.trim().equals(nameList[i].trim()))
				return true;
		}
		return false;
	}

	public boolean modifyName(String name, String desc) {
		boolean result = false;
		setDesc(name, desc);
		result = changeProperty();
		return result;
	}

	public boolean modifyUseTransSetting(String name) {
		setUseSetting(name);
		return changeProperty();
	}

	public boolean removeName(String name) {
		// Folders are deleted before the list is edited. The active setting key is left unchanged,
		// even when it names the removed setting.
		this.removeTransRuleSetting(this.serviceName, this.storeName, name);

		String nameList = getNameList();
		String names[] = getStringArray(nameList);
		StringBuffer result = new StringBuffer();
		for( int i = 0; i < names.length ; i++ ) {
			// Every other name is kept and followed by a space, so removing 'a' from 'default a b'
			// stores 'default b '.
			if (!name.trim().equals(names[i].trim())) {
				result.append(names[i]);
				result.append(" ");
			}
		}
		setName(result.toString());
		remove(name+".desc");

		return changeProperty();
	}

	public String getDesc(String name) {
		return getProperty(name+".desc");
	}

	public void setDesc(String name, String desc) {
		setProperty(name+".desc", desc);
	}

	private void setName(String name) {
		setProperty(TransPropertiesKeyDefinition.TRANS_SETTING_LIST, name);
	}

	public String getUseTransName() {
		return getProperty(TransPropertiesKeyDefinition.USE_TRANS_SETTING);
	}

	public boolean isUseSetting(String name) {
		boolean result = false;
		String use = getProperty(TransPropertiesKeyDefinition.USE_TRANS_SETTING);
		// The match is trimmed and case-insensitive; a missing 'use' key gives false.
		if(name.trim().equalsIgnoreCase(use)) result = true;
		return result;
	}

	private void setUseSetting(String name) {
		setProperty(TransPropertiesKeyDefinition.USE_TRANS_SETTING, name);
	}

	/**
	 * Uses the arguments rather than this instance's service and store, so it returns the trans
	 * root of any pair under the same base path.
	 */
	public String getTransRootpath(String serviceName, String storeName) {
		return path+serviceName+"/"+storeName+"/"+"trans"+"/";
	}

	public HashSet<String> getRuleFileList(String name) {
		return FileUtil.getFileList(transPath(name, PATH_NAME_RULE));
	}

	public String getRuleFilePath(String name) {
		return transPath(name, PATH_NAME_RULE);
	}

	public String getModelFilePath(String name) {
		return transPath(name, PATH_NAME_MODEL);
	}

	public String getConfFilePath(String name) {
		return transPath(name, PATH_NAME_CONF);
	}

	public HashSet<String> getModelFileList(String name) {
		return FileUtil.getFileList(transPath(name, PATH_NAME_MODEL));
	}
}
