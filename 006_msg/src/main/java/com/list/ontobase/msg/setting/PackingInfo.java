/*
 * Mutable pair of counters, deleted and total, set and read through plain accessors; both start at
 * zero.
 */
package com.list.ontobase.msg.setting;

public class PackingInfo {
	
	private int deleteCnt ;
	private int totalCnt ;
	public int getDeleteCnt() {
		return deleteCnt;
	}
	public void setDeleteCnt(int deleteCnt) {
		this.deleteCnt = deleteCnt;
	}
	public int getTotalCnt() {
		return totalCnt;
	}
	public void setTotalCnt(int totalCnt) {
		this.totalCnt = totalCnt;
	}
	
	

}
