package com.list.ontobase.framework.util.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {

	/**
	 * This is a shared SimpleDateFormat, which is not thread-safe, and it is created lazily
	 * without synchronization.
	 */
	private static SimpleDateFormat logFormat;

	public final static String DATE_TIME_PATTERN_DASH = "yyyy.MM.dd(E) HH:mm:ss";
	public final static String DATE_PATTERN = "yyyy-MM-dd";
	public final static String DATE_PATTERN_DASH = "yyyy/MM/dd";

	public static String getLogDate() {
		String pattern = "yyyy-MM-dd HH:mm:ss";
		if (logFormat == null) {
			logFormat = new SimpleDateFormat(pattern);
		}
		return logFormat.format(new Date());
	}

	/**
	 * 밀리세컨드(천분의 1초)로 주어진 시간을 주어진 포맷으로 변환한다.
	 * 
	 * <pre>
	 * DateUtil.getLongDate(&quot;yyyy-MM-dd&quot;, 123456);
	 * </pre>
	 * 
	 * @param datePattern_
	 *            주어진 포맷
	 * @param time
	 *            밀리세컨드(천분의 1초)로 표시되는 시간
	 * @return 주어진 포맷으로 된 날짜 스트링
	 */
	public static String getLongDate(String datePattern_, long time) {
		SimpleDateFormat sdf = new SimpleDateFormat(datePattern_);
		return sdf.format(new Date(time));
	}

	/**
	 * 밀리세컨드로 주어진 시간을 디폴트 포맷으로 변환한다. 예를 들어 "2006-03-29"
	 * 
	 * @param time
	 *            밀리세컨드(천분의 1초)로 표시되는 시간
	 * @return 포맷 "yyyy-MM-dd"으로 된 날짜 문자열
	 */
	public static String getLongDate(long time) {
		return getLongDate(DATE_PATTERN, time);
	}
	
	/**
	 * 현재 시간으로부터  second 이후의 시간을 리턴한다. (현재의 시간을 구할려면 second에 0를 주면 된다.)
	 * @param second
	 * @return 현재 시간 second 이후이 시간 : java.util.Date
	 */
	public static java.util.Date getDateSecond(long second) {
		// second*1000 converts to milliseconds; a negative value gives a time in the past.
		return new java.util.Date(System.currentTimeMillis()+ second*1000);
	}
	
	/**
	 * 현재 시간으로부터  minute 이후의 시간을 리턴한다(현재라면 0)
	 * @param minute
	 * @return java.util.Date
	 */
	public static java.util.Date getDateMinute(int minute) {
		// minute*60 is computed in int before widening to long.
		return DateUtil.getDateSecond(minute * 60);
	}
	
	public static Calendar getDateFromStringFormat(String dateFormat) throws IllegalArgumentException {
		OntoDate date = null;
		try {
			date = new OntoDate(dateFormat);
		}catch(IllegalArgumentException iae) {
			throw iae;
		}
		Calendar c = GregorianCalendar.getInstance();
		// Calendar months are zero-based, hence the -1. Seconds are set to 0, but milliseconds
		// keep the current value from getInstance.
		c.set(date.getYear(), date.getMonth()-1, date.getDate(), date.getHour(), date.getMinute(), 0);
		
		return c;
	}
	
	/**
	 * Mutates the calendar passed in and returns that same instance.
	 */
	public static Calendar addMinute(Calendar cal, int minute) {
		cal.add(Calendar.MINUTE, minute);
		return cal;
	}
	
	public static Calendar addDate(Calendar cal, int date) {
		cal.add(Calendar.DATE, date);
		return cal;
	}
	
	public static Calendar addDate(int date) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, date);
		return cal;
	}
	
	public static String transStringFromCalendar(Calendar calendar) {
		StringBuffer sb = new StringBuffer();
		sb.append(calendar.get(Calendar.YEAR));
		
		// Every field except the year is zero-padded to two digits, giving yyyyMMddHHmm. For
		// example, 2002-12-10 14:20 becomes "200212101420", the same form OntoDate parses.
		sb.append(calendar.get(Calendar.MONTH)+1 < 10? "0"+(calendar.get(Calendar.MONTH)+1):calendar.get(Calendar.MONTH)+1 );
		sb.append(calendar.get(Calendar.DATE) < 10? "0"+calendar.get(Calendar.DATE):calendar.get(Calendar.DATE) );
		
		sb.append(calendar.get(Calendar.HOUR_OF_DAY) < 10? "0"+calendar.get(Calendar.HOUR_OF_DAY):calendar.get(Calendar.HOUR_OF_DAY) );
		sb.append(calendar.get(Calendar.MINUTE) < 10? "0"+calendar.get(Calendar.MINUTE):calendar.get(Calendar.MINUTE) );
		
		return sb.toString();
	}
	
	
}
