/*
 * Tests the messages screen and its thread view on top of MessagesTestCase, which provides
 * startSynced, post, sentMessages, waitFor and settle. Helpers read the list of whichever fragment
 * is on top with dates removed, open the screen from the envelope, tap a row, and delete one
 * through its long-press menu and confirmation. One test has a promo and a tip arrive on an empty
 * screen and deletes them one at a time. The other sends a question, receives an answer, sends a
 * reply in the thread, receives a second answer, and then deletes the whole thread.
 */
package ru.prirevex.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.prirevex.android.AppHost;
import ru.prirevex.android.MessagesTestCase;
import ru.prirevex.android.R;
import ru.prirevex.android.db.MessagesDBTableHelper;

public class MessagesFragmentTest extends MessagesTestCase {

    private ListView list() {
        // The list's id depends on the fragment on top, so the same helpers work on the message
        // list and inside a thread.
        return (ListView) view(shown() instanceof MessagesFragment ? R.id.fragment_messages_list_view : R.id.message_details_list_view);
    }

    /** The list's texts as shown, dates left out. */
    private List<String> texts() {
        List<String> texts = AppHost.visibleTexts(list());
        // Removes texts of the form dd/dd/dddd, so the assertions don't depend on the day the test
        // runs.
        texts.removeIf(text -> text.matches("\\d\\d/\\d\\d/\\d{4}"));
        return texts;
    }

    private void openMessages() {
        view(R.id.envelop_view).performClick();
        idle();
        assertEquals(MessagesFragment.class, shown().getClass());
    }

    private void tap(int row) {
        list().performItemClick(list().getChildAt(row), row, 0);
        idle();
    }

    /** Long-press a row, choose delete in its menu, confirm. */
    private void delete(int row) {
        // The long-click listener is called directly and the menu choice goes straight to the
        // shown fragment's onContextItemSelected, so the row's menu is never displayed; the latest
        // dialog's positive button then confirms.
        list().getOnItemLongClickListener().onItemLongClick(list(), list().getChildAt(row), row, 0);
        shown().onContextItemSelected(new RoboMenuItem(R.id.menu_messages_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Idles a second time so work posted during the first round also runs before the list is
        // read.
        idle();
    }

    private int colour(int row) {
        // Read and new messages differ by the content text's colour, which tests compare with the
        // app's grey colours.
        return ((TextView) list().getChildAt(row).findViewById(R.id.message_content_text_view)).getCurrentTextColor();
    }

    @Test
    public void promoAndTipArriveOnAnEmptyScreenAndGoOneByOne() throws Exception {
        pregnantProfile(20);
        startSynced();
        // Both are posted before the screen opens, so only the screen's own exchange can bring
        // them in.
        post("promo", "Скидка 20% на коляски", 0);
        post("wiki", "Гуляйте каждый день", 0);

        // the screen opens empty; its own exchange brings both
        openMessages();
        // Polls until the list is shown with both rows; by then the empty-screen background must
        // be hidden.
        waitFor(() -> list().isShown() && list().getChildCount() == 2);
        assertFalse(view(R.id.fragment_messages_bg).isShown());
        // Each row shows a type label followed by its content.
        assertEquals(Arrays.asList("Акция", "Скидка 20% на коляски", "Совет", "Гуляйте каждый день"), texts());

        tap(1);
        assertEquals(MessageDetailsFragment.class, shown().getClass());
        assertTrue(texts().contains("Гуляйте каждый день"));
        // A tip's thread has no send-button container, so it offers no reply.
        assertFalse(view(R.id.message_details_send_button_container).isShown());
        main.onBackPressed();
        idle();

        // Deleting row 0 removes the promo, and reopening the screen shows it does not come back.
        delete(0);
        assertEquals(1, list().getChildCount());
        openMessages();
        assertTrue(texts().contains("Гуляйте каждый день"));
        assertFalse(texts().contains("Скидка 20% на коляски"));
    }

    @Test
    public void threadFilesAnswersUnderTheMessagesTheyAnswer() throws Exception {
        pregnantProfile(20);
        startSynced();
        openMenu(5, 3);
        ((TextView) view(R.id.message_theme_view)).setText("Поездка");
        ((TextView) view(R.id.message_text_view)).setText("Можно ли летать на самолёте?");
        view(R.id.expert_send_button).performClick();
        // Waits until the server has received exactly this one message.
        waitFor(() -> sentMessages().length() == 1);

        // the user's own message shows as read; the answer that comes later as new
        openMessages();
        settle();
        assertEquals(Arrays.asList("Мой вопрос", "Можно ли летать на самолёте?"), texts());
        // The user's own question is shown in the read grey.
        assertEquals(main.getResources().getColor(R.color.place_detailes_text_gray), colour(0));
        // The answer is posted with 1, the original id the question received, so it belongs to
        // that thread.
        post("answer", "Да, до 36 недели.", 1);
        openMessages();
        waitFor(() -> texts().contains("Да, до 36 недели."));
        // The unanswered-then-answered thread turns row 0 the darkest grey of a new message.
        assertEquals(main.getResources().getColor(R.color.message_wiki_new_message_darkest_gray), colour(0));
        assertEquals(View.INVISIBLE, view(R.id.mail_counter_button).getVisibility());
        tap(0);
        assertEquals(Arrays.asList("Мой вопрос", "Можно ли летать на самолёте?", "Ответ врача", "Да, до 36 недели."), texts());

        // a reply in the thread; the next exchange (the app back in front) sends it
        ((TextView) view(R.id.message_details_edit_text)).setText("А на поезде?");
        view(R.id.message_details_button_reply).performClick();
        idle();
        assertTrue(texts().contains("А на поезде?"));
        main.onBackPressed();
        idle();
        mainController.pause().stop();
        // Pausing, stopping, restarting and resuming brings the app to the front, which runs the
        // exchange that sends the reply.
        mainController.restart().resume();
        waitFor(() -> sentMessages().length() == 2);
        // The reply's parent_original_id is 1, the first question; its own original_id becomes the
        // parent of the next answer.
        assertEquals(1, sentMessages().optJSONObject(1).optInt("parent_original_id"));
        int reply = sentMessages().optJSONObject(1).optInt("original_id");

        post("answer", "Можно, без ограничений.", reply);
        openMessages();
        waitFor(() -> texts().contains("Можно, без ограничений."));
        // Still one row: the second answer is filed under the reply inside the same thread.
        assertEquals(1, list().getChildCount());
        tap(0);
        assertEquals(Arrays.asList("Мой вопрос", "Можно ли летать на самолёте?", "Ответ врача", "Да, до 36 недели.",
                "Мой вопрос", "А на поезде?", "Ответ врача", "Можно, без ограничений."), texts());
        main.onBackPressed();
        idle();

        delete(0);
        assertTrue(view(R.id.fragment_messages_bg).isShown());
        // Deleting the only thread shows the empty background and leaves no branch messages for id
        // 1 in the database.
        assertTrue(new MessagesDBTableHelper(main).getBranchMessages(1).isEmpty());
    }
}
