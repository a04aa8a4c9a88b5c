/*
 * Background span whose colour is read once from menu_green, at construction, so each span keeps
 * the colour it was made with.
 */
package ru.prirevex.android.utils;

import android.content.Context;
import android.text.style.BackgroundColorSpan;

import ru.prirevex.android.R;

/**
 * Marks a disease name in a vaccination text with the green background of the progress section.
 */
public class DeseaseSpan extends BackgroundColorSpan {

	public DeseaseSpan(Context context) {
		super(context.getResources().getColor(R.color.menu_green));
	}
}
