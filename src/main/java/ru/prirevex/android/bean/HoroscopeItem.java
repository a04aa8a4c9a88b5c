/*
 * Holds one zodiac sign's horoscope texts and turns its month.day range strings into millisecond
 * values.
 */
package ru.prirevex.android.bean;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class HoroscopeItem {
	SimpleDateFormat formatter = new SimpleDateFormat("MM.dd", Locale.US);
	
	public String monthName = "";
	public int zodiacSign;
	public String signName = "";
	public String dateFrom = "";
	public String dateTo = "";
	public String childHoroscope = "";
	public String parentHoroscope = "";
	
	/**
	 * Parsing with "MM.dd" gives that day in 1970 in the default time zone; a string that does not
	 * parse returns 0.
	 */
	public long getDateFrom(){
		long date = 0;
		try {
			date = formatter.parse(dateFrom).getTime();
		} catch (Exception e) {
		}
		return date;
	}
	public long getDateTo(){
		long date = 0;
		try {
			date = formatter.parse(dateTo).getTime();
		} catch (Exception e) {
		}
		return date;
	}
}
