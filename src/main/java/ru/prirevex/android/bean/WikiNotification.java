/*
 * Data holder pairing a date, text, period and app section.
 */
package ru.prirevex.android.bean;

public class WikiNotification {
	public long date = 0;
	public String text = "";
	public int period = 0;
	public String appPart = "";

}
