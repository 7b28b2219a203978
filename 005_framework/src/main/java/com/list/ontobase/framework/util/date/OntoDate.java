package com.list.ontobase.framework.util.date;

/**
 * Parses a fixed-position yyyyMMddHHmm string. Values are not range-checked, so a month of 13 is
 * stored as is.
 */
class OntoDate {
	private String dateType;

	private int year;
	private int month;
	private int date;
	private int hour;
	private int minute;
	
	/**
	 * 200212181512
	 * 
	 * @param dateType
	 * @throws IllegalArgumentException
	 */
	public OntoDate(String dateType) {
		if(dateType == null) {
			throw new IllegalArgumentException("데이터 형이 잘못되었습니다. 예)[200212101420] 실제: " + dateType);
		}
		this.dateType = dateType;
		setDate();
	}
	
	/**
	 * Any extra characters after the twelfth are ignored. Strings that are too short or contain
	 * non-digits are reported as IllegalArgumentException.
	 */
	private void setDate() {
		try {
			setYear(Integer.parseInt(dateType.substring(0, 4)));
			setMonth(Integer.parseInt(dateType.substring(4, 6)));
			setDate(Integer.parseInt(dateType.substring(6, 8)));
			setHour(Integer.parseInt(dateType.substring(8, 10)));
			setMinute(Integer.parseInt(dateType.substring(10, 12)));
		}catch(Exception e) {
			throw new IllegalArgumentException("데이터 형이 잘못되었습니다. 예)[200212101420] 실제: " + dateType);
		}
	}

	/**
	 * @return the year
	 */
	public int getYear() {
		return year;
	}

	/**
	 * @param year the year to set
	 */
	public void setYear(int year) {
		this.year = year;
	}

	/**
	 * @return the month
	 */
	public int getMonth() {
		return month;
	}

	/**
	 * @param month the month to set
	 */
	public void setMonth(int month) {
		this.month = month;
	}

	/**
	 * @return the date
	 */
	public int getDate() {
		return date;
	}

	/**
	 * @param date the date to set
	 */
	public void setDate(int date) {
		this.date = date;
	}

	/**
	 * @return the hour
	 */
	public int getHour() {
		return hour;
	}

	/**
	 * @param hour the hour to set
	 */
	public void setHour(int hour) {
		this.hour = hour;
	}

	/**
	 * @return the minute
	 */
	public int getMinute() {
		return minute;
	}

	/**
	 * @param minute the minute to set
	 */
	public void setMinute(int minute) {
		this.minute = minute;
	}
}
