/*
 * Adapter base that turns each section's long day key into its header text by formatting it as a
 * long Russian date. Subclasses supply only the key per section and the data callbacks of
 * SectionRowsAdapter. The mode and context arguments are accepted and not used.
 */
package ru.prirevex.android.utils;

import android.content.Context;
import android.view.LayoutInflater;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * List adapter of day sections (see SectionRowsAdapter). Each section's header is its day key
 * (UTC midnight in ms) shown as a Russian date, e.g. "5 марта 2014". Only mode 0 is used.
 */
public abstract class CalendarSectionableAdapter extends SectionRowsAdapter {

	private final SimpleDateFormat headerFormat = new SimpleDateFormat("d MMMM yyyy", new Locale("ru"));

	public CalendarSectionableAdapter(LayoutInflater inflater, int rowLayoutId, int headerTextViewId, int itemHolderId,
			int mode, Context context) {
		super(inflater, rowLayoutId, headerTextViewId, itemHolderId);
		// Formatting in UTC matches keys given as UTC midnights; in a zone west of UTC the same
		// key would print as the day before.
		headerFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	protected abstract long getHeaderForSection(int section);

	@Override
	String getHeaderText(int section) {
		return headerFormat.format(new Date(getHeaderForSection(section)));
	}
}
