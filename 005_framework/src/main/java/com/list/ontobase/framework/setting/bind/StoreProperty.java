/*
 * Wraps one store's settings file and splits its keys into two groups. initSettingProperty writes
 * defaults for structural keys such as division and node sizes, index type and rule files.
 * needNotClearSettingProperty writes cache sizes, build commands, trans.use and
 * backup.process.usage from the fields. Most getters re-read their key into the matching field on
 * each call, so the fields mirror whatever was last read or set. Every modify method edits
 * properties in memory and then calls changeProperty, which writes the whole file.
 */
package com.list.ontobase.framework.setting.bind;

import com.list.ontobase.framework.setting.PropUtil;
import com.list.ontobase.framework.util.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

public class StoreProperty extends PropUtil {
	private String serviceName;
	private String storeName;
	/**
	 * Replaced only through setDescription or getDescription.
	 */
	private String description = "'";

	/**
	 * Size defaults are kept as arithmetic text and evaluated only in the *Int and *Long getters.
	 */
	private String divisionSize = "1024 * 1024 * 1024";
	private String index_nodeSize = "1024 * 8";
	private String index_cacheSize = "1024 * 1024 * 256";
	
	private String rep_nodeSize = "1024 * 8";
	private String rep_countPerSegment = "64";
	private String rep_cacheSize = "1024 * 1024 * 256";

	private String preFullBuildCmd = "";
	private String postFullBuildCmd = "";

	private String preIncBuildCmd = "";
	private String postIncBuildCmd = "";
	
	private String indexType = "MIN";
	
	private String useTrans = "false";
	
	private String backupStore = "false";
	
	private String materialize = "true";
	
	private String searchText = "false";
	
	/**
	 * fileName is used as given, with no home-directory prefix. When isDefault is true, both
	 * groups of defaults are written into the properties. Otherwise nothing is set beyond what the
	 * parent constructor does.
	 */
	public StoreProperty(String _serviceName, String _storeName, String fileName, boolean isDefault) {
		super(fileName);
		
		serviceName = _serviceName;
	
		storeName = _storeName;
		
		if(isDefault){
			initSettingProperty();
			needNotClearSettingProperty();
		}
	}
	
	/**
	 * Sets the description before any defaults, so it is present even when isDefault is false.
	 */
	public StoreProperty(String _serviceName, String _storeName, String fileName,String description, boolean isDefault) {
		super(fileName);
		
		serviceName = _serviceName;
		
		storeName = _storeName;
		
		setDescription(description);
		
		if(isDefault){
			initSettingProperty();
			needNotClearSettingProperty();
		}
		
	}
	
