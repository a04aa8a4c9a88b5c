/*
 * Shows one disease passed in the arguments: its name and description, plus a clickable web-search
 * link when its url is non-empty. onCreateView reads the argument before the view exists.
 * initView, which the base class runs on the first start, fills the views from it. The url only
 * decides whether the link appears; the link target is built from the disease name.
 */
package ru.prirevex.android.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.prirevex.android.R;
import ru.prirevex.android.bean.Desease;
import ru.prirevex.android.views.BuebchenActionBar;

public class AboutDeseaseFragment extends AbstractFragment {

	// constants ===========================================

	private static final String START_URL = "<a href=https://www.google.com.ua/search?q=";
	private static final String END_URL = "&ie=utf-8&oe=utf-8>";
	private static final String CLOSE_TAG = "</a>";
	private static final String CONNECTOR = "+";

	// Fields ==============================================

    /**
     * Action bar
     */
	private BuebchenActionBar actionBar;

	private Desease desease;

	// Public methods ==================================

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments must be set before the fragment is shown. A missing DESEASE_EXTRAS entry
		// leaves desease null, and initView then leaves both text views untouched.
		desease = (Desease) getArguments().get(DESEASE_EXTRAS);
		return getOnCreateView(inflater, R.layout.fragment_about_desease);
	}

	@Override
	public void initView() {
		View view = getView();
		actionBar = (BuebchenActionBar) view
				.findViewById(R.id.about_deseas_action_bar);
		actionBar.setTitle(R.string.about_deseas_title);
		actionBar.setBackButton(this);
		actionBar.disableRightButton();

		if (desease != null) {
			TextView text = (TextView) view
					.findViewById(R.id.about_deseas_text_view);
			// Name and description are joined with no separator between them.
			text.setText(desease.name + desease.description);

			if(!TextUtils.isEmpty(desease.url)) {
				TextView linkText = (TextView) view
						.findViewById(R.id.about_deseas_link_text_view);
				// search query: name words joined with "+"
				StringBuffer deseaseName = new StringBuffer();
				// For the name "Acute otitis media" the loop gives "Acute+otitis+media". Two
				// spaces in a row give an empty part, so "A  B" becomes "A++B".
				String [] deseaseNameParts = desease.name.split(" ");
				for (int i = 0; i < deseaseNameParts.length; i++) {
					String part = deseaseNameParts[i];
					deseaseName.append(part);
					if(i != deseaseNameParts.length-1 ) {
						deseaseName.append(CONNECTOR);
					} else {
						break;
					}
				}
				// The anchor text comes from a string resource. Html.fromHtml turns the markup
				// into a link span, and LinkMovementMethod makes it respond to taps.
				String html = START_URL + deseaseName + END_URL + getString(R.string.about_deseas_link_text) + CLOSE_TAG;
				linkText.setText(Html.fromHtml(html));
				linkText.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}

	}

}
