/*
 * Shows pregnancy articles in a list, either for one pregnancy week or, in favourites mode, just
 * the single article passed in the arguments. initView first runs initData, then builds the action
 * bar and the list with its footer and adapter. Outside favourites mode it also builds a spinner
 * of terms whose selection reloads the list. Tapping the period selector opens that spinner. When
 * the user comes back to this fragment, it switches to the child fragment if the user is no longer
 * pregnant, or moves the spinner if the stored term has changed.
 */
package ru.prirevex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import ru.prirevex.android.R;
import ru.prirevex.android.activities.MainActivity;
import ru.prirevex.android.bean.Article;
import ru.prirevex.android.bean.User;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.utils.ArticleListAdapter;
import ru.prirevex.android.views.BuebchenActionBar;
import ru.prirevex.android.views.PeriodSelector;

public class MotherFragment extends AbstractFragment implements View.OnClickListener {

	BuebchenActionBar actionBar;

	private int pregnancyTerm = 0;

	private Spinner periodSpinner;

	private ListView listView;

	private PeriodSelector periodSelector;

	private ArrayList<Article> infoList;

	private User user;

	private ArticleListAdapter listAdapter;

	private boolean isFavoriteMode = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getOnCreateView(inflater, R.layout.fragment_mother);
	}

	/**
	 * Sets isFavoriteMode and infoList. The bundle is only read in favourites mode, and that flag
	 * can only be true after the bundle was found non-null.
	 */
	private void initData() {
		user = User.getInstance();
		Bundle bundle = getArguments();
		if (bundle != null) {
			isFavoriteMode = bundle.getBoolean(EXTRAS_FRAGMENT_FAVORITES_MODE, false);
		}
		if (isFavoriteMode) {
			Article article = (Article) bundle.getSerializable(Article.ARTICLE_EXTRAS);
			infoList = new ArrayList<Article>();
			if (article != null) {
				infoList.add(article);
			}
		} else {
			// The term is remembered so that onReturnToFragment can tell whether it has changed
			// since.
			pregnancyTerm = user.getPregnancyTerms();
			infoList = DataManager.getArticlesList(true, pregnancyTerm);
		}
	}

	@Override
	protected void initView() {
		initData();
		View view = getView();

		initActionBar(view);

		listView = (ListView) view.findViewById(R.id.mother_list_view);
		// The footer is inflated from the period selector layout and made INVISIBLE, which keeps
		// its space, so the list ends with a blank area of the selector's height.
		View listFooter = getActivity().getLayoutInflater().inflate(R.layout.period_selector, listView, false);
		listFooter.setVisibility(View.INVISIBLE);
		listView.addFooterView(listFooter);
		listView.setFooterDividersEnabled(false);

		if (listView != null) {
			listView.setAdapter(null);
		}

		// A favourite with no article leaves periodSpinner unset, so the period selector gets no
		// listener and the spinner is never created; a week with no articles still gets them.
		if (infoList != null && (infoList.size() != 0 || !isFavoriteMode)) {

			listAdapter = new ArticleListAdapter(this, infoList);
			listView.setAdapter(listAdapter);

			periodSelector = (PeriodSelector) view.findViewById(R.id.mother_fragment_period_selector);
			periodSelector.setOnClickListener(this);

			if (isFavoriteMode) {
				periodSelector.setVisibility(View.GONE);
			} else {
				// The spinner is only built here, so periodSpinner stays null in favourites mode.
				// onClick and onReturnToFragment rely on it being set outside that mode.
				initPeriodSpinner(view);
			}

		}

	}

	private void initPeriodSpinner(View view) {
		periodSpinner = (Spinner) view.findViewById(R.id.fragment_mother_terms_spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.pregnancy_terms,
				R.layout.spinner_pregnancy_terms_list_item);
		periodSpinner.setAdapter(adapter);
		periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// the entry's text from the adapter: a selection restored after a restart comes before
				// the spinner has made its view (view is null then)
				periodSelector.setTitle((CharSequence) parent.getItemAtPosition(position));

				// the first entry stands for the user's current term
				long term = id == 0 ? pregnancyTerm : id;
				infoList = DataManager.getArticlesList(true, (int) term);
				listView.setAdapter(new ArticleListAdapter(MotherFragment.this, infoList));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// The spinner position equals the term. For term 12, position 12 is selected; for this
		// adapter the id is also 12, so the listener loads the articles for term 12.
		periodSpinner.setSelection(user.getPregnancyTerms());
	}

	private void initActionBar(View view) {
		actionBar = (BuebchenActionBar) view.findViewById(R.id.mother_action_bar);
		actionBar.setTitle(R.string.fragment_mother_title);
		actionBar.setToggleButton(this);
		actionBar.disableRightButton();
	}

	@Override
	public void onClick(View v) {
		// Opens the spinner's dropdown. Clicks from other views do nothing here.
		if (v == periodSelector) {
			periodSpinner.performClick();
		}
	}

	@Override
	public void onReturnToFragment() {
		super.onReturnToFragment();

		User user = User.getInstance();
		// Leaves pregnancy content for the child section as soon as the user is no longer
		// pregnant. Favourites mode skips the term check.
		if (!user.isPregnant) {
			((MainActivity) getActivity()).switchContent(new ChildFragment());
		} else if (!isFavoriteMode) {
			int newPregnancyTerm = user.getPregnancyTerms();
			if (pregnancyTerm != newPregnancyTerm) {
				pregnancyTerm = newPregnancyTerm;
				infoList = DataManager.getArticlesList(true, pregnancyTerm);
				// Changing the selection fires onItemSelected, which sets the title, reloads
				// infoList and installs a new adapter.
				periodSpinner.setSelection(pregnancyTerm);
			}

		}
	}
}