	@Override
	public boolean changeProperty() {
		boolean result = false;
		Writer writer = null;
		
		try {
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getFileName()), "UTF-8"));
			
			// The stored header is the store name plus ".properties".
			store(writer, storeName+".properties");
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the writer on both success and failure paths; a close error is printed and
			// does not change the result.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * Writes only the structural group's defaults back, then saves. Cache sizes, build commands,
	 * trans.use and backup keys keep their current values.
	 */
	public boolean modifyProperty() {
		initSettingProperty();
		return changeProperty();
	}
	
	/**
	 * Writes fixed values for the rule keys: rule.file becomes owl_middle.rules, rule.materialize
	 * and search.text become "false". index.type is taken from the indexType field.
	 */
	private void initSettingProperty() {
		setProperty("divisionSize", divisionSize);

		setProperty("index.nodeSize", index_nodeSize);
		setProperty("rep.nodeSize", rep_nodeSize);

		setProperty("rep.countPerSegment", rep_countPerSegment);

		setProperty("index.type",indexType);
		
		setProperty("rule.file","owl_middle.rules");
		
		setProperty("user.rule.file","");
		
		setProperty("rule.materialize","false");
		setProperty("search.text", "false");
	}
	
	/**
	 * Copies the current field values, so setters called before this decide what is written.
	 */
	private void needNotClearSettingProperty() {
		setProperty("index.cacheSize", index_cacheSize);
		setProperty("rep.cacheSize", rep_cacheSize);

		setProperty("pre.full.build.cmd", preFullBuildCmd);
		setProperty("post.full.build.cmd", postFullBuildCmd);

		setProperty("pre.inc.build.cmd", preIncBuildCmd);
		setProperty("post.inc.build.cmd", postIncBuildCmd);

		setProperty("trans.use", useTrans);

		setProperty("backup.process.usage",backupStore);
	}
	
	/**
	 * Passes the expression text, for example "1024 * 1024 * 1024", to StringUtil.multipleInt,
	 * with the product 1073741824 as the fallback argument.
	 */
	public int getDivisionSizeInt(){
		divisionSize 		= getProperty("divisionSize");
		return StringUtil.multipleInt(divisionSize, 1024*1024*1024);
	}
	
	public int getIndex_nodeSizeInt(){
		index_nodeSize   = getProperty("index.nodeSize");
		return StringUtil.multipleInt(index_nodeSize, 1024*8);
	}
	
	/**
	 * The cache sizes use the long variant; 1024*1024*256 is 268435456 and fits in an int.
	 */
	public long getIndex_cacheSizeLong(){
		index_cacheSize 	= getProperty("index.cacheSize");
		return StringUtil.multipleLong(index_cacheSize, 1024*1024*256);
	}
	
	public int getRep_nodeSizeInt(){
		rep_nodeSize   = getProperty("rep.nodeSize");
		return StringUtil.multipleInt(rep_nodeSize, 1024*8);
	}
	
	public int getRep_countPerSegmentInt(){
		rep_countPerSegment   = getProperty("rep.countPerSegment");
		return StringUtil.multipleInt(rep_countPerSegment, 64);
	}
	
	public long getRep_cacheSizeLong(){
		rep_cacheSize     = getProperty("rep.cacheSize");
		return StringUtil.multipleLong(rep_cacheSize, 1024*1024*256);
	}

	public String getDivisionSize() {
		
		divisionSize 		= getProperty("divisionSize");
		
		return divisionSize;
	}

	public String getIndex_nodeSize() {
		
		index_nodeSize   = getProperty("index.nodeSize");
		
		return index_nodeSize;
	}

	public String getIndex_cacheSize() {
		
		index_cacheSize 	= getProperty("index.cacheSize");
		
		return index_cacheSize;
	}

	public String getRep_nodeSize() {
		
		rep_nodeSize   = getProperty("rep.nodeSize");
		
		return rep_nodeSize;
	}

	public String getRep_countPerSegment() {
		
		rep_countPerSegment   = getProperty("rep.countPerSegment");
		
		return rep_countPerSegment;
	}

	public String getRep_cacheSize() {
		
		rep_cacheSize     = getProperty("rep.cacheSize");
		
		return rep_cacheSize;
	}

	public String getPreFullBuildCmd() {
		
		preFullBuildCmd   = getProperty("pre.full.build.cmd");
		
		return preFullBuildCmd;
	}

	public String getPostFullBuildCmd() {
		
		postFullBuildCmd  = getProperty("post.full.build.cmd");
		
		return postFullBuildCmd;
	}

	public String getPreIncBuildCmd() {
		
		preIncBuildCmd    = getProperty("pre.inc.build.cmd");
		
		return preIncBuildCmd;
	}
	
	public String getPostIncBuildCmd() {
		
		postIncBuildCmd  = getProperty("post.inc.build.cmd");
		
		return postIncBuildCmd;
	}
	
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(" << storeName >> ");
		sb.append(getStoreName());
		sb.append("\n");

		sb.append(  " [divisionSize]");
		sb.append(getDivisionSize());
		sb.append(" [index.nodeSize]");
		sb.append(getIndex_nodeSize());
		sb.append(" [index.cacheSize]");
		sb.append(getIndex_cacheSize());
		sb.append(" [rep.nodeSize]");
		sb.append(getRep_nodeSize());
		sb.append(" [rep.countPerSegment]");
		sb.append(getRep_countPerSegment());
		sb.append(" [rep.cacheSize]");
		sb.append(getRep_cacheSize());
		
		return sb.toString();
	}

	public String getStoreName() {
		return storeName;
	}
	
	public String getDescription() {
		 
		description   = getProperty("description");
		 
		 return description;
	}

	public void setDescription(String description) {
		this.description = description;
		setProperty("description", description);
	}
	
	/**
	 * Stores the arguments in fields, then needNotClearSettingProperty copies them into
	 * properties. backupStore is copied from whatever that field holds, which is the last value
	 * read or set.
	 */
	public boolean modifyNeedNotClearProperties(String preFullBuildCmd,
			String postFullBuildCmd, String preIncBuildCmd,
			String postIncBuildCmd, String index_cacheSize,
			String rep_cacheSize, String useTrans) {
		
		setPreFullBuildCmd(preFullBuildCmd);
		setPostFullBuildCmd(postFullBuildCmd);
		setPreIncBuildCmd(preIncBuildCmd);
		setPostIncBuildCmd(postIncBuildCmd);
		setIndex_cacheSize(index_cacheSize);
		setRep_cacheSize(rep_cacheSize);
		setUseTrans(useTrans);
		
		needNotClearSettingProperty();
		
		return changeProperty();
	}
	
	/**
	 * String.valueOf turns a missing map key into the text "null", which is then stored.
	 */
	public boolean modifyNeedNotClearProperties(Map<String, String> data) {

		setProperty( "pre.full.build.cmd", String.valueOf(data.get("pre.full.build.cmd")) );
		setProperty( "post.full.build.cmd", String.valueOf(data.get("post.full.build.cmd")) );
		
		setProperty( "pre.inc.build.cmd", String.valueOf(data.get("pre.inc.build.cmd")) );
		setProperty( "post.inc.build.cmd", String.valueOf(data.get("post.inc.build.cmd")) );
		
		setProperty( "index.cacheSize", String.valueOf(data.get("index.cacheSize")) );
		setProperty( "rep.cacheSize", String.valueOf(data.get("rep.cacheSize")) );
		

		setProperty( "trans.use", String.valueOf(data.get("trans.use")) );
		setProperty( "backup.process.usage", String.valueOf(data.get("backup.process.usage")) );
		
		return changeProperty();
	}
	
	/**
	 * Copies the structural keys from the map; search.text is not among them.
	 */
	public boolean modifyClearProperties(Map<String, String> data) {

		setProperty( "divisionSize", String.valueOf(data.get("divisionSize")) );
		
		setProperty( "index.nodeSize", String.valueOf(data.get("index.nodeSize")) );
		setProperty( "rep.nodeSize", String.valueOf(data.get("rep.nodeSize")) );

		setProperty( "rep.countPerSegment", String.valueOf(data.get("rep.countPerSegment")) );
		
		setProperty( "index.type", String.valueOf(data.get("index.type")) );
		
		
		setProperty( "rule.file", String.valueOf(data.get("rule.file")) );
		
		setProperty( "user.rule.file", String.valueOf(data.get("user.rule.file")) );
		
		setProperty( "rule.materialize", String.valueOf(data.get("rule.materialize")) );
		
		setProperty( "index.type", String.valueOf(data.get("index.type")) );
		
		return changeProperty();
	}

	private void setRep_cacheSize(String rep_cacheSize) {
		this.rep_cacheSize = rep_cacheSize;
	}

	private void setIndex_cacheSize(String index_cacheSize) {
		this.index_cacheSize = index_cacheSize;
	}

	private void setPreFullBuildCmd(String preFullBuildCmd) {
		this.preFullBuildCmd = preFullBuildCmd;
	}

	private void setPostFullBuildCmd(String postFullBuildCmd) {
		this.postFullBuildCmd = postFullBuildCmd;
	}

	private void setPreIncBuildCmd(String preIncBuildCmd) {
		this.preIncBuildCmd = preIncBuildCmd;
	}

	private void setPostIncBuildCmd(String postIncBuildCmd) {
		this.postIncBuildCmd = postIncBuildCmd;
	}
	
	/**
	 * True only when index.type, trimmed, equals MAX in any case. The call also overwrites the
	 * indexType field with the stored value.
	 */
	public boolean isIndexMaxType(){
		indexType = getProperty("index.type");
		
		if(indexType == null)
			return false;
		
		if("MAX".equalsIgnoreCase(indexType.trim()))
			return true;
		else
			return false;
	}
	
	/**
	 * Changes only the field, normalised to MAX or MIN; index.type is updated when
	 * initSettingProperty next runs.
	 */
	public void setIndexType(String indexBuildType){
		
		if("MAX".equalsIgnoreCase(indexBuildType)){
			indexType = "MAX";
		}else{
			indexType = "MIN";
		}
	}
	
	/**
	 * A missing trans.use counts as false, and any text other than "true" in any case also gives
	 * false.
	 */
	public boolean getUseTrans(){
		
		useTrans = getProperty("trans.use");
		
		if(useTrans == null){
			useTrans = "false";
		}else{
			useTrans = useTrans.trim();
		}
		
		return new Boolean(useTrans).booleanValue();
	}
	
	public void setUseTrans(String useTrans){
		this.useTrans = useTrans;
	}
	
	/**
	 * Returns null when rule.file is empty or absent. Otherwise it returns the file under the
	 * store's rules directory.
	 */
	public String getRuleFile(){
		String ruleFile = getRuleFileName();
		
		if(ruleFile.equals("")){
			return null;
		}
		
		return getRulesFileDirectory("rules")+ruleFile;
	}

	public String getRuleFileName() {
		
		return getProperty("rule.file","").trim();
	}
	
	private String getRulesFileDirectory(String dirType) {
		
		// For serviceName "svc" and storeName "st", gives the setting home followed by
		// svc/st/rules/ with the platform separator; the setting home must end with a separator.
		return System.getProperty("ONTOBASE_SETTING_HOME_DIR")+serviceName+File.separator+storeName+File.separator+dirType+File.separator;
	}

	public String getUserRuleFile(){
		String userRuleFile = getUserRuleFileName();
		
		if(userRuleFile.equals("")){
			return null;
		}
		
		return getRulesFileDirectory("urules")+userRuleFile;
	}
	
	public String getUserRuleFileName() {
		
		return getProperty("user.rule.file","").trim();
	}
	
	/**
	 * When rule.materialize is absent this falls back to true, even though initSettingProperty
	 * writes "false".
	 */
	public boolean getMaterialize(){
		
		materialize = getProperty("rule.materialize");
		
		if(materialize == null){
			materialize = "true";
		}else{
			materialize = materialize.trim();
		}
		
		return new Boolean(materialize).booleanValue();
	}
	
	public boolean getSearchText(){
		
		searchText = getProperty("search.text");
		
		if (searchText == null) {
			searchText = "false";
		} else {
			searchText = searchText.trim();
		}
		
		return new Boolean(searchText).booleanValue();
	}
	
	/**
	 * The getProperty default already supplies "false" for a missing key, and the value is trimmed
	 * before parsing.
	 */
	public boolean getBackupStore(){
	
		backupStore = getProperty("backup.process.usage","false");
		
		if(backupStore == null){
			backupStore = "false";
		}else{
			backupStore = backupStore.trim();
		}
		
		return new Boolean(backupStore).booleanValue();
	}
	
	/**
	 * Unlike setUseTrans, this writes the property immediately as well as the field.
	 */
	public void setBackupStore(String backupStore){
		this.backupStore = backupStore;
		setProperty("backup.process.usage",backupStore);
	}
	
}
