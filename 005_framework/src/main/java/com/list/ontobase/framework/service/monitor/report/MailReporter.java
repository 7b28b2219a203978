/*
 * Sends error reports as HTML e-mail over SMTP. The singleton reads host, user, password and
 * addresses from PropManager once, in its constructor, and keeps them with the SMTP settings in
 * one shared MailObject. report writes the title and content into that object, and sendMail then
 * builds a session, message and transport and sends it, printing failures instead of throwing.
 */
package com.list.ontobase.framework.service.monitor.report;

import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.bind.MailProp;
import com.list.ontobase.msg.message.primitive.MailReportData;
import com.sun.mail.smtp.SMTPTransport;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 이메일로 에러를 통지한다.<br>
 */
public class MailReporter implements IReporter {
	private static MailReporter instance = new MailReporter();
	
	private MailReporter() {
		mailObj = readProp();
	}

	private MailObject readProp() {
		MailObject mailObj = new MailObject();
		// System.getProperties returns the live JVM properties, so the puts below change them
		// process-wide.
		Properties properties = System.getProperties();
		
		// Prop Manager 로부터 메일을 보내는 데 설정 필요한 데이터를 가져온다.
		MailProp property = PropManager.getInstance().getSystemProp().getMailProp();
		mailObj.host = property.getHost();
		mailObj.userID = property.getUser();
		mailObj.pwd = property.getPwd();
		mailObj.from = property.getFromEmail();
		mailObj.to = property.getToEmail();
		
		// STARTTLS and authentication are on and the port is fixed at 25; only the host comes from
		// configuration.
		properties.put("mail.smtp.starttls.enable", "true");
		properties.put("mail.transport.protocol", "smtp");
		properties.put("mail.smtp.host", mailObj.host);
		properties.put("mail.smtp.auth", "true");
		properties.put("mail.smtp.port", "25");
			
		mailObj.mailProp = properties;
		return mailObj;
	}

	public static MailReporter getInstance() {
		return instance;
	}
	
	/**
	 * Field initialisers run before the constructor body, so this null does not overwrite what
	 * readProp returned.
	 */
	private MailObject mailObj = null;
	
	private class MailObject {
		Properties mailProp = null;
		String host, userID, pwd, from, to, title, content;		
	}
	
	private class UserAuthentication extends Authenticator {
		PasswordAuthentication pa;
		public UserAuthentication(String id, String password) {
			pa = new PasswordAuthentication(id, password);
		}
		public PasswordAuthentication getPasswordAuthentication() {
			return pa;
		}
	}
	
	private void sendMail(MailObject _mailObj) {		
		Session session = null;
		// An authenticator is attached only when both user ID and password are non-null.
		if (_mailObj.userID!=null && _mailObj.pwd!=null) {
			 // getDefaultInstance builds the shared session on its first call and returns that
			 // same session afterwards.
			 session = Session.getDefaultInstance(_mailObj.mailProp, new UserAuthentication(_mailObj.userID, _mailObj.pwd));
		} else {
			session = Session.getDefaultInstance(_mailObj.mailProp, null);
		}
			
		try {
			Message msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(mailObj.from));
			
			InternetAddress[] address = {new InternetAddress(mailObj.to)};
			msg.setRecipients(Message.RecipientType.TO, address);
			
			msg.setSubject(_mailObj.title);
			msg.setSentDate(new Date());
			
			msg.setContent(_mailObj.content, "text/html;charset=UTF-8");
			
			// The cast works because readProp set mail.transport.protocol to smtp.
			SMTPTransport smtp = (SMTPTransport) session.getTransport();
			try {
				smtp.connect(_mailObj.host, _mailObj.userID, _mailObj.pwd);
				
				smtp.sendMessage(msg, msg.getAllRecipients());
			} finally {
				// Closing in finally releases the connection whether sending succeeds or throws.
				smtp.close();
			}
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (MessagingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void report(MailReportData mailReportData) {
		mailObj.pwd = "<MAIL_PASSWORD>";
		// Address h1, alias s1 and message down give "[OntoBase_Error]h1[s1] down", with no
		// separator after the tag.
		mailObj.title = new StringBuilder("[OntoBase_Error]").append(mailReportData.getServerAddress())
				.append("[").append(mailReportData.getServerAlias()).append("] ").append(mailReportData.getErrorMessage())
				.toString();
		mailObj.content = mailReportData.getErrorTraceMessage();
		sendMail(mailObj);
	}
}
