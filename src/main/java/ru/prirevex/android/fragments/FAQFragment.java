/*
 * Lists the FAQ questions from DataManager and opens a details screen for the one the user taps.
 * initView loads the list before it builds the adapter, because the inner adapter reads the
 * questions field for its count and its rows. A tap takes the question at the same position and
 * passes it in a Bundle to FAQDetailsFragment through startFragment. Rows reuse their views
 * through a holder stored in each view's tag.
 */
package ru.prirevex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.prirevex.android.R;
import ru.prirevex.android.bean.FAQuestion;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.views.BuebchenActionBar;

public class FAQFragment extends AbstractFragment implements AdapterView.OnItemClickListener {

    private BuebchenActionBar actionBar;
    private ListView listView;
    private ListViewItemAdapter adapter;

    /**
     * Shared by the adapter and onItemClick, so a position in either one refers to the same entry.
     */
    private ArrayList<FAQuestion> questions;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        return getOnCreateView(inflater, R.layout.fragment_faq);
    }

    private void initData() {
        questions = DataManager.getFAQuestions();
    }

    @Override
    protected void initView() {
        // Must run before the adapter is set, since getCount and getView read questions.
        initData();

        View view = getView();

        actionBar = (BuebchenActionBar) view.findViewById(R.id.faq_action_bar);
        actionBar.setToggleButton(this);
        actionBar.disableRightButton();
        actionBar.setTitle(R.string.faq_title);

        listView = (ListView) view.findViewById(R.id.faq_list_view);

        adapter = new FAQFragment.ListViewItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
        // The list position indexes questions directly; the row ids from getItemId are all 0 and
        // are not used.
        FAQuestion question = questions.get(position);

        Bundle bundle = new Bundle();
        // Stored under the key that FAQDetailsFragment reads back in its initData.
        bundle.putSerializable(FAQuestion.FAQ_EXTRAS_ID, question);

        startFragment(new FAQDetailsFragment(), bundle);
    }

    /**
     * Caches the title view of an inflated row, so a recycled row skips findViewById.
     */
    private static class ViewHolder {
        public TextView questionTitle;

        public ViewHolder(TextView questionTitle) {
            this.questionTitle = questionTitle;
        }
    }

    final class ListViewItemAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public ListViewItemAdapter() {
            // Takes the inflater from the hosting activity, so the adapter must be created while
            // the fragment has one.
            inflater = getActivity().getLayoutInflater();
        }

        public int getCount() {
            return questions.size();
        }

        public Object getItem(int position) {
            return questions.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            FAQuestion question = questions.get(position);

            ViewHolder viewHolder;

            // A null convertView means a new row, which is inflated and given a holder; otherwise
            // the stored holder is reused and only the title text is set again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_faq_list_item, null);
                TextView questionTitle = (TextView) convertView.findViewById(
                        R.id.question_title_text_view);
                viewHolder = new ViewHolder(questionTitle);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.questionTitle.setText(question.title);

            return convertView;
        }
    }
}
