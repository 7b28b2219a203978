/*
 * Holds configuration key strings as constants grouped in nested classes. Setting covers
 * system-wide keys for network addresses and ports, logging, a thread pool, the database
 * connection and mail reporting. Store covers per-store keys for search, rules, transactions,
 * indexing, caching, build commands and backup, and Store.Values supplies default values.
 */
package com.list.ontobase.msg.util;

/**
 * Property key names.
 */
public class PropertyKey {

    public static class Setting {

		/**
		 * Each field name in Setting is its key with the dots replaced by underscores.
		 */
		public static final String system_alias					= "system.alias";
        public static final String system_main						= "system.main";
        public static final String system_ip						= "system.ip";
        public static final String system_port						= "system.port";
        public static final String system_manager_port				= "system.manager.port";
	    public static final String system_store_path		    	= "system.store.path";
		/**
		 * Keys under the clone.main prefix, parallel to system.ip and system.manager.port.
		 */
		public static final String clone_main_ip					= "clone.main.ip";
		public static final String clone_main_manager_port			= "clone.main.manager.port";
		/**
		 * Keys for the system log level and for the log keep date.
		 */
		public static final String system_log_system_level			= "system.log.system.level";
		public static final String system_log_keep_date				= "system.log.keep.date";
		/**
		 * Keys for the size and the maximum size of the util thread pool.
		 */
		public static final String system_util_threadpool_size		= "system.util.threadpool.size";
		public static final String system_util_threadpool_maxsize	= "system.util.threadpool.maxsize";
		
		//db
		public static final String database_user                       = "database.user";   
		/**
		 * Database login and connection keys; the connection is given by ip, dbname and port.
		 */
		public static final String database_pwd                        = "database.pwd";     
		public static final String database_connect_ip                 = "database.connect.ip";     
		public static final String database_connect_dbname                 = "database.connect.dbname";
		public static final String database_connect_port                 = "database.connect.port";		
		
		/**
		 * Mail reporting keys: report.mail.use, then the SMTP host, sender, recipient and auth
		 * credentials.
		 */
		public static final String report_mail_use					   = "report.mail.use";
		public static final String report_mail_smtp_host               = "report.mail.smtp.host";
		public static final String report_mail_from_email              = "report.mail.from.email";
		public static final String report_mail_to_email 			   = "report.mail.to.email";
		public static final String report_mail_smtp_auth_user          = "report.mail.smtp.auth.user";
		public static final String report_mail_smtp_auth_pwd           = "report.mail.smtp.auth.pwd";
    }
	
    public static class Store {

    	/**
    	 * Store keys keep mixed case, as in rep.cacheSize, and divisionSize and description carry
    	 * no prefix.
    	 */
    	public static final String search_text									= "search.text";
		public static final String rule_materialize								= "rule.materialize";
		public static final String user_rule_file								= "user.rule.file";
		public static final String rule_file									= "rule.file";
		public static final String trans_use									= "trans.use";
		public static final String index_type									= "index.type";
		public static final String description									= "description";
		public static final String rep_cacheSize								= "rep.cacheSize";
		public static final String divisionSize                      = "divisionSize";
		public static final String index_nodeSize								= "index.nodeSize";
		public static final String index_cacheSize								= "index.cacheSize";
		public static final String rep_nodeSize									= "rep.nodeSize";
		public static final String rep_countPerSegment							= "rep.countPerSegment";
		
		
		/**
		 * Keys for commands paired as pre and post around full and incremental builds.
		 */
		public static final String pre_full_build_cmd                          ="pre.full.build.cmd";   
		public static final String post_full_build_cmd                        = "post.full.build.cmd";
		public static final String pre_inc_build_cmd							= "pre.inc.build.cmd";
		public static final String post_inc_build_cmd							= "post.inc.build.cmd";
		
		public static final String backup_process_usage							= "backup.process.usage";

    	
    	/**
    	 * Default values; default_rule_file holds a rules file name.
    	 */
    	public static class Values {
    		
    		// STORE
    		public static final String default_rule_file = "owl_middle.rules";
    	}
    }
}
