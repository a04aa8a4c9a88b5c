/*
 * Exercises the pregnancy articles screen, opened from menu entry (0, 0) for a profile at week 20.
 * Two helpers read the period selector's text and the list's visible texts. The test expands and
 * collapses the part of an article after its cut, checks its image, toggles the favourite and the
 * menu's count, and picks another week from the selector's dialog. It then checks that the week
 * follows the profile when the screen returns from the back stack and after the activity is
 * recreated.
 */
package ru.prirevex.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ru.prirevex.android.AppHost;
import ru.prirevex.android.AppTestCase;
import ru.prirevex.android.R;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.views.PeriodSelector;

public class MotherFragmentTest extends AppTestCase {

    private List<String> texts() {
        return AppHost.visibleTexts(view(R.id.mother_list_view));
    }

    private String selector() {
        return ((PeriodSelector) view(R.id.mother_fragment_period_selector)).periodTextView.getText().toString();
    }

    @Test
    public void articlesOfTheWeekMoreImageHeartAndOtherWeeks() {
        pregnantProfile(20);
        startMain();
        openMenu(0, 0);
        frames();
        assertEquals("20-я неделя", selector());
        assertTrue(texts().contains("Неделя 20: малыш"));

        // "more" shows the part after [cut] and hides it again
        View article = ((ListView) view(R.id.mother_list_view)).getChildAt(0);
        TextView more = (TextView) article.findViewById(R.id.article_label_more_view);
        String hidden = "Многие мамы, ожидающие первенца, чувствуют первые шевеления именно в это время.";
        // Before "more" is tapped, the text after the cut is not among the visible texts.
        assertFalse(texts().contains(hidden));
        more.performClick();
        idle();
        assertTrue(texts().contains(hidden));
        assertEquals("Свернуть", more.getText().toString());
        more.performClick();
        idle();
        assertFalse(texts().contains(hidden));
        // The third child of the content container is taken as the article's image; only that a
        // drawable is set is checked.
        ImageView image = (ImageView) ((ViewGroup) article.findViewById(R.id.article_content_container)).getChildAt(2);
        assertNotNull(image.getDrawable());

        // the heart adds and removes the favourite; the menu's count follows
        TextView count = (TextView) view(R.id.menu_favorits_button);
        article.findViewById(R.id.article_like_button).performClick();
        assertEquals("1", count.getText().toString());
        assertEquals("Неделя 20: малыш", DataManager.getFavorits().get(0).getTitle());
        article.findViewById(R.id.article_like_button).performClick();
        // With no favourites left the count shows an empty string, not "0".
        assertEquals("", count.getText().toString());
        assertEquals(0, DataManager.getFavorits().size());

        // another week from the selector
        view(R.id.mother_fragment_period_selector).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 25, 25);
        frames();
        assertEquals("25-я неделя", selector());
        assertTrue(texts().contains("Неделя 25: малыш"));

        // onReturnToFragment runs when the screen comes back from the back stack; nothing on this
        // screen starts another, so MainActivity's addFragmentToBackStack (what startFragment calls)
        // puts one on top. The profile moves the week meanwhile; back shows the new week.
        main.addFragmentToBackStack(new FAQFragment());
        idle();
        // The profile moves to week 30 while another fragment covers this one.
        pregnantProfile(30);
        main.onBackPressed();
        frames();
        assertTrue(texts().contains("Неделя 30: малыш"));
        assertEquals("30-я неделя", selector());

        // turned, the screen is made anew with its week
        recreateMain();
        // recreateMain rebuilds the activity as a rotation would; the new screen must still show
        // week 30.
        assertEquals("30-я неделя", selector());
    }
}
