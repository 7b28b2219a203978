/*
 * Plain data holder for an account record: a no-arg constructor and a getter and setter per field,
 * with no checks, so any field may stay null.
 */
package com.list.ontobase.database.entity;

import java.sql.Timestamp;

public class Account {

	private String account_id; //ACCOUNT_ID
	private String name; //NAME
	private String password; //PASSWORD
	private String desc; //DESCRIPTION
	private Timestamp create_time; //CREATE_TIME

	public Account(){
	}


	public String getAccount_id() {
		return account_id;
	}


	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getPassword() {
		return password;
	}


	public void setPassword(String password) {
		this.password = password;
	}


	public String getDesc() {
		return desc;
	}


	public void setDesc(String desc) {
		this.desc = desc;
	}


	public Timestamp getCreate_time() {
		return create_time;
	}


	public void setCreate_time(Timestamp create_time) {
		this.create_time = create_time;
	}

	/**
	 * Builds a header line, then one ' [field]value' run per field, leaving out the password.
	 * Unset fields print as null, e.g. ' [desc]null'.
	 */
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(" << Account >> ");
		sb.append("\n");
		sb.append(" [account_id]"); sb.append(this.getAccount_id());
		sb.append(" [name]"); sb.append(this.getName());
		sb.append(" [desc]"); sb.append(this.getDesc());
		sb.append(" [create_time]"); sb.append(this.getCreate_time());
		return sb.toString();
	}
}
