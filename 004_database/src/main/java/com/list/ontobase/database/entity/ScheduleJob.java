/*
 * Holds one row of the SCHEDULE_JOB table as plain mutable fields. ScheduleJobDB fills these
 * fields from query results and reads them back when it binds insert and update parameters. Column
 * values are kept in simple forms: times as Strings, the scheduling flag as a char, and the work
 * type as a String, even though the handler's work-type constants are chars.
 */
package com.list.ontobase.database.entity;

import java.sql.Timestamp;

public class ScheduleJob {

	private int work_id; 
	/**
	 * Kept as a String such as "F", "I" or "E". ScheduleJobDB binds it as it stands and compares
	 * it with "E" in updateTime, so it must hold the same single letter that the char-based
	 * lookups convert to.
	 */
	private String workType;
	private String serviceName; //SERVICE_NAME
	private String storeName; //STORE_NAME
	private String description;
	/**
	 * Holds 'Y' or 'N', matching the ScheduleJobDB constants. A new object holds the char zero
	 * until this is set. fetchAll loads only rows whose value is 'Y'.
	 */
	private char isScheduling; // IS_SCHEDULING
	private String execute_msg; //EXECUTE_MSG
	private byte[] execute_msg_bit;
	/**
	 * Bound with setInt into PERIOD, so an unset object writes 0.
	 */
	private int period; //PERIOD
	/**
	 * Mapped to the EXECUTE_TIME column, not a column named after this field. updateTime
	 * overwrites it together with the real start and end times.
	 */
	private String execute_start_time; //EXECUTE_TIME
	private String real_execute_start_time;
	private String real_execute_end_time;
	
	private Timestamp create_time; //CREATE_TIME
	
	public ScheduleJob(){		
	}
	
	/**
	 * Sets only the two names; every other field keeps its default (null, 0 or char zero) until a
	 * setter runs.
	 */
	public ScheduleJob(String serviceName, String storeName){
		this.serviceName = serviceName;
		this.storeName = storeName;
	}
		
	public int getWork_id() {
		return work_id;
	}


	public void setWork_id(int work_id) {
		this.work_id = work_id;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public char getIsScheduling() {
		return isScheduling;
	}


	public void setIsScheduling(char isScheduling) {
		this.isScheduling = isScheduling;
	}


	public String getExecute_msg() {
		return execute_msg;
	}


	public void setExecute_msg(String execute_msg) {
		this.execute_msg = execute_msg;
	}


	public byte[] getExecute_msg_bit() {
		return execute_msg_bit;
	}


	public void setExecute_msg_bit(byte[] execute_msg_bit) {
		this.execute_msg_bit = execute_msg_bit;
	}


	public int getPeriod() {
		return period;
	}


	public void setPeriod(int period) {
		this.period = period;
	}


	public String getExecute_start_time() {
		return execute_start_time;
	}


	public void setExecute_start_time(String execute_start_time) {
		this.execute_start_time = execute_start_time;
	}


	public String getReal_execute_start_time() {
		return real_execute_start_time;
	}


	public void setReal_execute_start_time(String real_execute_start_time) {
		this.real_execute_start_time = real_execute_start_time;
	}


	public String getReal_execute_end_time() {
		return real_execute_end_time;
	}


	public void setReal_execute_end_time(String real_execute_end_time) {
		this.real_execute_end_time = real_execute_end_time;
	}


	public Timestamp getCreate_time() {
		return create_time;
	}


	public void setCreate_time(Timestamp create_time) {
		this.create_time = create_time;
	}


	public String getServiceName() {
		return serviceName;
	}


	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}


	public String getStoreName() {
		return storeName;
	}


	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}


	public String getWorkType() {
		return workType;
	}


	public void setWorkType(String workType) {
		this.workType = workType;
	}
	
	@Override
	public String toString(){
		// Prints only the id, type, names, flag, message, start time and period. The description,
		// real times, create time and byte field are left out.
		StringBuffer sb = new StringBuffer();
		sb.append(" << ScheduleJob >> ");
		sb.append("\n");		
		sb.append(" [work_id]"); sb.append(this.getWork_id());
		sb.append(" [workType]"); sb.append(this.getWorkType());
		sb.append(" [serviceName]"); sb.append(this.getServiceName());
		sb.append(" [storeName]"); sb.append(this.getStoreName());
		sb.append(" [scheduling]"); sb.append(this.getIsScheduling());
		sb.append(" [execute message]"); sb.append(this.getExecute_msg());
		sb.append(" [start time]"); sb.append(this.getExecute_start_time());
		sb.append(" [period]"); sb.append(this.getPeriod());												
		return sb.toString();
	}
}
