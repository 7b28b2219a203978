/*
 * Carries an error's message and stack trace text to a mail reporter. create packs both strings
 * into a two-slot body, slot 0 the message and slot 1 the trace, and the private getters read them
 * back by those indices. When the task runs, it reads the alias, the IP and the mail switch from
 * the system properties. Only if mail use is on does it build a report stamped with the current
 * time in milliseconds and hand it to the reporter.
 */
package com.list.ontobase.framework.msg;

import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.monitor.report.MailReporter;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.primitive.MailReportData;
import com.list.ontobase.msg.message.primitive.StringData;

public class MailReportMessage extends OntoMessage {

	public static OntoMessage create(OntoException ontoE) {
		MailReportMessage msg = new MailReportMessage();

		msg.setReportedData(ontoE.getMessage(), ontoE.getPrintStackTrace());

		return msg;
	}

	/**
	 * Replaces any existing body, and the getters cast slots 0 and 1 to StringData, so the slot
	 * order here must match theirs.
	 */
	private void setReportedData(String errMessage, String errPrintStackTrace) {
		this.body = new MessageBody(2);
		this.body.set(0, new StringData(errMessage));
		this.body.set(1, new StringData(errPrintStackTrace));
	}

	private String getErrPrintStackTrace() {
		return ((StringData) this.body.get(1)).getValue();
	}

	private String getErrMessage() {
		return ((StringData) this.body.get(0)).getValue();
	}

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			public void runnable() {
				String alias = PropManager.getInstance().getSystemProp()
						.getAlias();
				String ipAddress = PropManager.getInstance().getSystemProp()
						.getIp();
				boolean isUse = PropManager.getInstance().getSystemProp()
						.getMailProp().isUse();

				try {
					if (isUse) {
						MailReportData reportData = new MailReportData(alias,
								ipAddress, MailReportMessage.this
										.getErrMessage(),
								MailReportMessage.this
										.getErrPrintStackTrace(), System
										.currentTimeMillis());
						MailReporter.getInstance().report(reportData);
					}
				} catch (Exception e) {
					// Any failure while building or sending the report is logged here and not
					// passed on to the caller of runnable.
					FileLogFactory.getInstance().getSystemLogger().error(e);
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new MailReportMessage();
	}

}
