/*
 * Data holder for a vaccination entry: id, period, mixed items, styled text.
 */
package ru.prirevex.android.bean;

import android.text.SpannableString;

import java.util.ArrayList;

public class VaccinationItem {
	public int id = 0;
	public int period = 0;
	public ArrayList<Object> items = new ArrayList<Object>();
	public SpannableString span = null;

}
