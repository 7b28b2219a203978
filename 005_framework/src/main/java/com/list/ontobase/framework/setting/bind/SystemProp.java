/*
 * Loads server-wide settings from a properties file under ONTOBASE_SETTING_HOME_DIR into String
 * fields, using a default for each missing key. Building the object also resolves the store
 * directory and sets the ONTOBASE_STORE_HOME_DIR system property. Numeric getters parse the stored
 * text with StringUtil.parseInt and pass a fallback value. Each setter updates both its field and
 * its property in memory, and nothing reaches disk until changeProperty writes the full set. Mail
 * settings are not kept in fields; getMailProp reads them on every call.
 */
package com.list.ontobase.framework.setting.bind;

import com.list.ontobase.framework.service.manager.log.LogManager;
import com.list.ontobase.framework.setting.PropUtil;
import com.list.ontobase.framework.util.StringUtil;
import com.list.ontobase.framework.util.network.server.ServerInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class SystemProp extends PropUtil{
	
	
	private String	alias;	

	private String	ip;
	
	private String	port;
	
	private String	managerPort;
	
	private String	mainIP;
	
    private String	mainManagerPort;
	
	private String	isMainMode;
	
	private String logSystemLevel; // 시스템 로그 레벨
	private String logRemainDate; // 로그 보관 기간
	
	private String	databaseUser;        // 디비접속 계정
	
	private String 	databasePwd;         // 디비접속 패스워드
	
	private String	databaseConnectName; // 디비 접속
	
	private String	databaseConnectIP;   // 디비접속 IP

    private String	databaseConnectPort; // 디비접속 포트
    
    // thread pool size
    private String	threadPoolSize;
    
    private String	threadPoolMaxSize;

    
    private String systemStorePath;
    
	public SystemProp(String fileName) {
		super(System.getProperty("ONTOBASE_SETTING_HOME_DIR") + fileName);
		
		// Most values are trimmed here, but the database connect and thread pool values are not;
		// their getters trim them instead.
		alias = getProperty("system.alias", "default").trim();
		ip = getProperty("system.ip", "localhost").trim();
		port = getProperty("system.port","9999").trim();
		managerPort = getProperty("system.manager.port","9995").trim();
		
		mainIP = getProperty("clone.main.ip","localhost").trim();
		mainManagerPort = getProperty("clone.main.manager.port","19995").trim();
		isMainMode = getProperty("system.main","false").trim();
		
		logSystemLevel = getProperty("system.log.system.level", "INFO").trim();
		logRemainDate = getProperty("system.log.keep.date","30").trim();
		
		databaseUser = getProperty("database.user", "admin").trim();
		databasePwd = getProperty("database.pwd","admin").trim();
		databaseConnectName = getProperty("database.connect.dbname","ontobase");
		databaseConnectIP = getProperty("database.connect.ip","localhost");
		databaseConnectPort = getProperty("database.connect.port","10000");
		
		// A missing key gives "100" and "200". The 50 and 100 in the getters are only the
		// fallbacks passed to parseInt.
		threadPoolSize = getProperty("system.util.threadpool.size", "100");
		threadPoolMaxSize = getProperty("system.util.threadpool.maxsize", "200");
		
		// Runs last, so the store directory is resolved and published as a system property by the
		// end of construction.
		setupStorePath();
		
	}
    
    private void setupStorePath() {
    	try {
    		// A missing key falls back to the current ONTOBASE_STORE_HOME_DIR. If reading throws,
    		// that value is written into the property and then read back.
    		systemStorePath = getProperty("system.store.path", System.getProperty("ONTOBASE_STORE_HOME_DIR"));
		} catch (Exception e) {
			setProperty("system.store.path", System.getProperty("ONTOBASE_STORE_HOME_DIR"));
			systemStorePath = getProperty("system.store.path");
		}
    	
		// An empty path resets the store home to ONTOBASE_HOME_DIR plus "/store/".
		if( "".equals(systemStorePath) ) {
			System.setProperty("ONTOBASE_STORE_HOME_DIR", System.getProperty("ONTOBASE_HOME_DIR") + "/store/");
			systemStorePath = System.getProperty("ONTOBASE_STORE_HOME_DIR");
		}
		
		File file = new File( systemStorePath );
		// When the path names an existing file, the method only logs, so ONTOBASE_STORE_HOME_DIR
		// keeps its earlier value while systemStorePath still holds the file path.
		if(file.isFile()) {
			// directory가 아니고, File이면 로그를 남기고 default Store Path로 서버 구현을 한다.
			LogManager.getLogInstance("consoleManager").info("Store Path가 올바르지 않습니다. 기본 store패스로 서버를 부팅합니다.");
		} 
		else {
			if(file.isDirectory()) {
				// nothing..
			}
			else {
				// A missing directory is created; the result of mkdirs is not checked.
				file.mkdirs();
			}
			
			// The system property is normalized to an absolute path with a trailing separator. For
			// example, the relative "data" becomes "<working dir>/data/".
			System.setProperty("ONTOBASE_STORE_HOME_DIR", file.getAbsolutePath() + File.separator);
		}
		
		// Logs the canonical form of whatever value the system property holds now.
		file = new File(System.getProperty("ONTOBASE_STORE_HOME_DIR"));
		try {
			LogManager.getLogInstance("consoleManager").info( "ONTOBASE_STORE_HOME_DIR : " + file.getCanonicalPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public String getSystemStorePath() {
    	// A null path becomes "" so callers can trim or compare the result without a null check.
    	if( systemStorePath != null ) 
    		return systemStorePath.trim();
    	else
    		return "";
    }
    
    public void setSystemStorePath(String path) {
    	// Only the field and the property change. setupStorePath runs only from the constructor,
    	// so the system property and the directory stay as they were.
    	this.systemStorePath = path;
    	setProperty("system.store.path", path);
    }


	public boolean changeProperty() {
    	try {
    		synchronized (this) {
    	        // Saves are serialized on this object. Opening the file with FileOutputStream
    	        // empties it before the full property set is written as UTF-8.
    	        store( new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getFileName()), "UTF-8")) , "server standard setting info.");
    		}
            
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }	        
        
	        return true;
	}
    
    public String	getIp() {
    	return ip;
    }
    
    public int	getPort() {
    	return StringUtil.parseInt(port.trim(), 9999);
    }
    
    public int getManagerPort() {
    	return StringUtil.parseInt(managerPort.trim(), 9995);
    }
    
    public ServerInfo getMainServerInfo() {
		// Built from the local ip and ports, not from the clone.main keys.
		return new ServerInfo("Main", getIp(), getPort(), getManagerPort() );
	}
    
    public boolean	getIsMainMode() {
    	// Boolean(String) gives true only for "true" in any letter case; every other value gives
    	// false.
    	return new Boolean(isMainMode).booleanValue();
    }
    
    
    public String	getLogSystemLevel() {
    	return logSystemLevel.trim();
    }
    
    
	
    public String	getDatabaseUser() {
    	return databaseUser.trim();
    }
	
	
    public String	getDatabasePwd() {
    	return databasePwd.trim();
    }
	
	
    public String	getDatabaseConnectName() {
    	return databaseConnectName.trim();
    }

    public String	getDatabaseConnectIP() {
    	if( getIsMainMode() )
    		return databaseConnectIP.trim();
    	return databaseConnectIP.trim();
    }
    
    public int	getDatabaseConnectPort() {
    	return StringUtil.parseInt(databaseConnectPort.trim(), 10000);
    }
        
    
    public int	getThreadPoolSize() {
    	return StringUtil.parseInt(threadPoolSize.trim(), 50);
    }
    
    
    public int	getThreadPoolMaxSize() {
    	return StringUtil.parseInt(threadPoolMaxSize.trim(), 100);
    }
    
    public String getMainIP() {
    	return mainIP.trim();
    }
    
    public int getMainManagerPort() {
    	// The load-time default is "19995", while 9995 is only the fallback passed to parseInt.
    	return StringUtil.parseInt(mainManagerPort.trim(), 9995);
    }
    
    public String getAlias() {
    	return alias.trim();
    }
    
    public MailProp getMailProp() {
    	// Reads the keys on every call, so values given to setMailProp show up at once without
    	// reloading.
    	return new MailProp(
    					getProperty("report.mail.use","false"),
    					getProperty("report.mail.smtp.host","localhost"),
    					getProperty("report.mail.from.email","admin@mail.example"),
    					getProperty("report.mail.to.email","admin@mail.example"),
    					getProperty("report.mail.smtp.auth.user","admin"),
    					getProperty("report.mail.smtp.auth.pwd","admin")
    			);
    }
    
    
    /**
     * 서버 설정에 대하여 변경할 부분이 있으면 Setter를 사용해서 만들어야 하며,
     * 메소드를 통해 Memory + Property 값에 함께 반영한다.
     * @param alias
     */
    
	public void setAlias(String alias) {
		// The setters change memory only; call changeProperty to write the change to the file.
		this.alias = alias;
		setProperty("system.alias", this.alias);
	}

	public void setLogSystemLevel(String logSystemLevel) {
		this.logSystemLevel = logSystemLevel;
		setProperty("system.log.system.level", this.logSystemLevel);
	}
	

	public void setDatabaseUser(String databaseUser) {
		this.databaseUser = databaseUser;
		setProperty("database.user", this.databaseUser);
	}

	public void setDatabasePwd(String databasePwd) {
		this.databasePwd = databasePwd;
		setProperty("database.pwd", this.databasePwd);
	}

	public void setDatabaseConnectName(String databaseConnectName) {
		this.databaseConnectName = databaseConnectName;
		setProperty("database.connect.dbname", this.databaseConnectName);
	}

	public void setDatabaseConnectIP(String databaseConnectIP) {
		this.databaseConnectIP = databaseConnectIP;
		setProperty("database.connect.ip", this.databaseConnectIP);
	}
	
	public void setDatabaseConnectPort(String databaseConnectPort) {
		this.databaseConnectPort = databaseConnectPort;
		setProperty("database.connect.port", this.databaseConnectPort);
	}	
	
	public void setThreadPoolSize(String threadPoolSize) {
		this.threadPoolSize = threadPoolSize;
		setProperty("system.util.threadpool.size", this.threadPoolSize);
	}

	public void setThreadPoolMaxSize(String threadPoolMaxSize) {
		this.threadPoolMaxSize = threadPoolMaxSize;
		setProperty("system.util.threadpool.maxsize", this.threadPoolMaxSize);
	}
	
	
	public void setLogRemainDate(String logRemainDate) {
		this.logRemainDate = logRemainDate;
		setProperty("system.log.keep.date", this.logRemainDate);
	}

	
	/**
	 * maialing register & update
	 * @param emailAlarmUsage
	 * @param smtpHost
	 * @param sendEmail
	 * @param receiveEmail
	 * @param smtpUser
	 * @param smtpPwd
	 */
	public void setMailProp(String emailAlarmUsage, String smtpHost,
			String sendEmail, String receiveEmail, String smtpUser,
			String smtpPwd) {
		
		// Only properties change here, and there are no fields for them; changeProperty must run
		// for the change to reach the file.
		setProperty("report.mail.use", emailAlarmUsage);

		setProperty("report.mail.smtp.host", smtpHost);
		setProperty("report.mail.from.email", sendEmail);
		setProperty("report.mail.to.email", receiveEmail);
		setProperty("report.mail.smtp.auth.user", smtpUser);
		setProperty("report.mail.smtp.auth.pwd", smtpPwd);
	}
	
	public int getLogRemainDate() {
		// Returns 30 when the field is null; otherwise 30 is only the fallback passed to parseInt.
		if( logRemainDate == null )
			return 30;
		else
			return StringUtil.parseInt(logRemainDate.trim(), 30);
	}    
    

  
}
