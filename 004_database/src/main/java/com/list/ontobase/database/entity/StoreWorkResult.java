/*
 * Plain data holder for the record of one store work: its name and type, service and store, start
 * and finish times, result type, insert, delete and total counts, error message, and redo file
 * date and id. It has a no-arg constructor and a getter and setter per field, with no checks and
 * no derived values.
 */
package com.list.ontobase.database.entity;

import java.sql.Timestamp;

public class StoreWorkResult {

	private int work_id; //WORK_ID
	private String workName; //WORK_NAME
	/**
	 * workType and resultType are single chars, and an unset one stays the zero char. StoreSync
	 * carries workType, redoFileDate and redo_id under the same column names.
	 */
	private char workType; //WORK_TYPE
	private String serviceName; //SERVICE_NAME
	private String storeName; //STORE_NAME
	/**
	 * Timestamps stay null until set, and toString then prints 'null' for them.
	 */
	private Timestamp startTime; //START_TIME
	private Timestamp finishTime; //FINISH_TIME
	private char resultType; //RESULT_TYPE
	private int insertCount; //INSERT_COUNT
	private int deleteCount; //DELETE_COUNT
	/**
	 * totalCount is set on its own, and nothing here keeps it equal to insertCount, deleteCount or
	 * any sum of them.
	 */
	private int totalCount; //TOTAL_COUNT
	private String errorMsg; //ERROR_MSG
	private String redoFileDate; //REDO_FILE_DATE
	private int redo_id; //REDO_ID

	public StoreWorkResult(){
	}


	public int getWork_id() {
		return work_id;
	}


	public void setWork_id(int work_id) {
		this.work_id = work_id;
	}


	public String getWorkName() {
		return workName;
	}


	public void setWorkName(String workName) {
		this.workName = workName;
	}


	public char getWorkType() {
		return workType;
	}


	public void setWorkType(char workType) {
		this.workType = workType;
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


	public Timestamp getStartTime() {
		return startTime;
	}


	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}


	public Timestamp getFinishTime() {
		return finishTime;
	}


	public void setFinishTime(Timestamp finishTime) {
		this.finishTime = finishTime;
	}


	public char getResultType() {
		return resultType;
	}


	public void setResultType(char resultType) {
		this.resultType = resultType;
	}


	public int getInsertCount() {
		return insertCount;
	}


	public void setInsertCount(int insertCount) {
		this.insertCount = insertCount;
	}


	public int getDeleteCount() {
		return deleteCount;
	}


	public void setDeleteCount(int deleteCount) {
		this.deleteCount = deleteCount;
	}


	public int getTotalCount() {
		return totalCount;
	}


	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}


	public String getErrorMsg() {
		return errorMsg;
	}


	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}


	public String getRedoFileDate() {
		return redoFileDate;
	}


	public void setRedoFileDate(String redoFileDate) {
		this.redoFileDate = redoFileDate;
	}


	public int getRedo_id() {
		return redo_id;
	}


	public void setRedo_id(int redo_id) {
		this.redo_id = redo_id;
	}

	/**
	 * Writes a header line, then ' [name]value' for all fourteen fields in declaration order, e.g.
	 * ' [insertCount]3 [deleteCount]0'. Unset object fields print as 'null' and unset counts as 0.
	 */
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(" << StoreWorkResult >> ");
		sb.append("\n");
		sb.append(" [work_id]"); sb.append(this.getWork_id());
		sb.append(" [workName]"); sb.append(this.getWorkName());
		sb.append(" [workType]"); sb.append(this.getWorkType());
		sb.append(" [serviceName]"); sb.append(this.getServiceName());
		sb.append(" [storeName]"); sb.append(this.getStoreName());
		sb.append(" [startTime]"); sb.append(this.getStartTime());
		sb.append(" [finishTime]"); sb.append(this.getFinishTime());
		sb.append(" [resultType]"); sb.append(this.getResultType());
		sb.append(" [insertCount]"); sb.append(this.getInsertCount());
		sb.append(" [deleteCount]"); sb.append(this.getDeleteCount());
		sb.append(" [totalCount]"); sb.append(this.getTotalCount());
		sb.append(" [errorMsg]"); sb.append(this.getErrorMsg());
		sb.append(" [redoFileDate]"); sb.append(this.getRedoFileDate());
		sb.append(" [redo_id]"); sb.append(this.getRedo_id());
		return sb.toString();
	}
}
