/*
 * Shows one FAQ entry from the fragment arguments: its title, its answer and a heart button that
 * toggles the entry's favorite flag. initView reads the argument first, because every view it
 * fills depends on the question. Each heart click updates the icon and asks MainActivity to
 * refresh its favorites label.
 */
package ru.prirevex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.prirevex.android.R;
import ru.prirevex.android.activities.MainActivity;
import ru.prirevex.android.bean.FAQuestion;
import ru.prirevex.android.views.BuebchenActionBar;

public class FAQDetailsFragment extends AbstractFragment implements View.OnClickListener {

    private BuebchenActionBar actionBar;

    private TextView answerTitle;
    private TextView answerText;
    private ImageButton likeButton;

    private FAQuestion question;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return getOnCreateView(inflater, R.layout.fragment_faq_details);
    }

    /**
     * Expects the arguments to hold a FAQuestion under FAQuestion.FAQ_EXTRAS_ID, which is the key
     * FAQFragment uses when it opens this screen.
     */
    private void initData() {
        Bundle args = getArguments();
        question = (FAQuestion) args.getSerializable(FAQuestion.FAQ_EXTRAS_ID);
    }

    @Override
    protected void initView() {
        initData();

        View view = getView();

        actionBar = (BuebchenActionBar) view.findViewById(R.id.faq_details_action_bar);
        actionBar.setBackButton(this);
        actionBar.disableRightButton();
        actionBar.setTitle(R.string.faq_details_title);

        answerTitle = (TextView) view.findViewById(R.id.question_title_text);
        answerTitle.setText(question.title);
        answerText = (TextView) view.findViewById(R.id.answer_text_view);
        answerText.setText(question.answer);

        likeButton = (ImageButton) view.findViewById(R.id.faq_details_like_button);
        // A filled heart marks a favorite and an empty heart marks the rest; onClick repeats the
        // same choice after a toggle.
        likeButton.setImageResource(question.isFavorite ? R.drawable.icon_heart_purple :
                R.drawable.icon_heart_purple_empty);
        likeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == likeButton) {
            // The flag is flipped first, so the icon and the favorites label below both read the
            // new state.
            question.changeFavoriteState();

            likeButton.setImageResource(question.isFavorite ? R.drawable.icon_heart_purple :
                    R.drawable.icon_heart_purple_empty);

            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.updateFavoritesButtonText();
        }
    }
}
