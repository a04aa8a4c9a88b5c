/*
 * Clickable span bound to one fragment and one Desease. A tap packs the disease into a new Bundle
 * and asks that fragment to start a fresh AboutDeseaseFragment with it.
 */
package ru.prirevex.android.utils;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import ru.prirevex.android.bean.Desease;
import ru.prirevex.android.fragments.AboutDeseaseFragment;
import ru.prirevex.android.fragments.AbstractFragment;

/**
 * Opens AboutDeseaseFragment for its disease when the marked name is tapped.
 */
public class DeseaseClickableSpan extends ClickableSpan {

	private final AbstractFragment fragment;
	private final Desease desease;

	public DeseaseClickableSpan(AbstractFragment fragment, Desease desease) {
		this.fragment = fragment;
		this.desease = desease;
	}

	@Override
	public void onClick(View widget) {
		Bundle args = new Bundle();
		// The disease is serialized into the arguments under DESEASE_EXTRAS, so the opened
		// fragment gets its own copy after a restore.
		args.putSerializable(AbstractFragment.DESEASE_EXTRAS, desease);
		fragment.startFragment(new AboutDeseaseFragment(), args);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// keeps the colour of the name's ForegroundColorSpan, without link colour or underline
	}
}
