/*
 * Shows a list of articles for a child's age period, or, when the arguments turn on favourites
 * mode, just the one article passed in them. initView first runs initData to pick the articles and
 * the period, then builds the action bar and the list, and either hides the period selector or
 * wires a spinner. Picking a spinner entry reloads the list from DataManager for that entry.
 * Tapping the period selector opens the spinner. On return to this fragment, a pregnant user is
 * moved to MotherFragment; otherwise the spinner is moved to DataManager's current period if it
 * has changed.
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
import java.util.Locale;

import ru.prirevex.android.R;
import ru.prirevex.android.activities.MainActivity;
import ru.prirevex.android.bean.Article;
import ru.prirevex.android.bean.User;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.model.SearchFragment;
import ru.prirevex.android.utils.ArticleListAdapter;
import ru.prirevex.android.views.BuebchenActionBar;
import ru.prirevex.android.views.PeriodSelector;

public class ChildFragment extends AbstractFragment implements
        View.OnClickListener, SearchFragment {
    /**
     * Holds zero or one article in favourites mode; outside it, it is replaced on each spinner
     * selection.
     */
    private ArrayList<Article> infoList;
    private ListView listView;
    private ArticleListAdapter listAdapter;
    private PeriodSelector periodSelector;
    private Spinner periodSpinner;
    private BuebchenActionBar actionBar;
    private boolean isFavoriteMode = false;
    /**
     * Used both as the spinner position and as the period passed to DataManager; it is only
     * assigned outside favourites mode.
     */
    private int period;
    /**
     * Lower-casing in performSearch uses this Russian locale, not the device default.
     */
    private Locale locale = new Locale("ru");

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        return getOnCreateView(inflater, R.layout.fragment_child);

    }

    /**
     * Инициализация специфичных данных для текущего экземпляра фрагмента.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            isFavoriteMode = bundle
                    .getBoolean(EXTRAS_FRAGMENT_FAVORITES_MODE, false);
        }
        if (isFavoriteMode) {
            // isFavoriteMode can only become true inside the bundle check above, so bundle is not
            // null here.
            Article article = ((Article) bundle
                    .getSerializable(Article.ARTICLE_EXTRAS));
            infoList = new ArrayList<Article>();
            if (article != null) {
                infoList.add(article);
            }
		} else {
            period = DataManager.getCurrentPeriod();
            infoList = DataManager.getArticlesList(false, period);
        }
    }

    @Override
    protected void initView() {
        // Must run first, because the adapter, the early return and the spinner selection below
        // all read infoList, period and isFavoriteMode.
        initData();
        View view = getView();
        initActionBar(view);
        // Инициализация ListView
        listView = (ListView) view
                .findViewById(R.id.child_fragment_list_view);
        // Добавление скрытого футера, для того, чтобы ListView не закрывало
        // дочерним FrameLayout-ом
        View listFooter = getActivity().getLayoutInflater().inflate(
                R.layout.period_selector, listView, false);
        // INVISIBLE rather than GONE, so the footer keeps the selector layout's height while
        // drawing nothing.
        listFooter.setVisibility(View.INVISIBLE);
        listView.addFooterView(listFooter);
        listView.setFooterDividersEnabled(false);
        if (listView != null) {
            // Очищаем адаптер ListView
            listView.setAdapter(null);
        }
        // A favourite with no article leaves the list without an adapter, and periodSelector and
        // periodSpinner are never assigned; a period with no articles still gets its selector.
        if (infoList == null || infoList.size() == 0 && isFavoriteMode) {
            return;
        }
        listAdapter = new ArticleListAdapter(this, infoList);
        listView.setAdapter(listAdapter);
        periodSelector = (PeriodSelector) view
                .findViewById(R.id.child_fragment_period_selector);
        // Outside favourites mode, a tap on the selector is forwarded to the spinner in onClick.
        periodSelector.setOnClickListener(this);
        if (isFavoriteMode) {
            periodSelector.setVisibility(View.GONE);
		} else {
            initPeriodSpinner(view);
        }
    }

    /**
     * Инициализация ActionBar-а.
     * 
     * @param view
     *            корень
     */
    private void initActionBar(View view) {
        actionBar = (BuebchenActionBar) view
                .findViewById(R.id.child_fragment_action_bar);
        actionBar.setTitle(R.string.fragment_child_title);
        actionBar
                .setToggleButton(this);
        actionBar.disableRightButton();
    }

    /**
     * Настройка спинера с периодом.
     * 
     * @param view
     *            корневой View (или Container)
     */
    private void initPeriodSpinner(final View view) {
        periodSpinner = (Spinner) view
                .findViewById(R.id.child_fragment_period_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.child_age,
                R.layout.spinner_pregnancy_terms_list_item);
        periodSpinner.setAdapter(adapter);
        // The selection is set before the listener is attached below.
        periodSpinner.setSelection(period);
        periodSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                            View view, int position, long id) {
                        // the entry's text from the adapter: a selection restored after a restart comes before
                        // the spinner has made its view (view is null then)
                        periodSelector.setTitle((CharSequence) parent.getItemAtPosition(position));
                        // With an ArrayAdapter the row id equals the position, so picking the
                        // third entry gives id 2 and loads the articles for period 2.
                        infoList = DataManager.getArticlesList(false,
                                (int) id);
                        // A new adapter is built for each selection rather than updating the old
                        // one.
                        listView.setAdapter(new ArticleListAdapter(
                                ChildFragment.this, infoList));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }

    @Override
    public void onClick(final View v) {
        // The action bar's toggle button also gets this listener, so any view other than the
        // period selector is ignored here.
        if (v == periodSelector) {
            // performClick opens the spinner's dropdown, so the selector works as the spinner's
            // visible trigger.
            periodSpinner.performClick();
		}
    }

    /**
	 * Выполнение поиска.
	 * 
	 * @param keyWord
	 *            ключевое слово
	 */
    @Override
    public void performSearch(String keyWord) {
        keyWord.toLowerCase(locale);
	}

    @Override
    public void onReturnToFragment() {
        super.onReturnToFragment();
        User user = User.getInstance();
        // Переход на окно беременности, если беременность подтверждена.
        if (user.isPregnant) {
            ((MainActivity) getActivity()).switchContent(new MotherFragment());
		} else {
            // Favourites mode shows a fixed article and has no spinner to update.
            if (!isFavoriteMode) {
                int newPeriod = DataManager.getCurrentPeriod();
                // The spinner moves only when the stored period differs from the current one. If
                // period is 1 and DataManager now returns 2, the spinner moves to entry 2, and its
                // listener reloads the list for period 2.
                if (period != newPeriod) {
                    period = newPeriod;
                    periodSpinner.setSelection(period);
                }
            }
        }
    }
}
