package com.list.ontobase.framework.setting.bind;

/**
 * Immutable holder for the mail settings, with isUse as text.
 */
public class MailProp {
	private String isUse;
	private String host;
	private String fromEmail;
	private String toEmail;
	private String user;
	private String pwd;

	public MailProp(String isUse, String host, String fromEmail,
			String toEmail, String user, String pwd) {
		super();
		this.isUse = isUse;
		this.host = host;
		this.fromEmail = fromEmail;
		this.toEmail = toEmail;
		this.user = user;
		this.pwd = pwd;
	}

	public boolean isUse() {
		// Boolean string parsing: true only for "true" in any case, so null or any other text
		// gives false.
		return new Boolean(isUse).booleanValue();
	}
	
	public String getHost() {
		return host;
	}

	public String getFromEmail() {
		return fromEmail;
	}

	public String getToEmail() {
		return toEmail;
	}

	public String getUser() {
		return user;
	}

	public String getPwd() {
		return pwd;
	}

}
