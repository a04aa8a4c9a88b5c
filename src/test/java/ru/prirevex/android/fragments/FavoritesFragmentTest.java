/*
 * Puts a heart on items from four sections: a child article, a lullaby, a product and an FAQ
 * entry. Each entry must be listed in favourites with its section label under it, and must open
 * its own screen and come back. Three rows are then selected in edit mode and deleted. The menu
 * button's count and the stored preference string must follow the list after the delete.
 */
package ru.prirevex.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.stanko.tools.SharedPrefsHelper;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ru.prirevex.android.AppHost;
import ru.prirevex.android.AppTestCase;
import ru.prirevex.android.R;
import ru.prirevex.android.bean.Child;
import ru.prirevex.android.views.BuebchenActionBar;

public class FavoritesFragmentTest extends AppTestCase {

    /** A finger's tap: down and up at the view's centre. */
    private static void tap(View v) {
        // Down and up fall on the same point 50 ms apart, timed from the current uptime.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        idle();
    }

    private ListView list(int id) {
        return (ListView) view(id);
    }

    private void clickRow(ListView list, int position) {
        // Using getChildAt(position) assumes the list is not scrolled, so the child at an index is
        // the row at that position.
        list.performItemClick(list.getChildAt(position), position, 0);
        idle();
    }

    @Test
    public void favouritesOfSeveralSectionsOpenEditAndDelete() {
        motherProfile(child("Маша", Child.GIRL, daysAgo(100), 52f, 3400));
        startMain();
        // hearts on four sections' screens
        openMenu(0, 1);
        frames();
        list(R.id.child_fragment_list_view).getChildAt(0).findViewById(R.id.article_like_button).performClick();
        openMenu(3, 0);
        list(R.id.lullaby_list_view).getChildAt(1).findViewById(R.id.heart_image_view).performClick();
        openMenu(5, 0);
        ViewGroup row = (ViewGroup) list(R.id.products_list_view).getChildAt(0);
        ((ViewGroup) row.findViewById(R.id.products_row_items_container)).getChildAt(0).performClick();
        idle();
        view(R.id.details_heart_image_view).performClick();
        openMenu(5, 2);
        clickRow(list(R.id.faq_list_view), 0);
        view(R.id.faq_details_like_button).performClick();
        TextView count = (TextView) view(R.id.menu_favorits_button);
        // Four hearts make the counter read 4.
        assertEquals("4", count.getText().toString());

        count.performClick();
        idle();
        // Each favourite is followed by the label of its section, after the screen title.
        assertEquals(Arrays.asList("Избранное", "Малыш: 12 недель", "Малыш", "Котя, котенька, коток", "Колыбельные",
                "Крем от растяжек", "Продукция", "Когда нужно встать на учёт в женской консультации?", "Вопрос"),
                AppHost.visibleTexts(shown().getView()));

        // each opens its item; back returns to the list
        Class<?>[] screens = { ChildFragment.class, PlayerFragment.class, ProductDetailsFragment.class, FAQDetailsFragment.class };
        String[] texts = { "Малыш: 12 недель", "Котя, котенька, коток", "Крем от растяжек",
                "Когда нужно встать на учёт в женской консультации?" };
        for (int i = 0; i < 4; i++) {
            clickRow(list(R.id.favorites_list_view), i);
            assertEquals(screens[i], shown().getClass());
            assertTrue(AppHost.visibleTexts(shown().getView()).contains(texts[i]));
            // the item handed to the screen is kept in its saved state
            shown().getArguments().writeToParcel(Parcel.obtain(), 0);
            main.onBackPressed();
            idle();
            assertEquals(FavoritesFragment.class, shown().getClass());
        }

        // edit mode from the long-press menu ("Выбрать" ticks that row); a tick on a row's box and a
        // tap on another row select too; the delete button removes the three
        ListView favorites = list(R.id.favorites_list_view);
        // true means the long click was handled and opened the menu.
        assertTrue(favorites.getChildAt(0).performLongClick());
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the long-press menu enters edit mode with row 0 ticked.
        menu.getListView().performItemClick(null, 1, 1);
        idle();
        CheckBox box = (CheckBox) favorites.getChildAt(1).findViewById(R.id.favorites_item_check_box);
        assertTrue(box.isShown());
        tap(box);
        assertTrue(box.isChecked());
        // In edit mode a row click selects it too, so rows 0 to 2 are now selected.
        clickRow(favorites, 2);
        ((BuebchenActionBar) view(R.id.favorites_action_bar)).rightButton.performClick();
        idle();
        assertEquals(Arrays.asList("Избранное", "Когда нужно встать на учёт в женской консультации?", "Вопрос"),
                AppHost.visibleTexts(shown().getView()));
        // Only the FAQ entry is left, so the count drops to 1.
        assertEquals("1", count.getText().toString());
        String stored = SharedPrefsHelper.getString("favorits");
        assertTrue(stored.contains("faqId"));
        // The stored string keeps only the FAQ key; the deleted article, lullaby and product leave
        // none of theirs.
        assertFalse(stored.contains("articleId") || stored.contains("fileRes") || stored.contains("brand"));
    }
}
