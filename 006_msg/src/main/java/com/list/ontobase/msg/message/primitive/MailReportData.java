package com.list.ontobase.msg.message.primitive;

import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;

/**
 * Five-slot message body. The slot order is the wire contract: alias, address, message, trace,
 * then the time as a LongData.
 */
public class MailReportData extends MessageBody {

	/**
	 * Kept only so getInstance can create an empty body for deserialization.
	 */
	private MailReportData() {
		/* DO NOT USE */
	}

	/**
	 * 서버에서 발생되는 에러 정보를 전송한다.
	 * 
	 * 서버에서 에러 발생시 메일발송을 위해 사용되는 전송 데이터 구조이다.
	 * 
	 * 실제 데이터 전송시에는 '서버의 별칭(serverAlias)', '전송 일시(reportedTime)',
	 * '서버 에러 메세지(errorMessage)', '서버 주소(serverAddress)',
	 * '서버에서 발생된 에러의 stack trace(errorTraceMesage)'가 Array형태로 전송되고,
	 * 수신측에서 Client Object로 복구가능하다.
	 *
	 * ----------------------------------------------------------------- 항 목
	 * ---------------------------- 데 이 터 타 입
	 * ----------------------- 첫번째 : 서버의 별칭(serverAlias) --------------------------------
	 * StringData 두번째 : 서버의 주소(serverAddress)
	 * --------------------------------- StringData 세번째 : 서버 에러 메세지(errorMessage)
	 * --------------------------------- StringData 네번째 : serverAliase서버에서 발생된
	 * 에러의 stack trace(errorTrace) --------------------------------- StringData
	 * 다섯번째 : 전송 일시(reportedTime) --------------------------------- LongData
	 * -----------------------------------------------------------------
	 * 
	 * @param serverAlias
	 *            전송하는 서버의 별칭
	 * @param serverAddress
	 *            전송하는 서버의 주소
	 * @param errorMessage
	 *            서버 에러 메세지
	 * @param errorTrace
	 *            서버에서 발생된 에러의 stack trace
	 * @param reportedTime
	 *            전송 일시
	 */
	public MailReportData(String serverAlias, String serverAddress,
			String errorMessage, String errorTrace, long reportedTime) {
		// Slot count 5 must match the indices 0 to 4 that the getters cast below.
		super(5);

		this.set(0, new StringData(serverAlias));
		this.set(1, new StringData(serverAddress));
		this.set(2, new StringData(errorMessage));
		this.set(3, new StringData(errorTrace));
		this.set(4, new LongData(reportedTime));
	}

	/**
	 * 전송하는 서버의 별칭이다.
	 * 
	 * @return 서버의 별명(alias)
	 */
	public String getServerAlias() {
		// The cast assumes slot 0 holds a StringData, as the constructor sets it.
		StringData result = (StringData) this.get(0);
		return result.getValue();
	}

	/**
	 * 전송하는 서버의 주소이다.
	 * 
	 * @return 서버의 주소(IP)
	 */
	public String getServerAddress() {
		StringData result = (StringData) this.get(1);
		return result.getValue();
	}

	/**
	 * 전송하는 서버에서 발생된 메세지이다.
	 * 
	 * @return error message 서버에서 발생된 메세지
	 */
	public String getErrorMessage() {
		StringData result = (StringData) this.get(2);
		return result.getValue();
	}

	/**
	 * 전송하는 서버에서 발생된 에러의 stack trace dump이다.
	 * 
	 * @return error trace dump
	 */
	public String getErrorTraceMessage() {
		StringData result = (StringData) this.get(3);
		return result.getValue();
	}

	/**
	 * 전송한 일시이다.
	 * 
	 * @return 전송한 일시
	 */
	public long getReportedTime() {
		// Slot 4 is the only LongData. The cast fails if the order changes.
		LongData result = (LongData) this.get(4);
		return result.getValue();
	}

	public AbsDataFrame getInstance() {
		return new MailReportData();
	}

}
