package com.list.ontobase.msg.setting;

/**
 *   * 시스템 세팅을 위한 필요 정보 
 *   * 1. 시스템 서버 alias
 *   * 2. 시스템 로깅 Level
 *   * 3. DB / SMTP 정보
 *   * 4. 쓰레드 풀 크기 
 */

public class SystemSetting {

	/**
	 * All fields start empty, null, zero or false and are only filled by setters; nothing is
	 * checked, so a pool size of zero or a maximum below the minimum is stored as given.
	 */
	private String serverAlias;
	/**
	 * Service logging has its own level below, set apart from this one.
	 */
	private String systemLogLevel;
	private String serviceLogLevel;
	/**
	 * Number of days logs are kept.
	 */
	private int remainDayLog; // 로그 보관일
	
	/**
	 * Used with threadPoolMaxSize; nothing here checks that this is not larger than the maximum.
	 */
	private int threadPoolSize;
	private int threadPoolMaxSize;
	 
	private String dbConnectionIP;
	/**
	 * Zero until set; no port range is checked.
	 */
	private int dbPort;	
	private String dbConnectionName;
	private String dbUserName;
	private String dbPwd;
	
	/**
	 * Email Infomation
	 */
	private boolean emailAlarmUsage ;
	/**
	 * Read together with emailAlarmUsage; the address fields are kept even when that flag is
	 * false.
	 */
	private String smtpAddress;
	private String receiveEmailAddress ;
	
	private String smtpUserName ;
	/**
	 * The getter and setter carry the same smptPwd spelling as the field, so renaming one means
	 * renaming all three together.
	 */
	private String smptPwd ; 
	
	/**
	 * Kept apart from ServerInfo's own main flag; nothing here ties the two together.
	 */
	private boolean isMainMode ; 

	/**
	 * @return serverAlias
	 */
	public String getServerAlias() {
		return serverAlias;
	}

	/**
	 * @param serverAlias
	 */
	public void setServerAlias(String serverAlias) {
		this.serverAlias = serverAlias;
	}

	/**
	 * @return systemLogLevel
	 */
	public String getSystemLogLevel() {
		return systemLogLevel;
	}

	/**
	 * @param systemLogLevel
	 */
	public void setSystemLogLevel(String systemLogLevel) {
		this.systemLogLevel = systemLogLevel;
	}

	/**
	 * @return serviceLogLevel - system 과는 다르게 관리됨 
	 */
	public String getServiceLogLevel() {
		return this.serviceLogLevel;
	}

	/**
	 * @param serviceLogLevel - system 과는 다르게 관리됨
	 */
	public void setServiceLogLevel(String serviceLogLevel) {
		this.serviceLogLevel = serviceLogLevel;
	}

	 
	
	/**
	 * @return threadPoolSize
	 */
	public int getThreadPoolSize() {
		return this.threadPoolSize;
	}

	/**
	 * @param threadPoolSize
	 */
	public void setThreadPoolSize(int threadPoolSize) {
		this.threadPoolSize = threadPoolSize;
	}

	/**
	 * @return threadPoolMaxSize
	 */
	public int getThreadPoolMaxSize() {
		return this.threadPoolMaxSize;
	}

	/**
	 * @param threadPoolMaxSize
	 */
	public void setThreadPoolMaxSize(int threadPoolMaxSize) {
		this.threadPoolMaxSize = threadPoolMaxSize;
	}
	
	
	
 

	
	
	
	/**
	 * @return smptPwd
	 */
	public String getSmptPwd() {
		return smptPwd;
	}

	/**
	 * @return dbConnectionIP
	 */
	public String getDbConnectionIP() {
		return dbConnectionIP;
	}

	/**
	 * @param dbConnectionIP
	 */
	public void setDbConnectionIP(String dbConnectionIP) {
		this.dbConnectionIP = dbConnectionIP;
	}

	/**
	 * @return dbPort
	 */
	public int getDbPort() {
		return dbPort;
	}

	/**
	 * @param dbPort
	 */
	public void setDbPort(int dbPort) {
		this.dbPort = dbPort;
	}

	/**
	 * @return dbConnectionName
	 */
	public String getDbConnectionName() {
		return dbConnectionName;
	}

	/**
	 * @param dbConnectionName
	 */
	public void setDbConnectionName(String dbConnectionName) {
		this.dbConnectionName = dbConnectionName;
	}

	/**
	 * @return dbUserName
	 */
	public String getDbUserName() {
		return dbUserName;
	}

	/**
	 * @param dbUserName
	 */
	public void setDbUserName(String dbUserName) {
		this.dbUserName = dbUserName;
	}

	/**
	 * @return dbPwd
	 */
	public String getDbPwd() {
		return dbPwd;
	}

	/**
	 * @param dbPwd
	 */
	public void setDbPwd(String dbPwd) {
		this.dbPwd = dbPwd;
	}
	public boolean isEmailAlarmUsage() {
		return emailAlarmUsage;
	}

	/**
	 * @param emailAlarmUsage
	 */
	public void setEmailAlarmUsage(boolean emailAlarmUsage) {
		this.emailAlarmUsage = emailAlarmUsage;
	}
	
	/**
	 * @return smtpAddress
	 */
	public String getSmtpAddress() {
		return smtpAddress;
	}

	/**
	 * @param smtpAddress
	 */
	public void setSmtpAddress(String smtpAddress) {
		this.smtpAddress = smtpAddress;
	}

	/**
	 * @return receiveEmailAddress
	 */
	public String getReceiveEmailAddress() {
		return receiveEmailAddress;
	}

	/**
	 * @param receiveEmailAddress
	 */
	public void setReceiveEmailAddress(String receiveEmailAddress) {
		this.receiveEmailAddress = receiveEmailAddress;
	}

	/**
	 * @return smtpUserName
	 */
	public String getSmtpUserName() {
		return smtpUserName;
	}

	/**
	 * @param smtpUserName
	 */
	public void setSmtpUserName(String smtpUserName) {
		this.smtpUserName = smtpUserName;
	}

	/**
	 * @param smptPwd
	 */
	public void setSmptPwd(String smptPwd) {
		this.smptPwd = smptPwd;
	}

	public boolean isMainMode() {
		return isMainMode;
	}

	public void setMainMode(boolean isMainMode) {
		this.isMainMode = isMainMode;
	}
 

	/**
	 * @return  remainDayLog
	 */
	public int getRemainDayLog() {
		return remainDayLog;
	}

	/**
	 * @param remainDayLog
	 */
	public void setRemainDayLog(int remainDayLog) {
		this.remainDayLog = remainDayLog;
	}
	
	
	 
 

 
}
