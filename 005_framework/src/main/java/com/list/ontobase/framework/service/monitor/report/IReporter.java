package com.list.ontobase.framework.service.monitor.report;

import com.list.ontobase.msg.message.primitive.MailReportData;

/**
 * 오류 발생을 통지하는 기능을 정의한다.<br>
 */
public interface IReporter {
	/**
	 * Implementations receive the alias list, message and trace to send out.
	 */
	public void report(MailReportData errorReport);
}
