/*
 * Thin subclass that shows each section's given String as its header unchanged. The mode argument
 * is accepted and not passed on.
 */
package ru.prirevex.android.utils;

import android.view.LayoutInflater;

/**
 * List adapter of sections with text headers, several cells a row (see SectionRowsAdapter).
 * Only mode 0 is used.
 */
public abstract class SectionableAdapter extends SectionRowsAdapter {

	public SectionableAdapter(LayoutInflater inflater, int rowLayoutId, int headerTextViewId, int itemHolderId, int mode) {
		super(inflater, rowLayoutId, headerTextViewId, itemHolderId);
	}

	protected abstract String getHeaderForSection(int section);

	@Override
	String getHeaderText(int section) {
		return getHeaderForSection(section);
	}
}
