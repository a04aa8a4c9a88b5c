/*
 * Base adapter that maps list rows to sections and cells. getCount sums the rows of every section.
 * getView walks the sections from the start to find a row's section and each cell's flat data
 * index, then calls the subclass's bindView for every used cell. getHeaderText is package-private,
 * so only subclasses in this package can give headers.
 */
package ru.prirevex.android.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Common part of SectionableAdapter and CalendarSectionableAdapter: lays the data out in sections,
 * one row layout per list row, as many cells a row as the row's item holder has children. A section
 * starts on a new row, which shows the section header; unused cells are hidden. Section counts are
 * read on every call, so notifyDataSetChanged picks up changed sections.
 */
public abstract class SectionRowsAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final int rowLayoutId;
	private final int headerTextViewId;
	private final int itemHolderId;
	/**
	 * Set by getColumns, where 0 means not yet measured. Once set it never changes, so every row
	 * must have the same number of cells.
	 */
	private int columns;

	protected SectionRowsAdapter(LayoutInflater inflater, int rowLayoutId, int headerTextViewId, int itemHolderId) {
		this.inflater = inflater;
		this.rowLayoutId = rowLayoutId;
		this.headerTextViewId = headerTextViewId;
		this.itemHolderId = itemHolderId;
	}

	protected abstract int getDataCount();

	protected abstract int getSectionsCount();

	protected abstract int getCountInSection(int section);

	protected abstract int getTypeFor(int dataPosition);

	protected abstract void bindView(View cell, int dataPosition);

	abstract String getHeaderText(int section);

	private int getColumns() {
		if (columns == 0) {
			View row = inflater.inflate(rowLayoutId, null);
			// An item holder without children would give 0 and a division by zero in
			// getRowsInSection, hence the floor of 1.
			columns = Math.max(1, ((ViewGroup) row.findViewById(itemHolderId)).getChildCount());
		}
		return columns;
	}

	private int getRowsInSection(int section) {
		// Ceiling division: 7 items in 3 columns give (7 + 2) / 3 = 3 rows. An empty section gives
		// 0 rows and so shows no header.
		return (getCountInSection(section) + getColumns() - 1) / getColumns();
	}

	@Override
	public int getCount() {
		int rows = 0;
		int sections = getSectionsCount();
		for (int s = 0; s < sections; s++)
			rows += getRowsInSection(s);
		return rows;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(rowLayoutId, parent, false);
		// finds the section of this row, its row within the section and the data offset of the section
		int section = 0;
		int dataOffset = 0;
		int rowInSection = position;
		// Example with sections of 2, 5 and 4 items in 2 columns, which take 1, 3 and 2 rows.
		// Position 3 skips section 0, leaving rowInSection 2 in section 1 with dataOffset 2. Its
		// first cell then binds data 2 + 4 = 6, and the second is hidden because index 5 is not
		// below 5.
		while (rowInSection >= getRowsInSection(section)) {
			rowInSection -= getRowsInSection(section);
			dataOffset += getCountInSection(section);
			section++;
		}
		TextView header = (TextView) row.findViewById(headerTextViewId);
		if (rowInSection == 0) {
			// Only a section's first row shows the header; the else branch hides it again on
			// recycled rows.
			header.setText(getHeaderText(section));
			header.setVisibility(View.VISIBLE);
		} else {
			header.setVisibility(View.GONE);
		}
		ViewGroup holder = (ViewGroup) row.findViewById(itemHolderId);
		int count = getCountInSection(section);
		for (int i = 0; i < holder.getChildCount(); i++) {
			View cell = holder.getChildAt(i);
			int index = rowInSection * getColumns() + i;
			if (index < count) {
				cell.setVisibility(View.VISIBLE);
				bindView(cell, dataOffset + index);
			} else {
				// INVISIBLE rather than GONE, so an unused cell still takes its slot in the row.
				cell.setVisibility(View.INVISIBLE);
			}
		}
		return row;
	}
}
