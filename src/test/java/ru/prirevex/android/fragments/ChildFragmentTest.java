/*
 * Checks the child-development screen for a child 100 days old. It opens on the child's current
 * period in both the selector label and the article list. An article expands with its "more"
 * label, and its heart raises the favourites counter. Another period can be picked from the
 * selector's dialog. Recreating the activity brings back the child's own period, not the one
 * picked. State is read only through visible texts and the selector's label.
 */
package ru.prirevex.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ru.prirevex.android.AppHost;
import ru.prirevex.android.AppTestCase;
import ru.prirevex.android.R;
import ru.prirevex.android.bean.Child;
import ru.prirevex.android.views.PeriodSelector;

public class ChildFragmentTest extends AppTestCase {

    private List<String> texts() {
        return AppHost.visibleTexts(view(R.id.child_fragment_list_view));
    }

    private String selector() {
        return ((PeriodSelector) view(R.id.child_fragment_period_selector)).periodTextView.getText().toString();
    }

    @Test
    public void articlesOfTheChildsPeriodMoreHeartAndOtherPeriods() {
        motherProfile(child("Маша", Child.GIRL, daysAgo(100), 52f, 3400));
        startMain();
        openMenu(0, 1);
        frames();
        assertEquals("12 недель", selector());
        assertTrue(texts().contains("Малыш: 12 недель"));

        View article = ((ListView) view(R.id.child_fragment_list_view)).getChildAt(0);
        String hidden = "Колики у большинства детей к этому времени стихают.";
        // The extra sentence is hidden until "more" is clicked.
        assertFalse(texts().contains(hidden));
        article.findViewById(R.id.article_label_more_view).performClick();
        idle();
        assertTrue(texts().contains(hidden));

        article.findViewById(R.id.article_like_button).performClick();
        // One heart makes the menu's favourites counter read 1.
        assertEquals("1", ((TextView) view(R.id.menu_favorits_button)).getText().toString());

        // another period from the selector
        view(R.id.child_fragment_period_selector).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 15, 15);
        frames();
        assertEquals("6 месяцев", selector());
        assertTrue(texts().contains("Малыш: 6 месяцев"));
        assertFalse(texts().contains("Малыш: 12 недель"));

        // turned, the screen is made anew
        recreateMain();
        // The picked period is not kept across recreation; the screen goes back to the child's
        // age.
        assertEquals("12 недель", selector());
    }
}
