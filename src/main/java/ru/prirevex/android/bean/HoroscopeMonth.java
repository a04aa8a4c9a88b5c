/*
 * Groups the horoscope items of one month with the month's name and info text.
 */
package ru.prirevex.android.bean;

import java.util.ArrayList;

public class HoroscopeMonth {
	public ArrayList<HoroscopeItem> signes = new ArrayList<HoroscopeItem>();
	public String monthName = "";
	public String info = "";
	
	/**
	 * Builds one comma-separated debug string: the month fields first, then every item's fields in
	 * list order.
	 */
	public String toString(){
		StringBuffer s = new StringBuffer("name "+monthName).append(",info "+info);
		for(HoroscopeItem item: signes){
			s.append(",item.signName "+item.signName).append(",item.dateFrom "+item.dateFrom).append(",item.dateTo "+item.dateTo)
				.append(",child "+item.childHoroscope).append(",parent "+item.parentHoroscope);
		}
		return s.toString();
	}
}
