/*
 * Follows an expert question through the message sync. An empty question is refused and nothing is
 * stored. A filled one waits locally and goes out on the sync with the profile's status and child
 * data, and the waiting list is cleared once the sync settles. An answer posted for the question
 * arrives on the hourly check, goes into the question's thread and raises the mail counter.
 * Sending, reading what was sent and posting replies rely on the MessagesTestCase helpers.
 */
package ru.prirevex.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.prirevex.android.MessagesTestCase;
import ru.prirevex.android.R;
import ru.prirevex.android.bean.Child;
import ru.prirevex.android.bean.HeadBreastGirthDynamicsInfo;
import ru.prirevex.android.bean.HeightWeightDynamicsInfo;
import ru.prirevex.android.bean.Message;
import ru.prirevex.android.db.MessagesDBTableHelper;

public class ExpertQuestionFragmentTest extends MessagesTestCase {

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void questionGoesOutOnTheSyncAndTheAnswerComesInOnTheNext() throws Exception {
        // a child stored without growth entries: its birth weight goes out as kg
        motherProfile(new Child("Маша", Child.GIRL, daysAgo(40), 52f, 3450, new TreeMap<Long, HeightWeightDynamicsInfo>(),
                new TreeMap<Long, HeadBreastGirthDynamicsInfo>(), new TreeMap<Long, Integer>()));
        startSynced();
        assertEquals(ExpertQuestionFragment.class, openMenu(5, 3).getClass());
        MessagesDBTableHelper messages = new MessagesDBTableHelper(main);

        // a question without text is refused and nothing is stored
        ((TextView) view(R.id.message_theme_view)).setText("Сон");
        view(R.id.expert_send_button).performClick();
        assertEquals("Введите текст вопроса", ShadowToast.getTextOfLatestToast());
        assertEquals("Сон", text(R.id.message_theme_view));
        // The waiting list is a JSON array string; "[]" means empty.
        assertEquals("[]", messages.getWaitingUserMessages());

        ((TextView) view(R.id.message_text_view)).setText("Сколько должна спать Маша?");
        view(R.id.expert_send_button).performClick();
        // After sending, the button offers a new question and the text field is hidden.
        assertEquals("Новый вопрос", text(R.id.expert_send_button));
        assertEquals(View.GONE, view(R.id.message_text_view).getVisibility());
        // Polls until the sync has sent exactly one message.
        waitFor(() -> sentMessages().length() == 1);
        JSONObject question = sentMessages().optJSONObject(0);
        assertEquals("Сколько должна спать Маша?", question.getString("text"));
        // The first stored question gets local id 1, and as a new question its parent id is 0.
        assertEquals(1, question.getInt("original_id"));
        assertEquals(0, question.getInt("parent_original_id"));
        assertEquals("mother", profile().getString("status"));
        assertEquals("3.45", profile().getString("child_weight"));
        assertEquals("Маша", profile().getString("child_name"));
        settle();
        // Once the sync settles, the sent question no longer waits.
        assertEquals("[]", messages.getWaitingUserMessages());

        // the expert answers; the hourly check brings the answer into the question's thread
        post("answer", "Около 16 часов в сутки.", 1);
        // The clock moves 60 × 60 × 1000 = 3,600,000 ms so that the hourly check runs.
        idle(60 * 60 * 1000);
        waitFor(() -> view(R.id.mail_counter_button).getVisibility() == View.VISIBLE);
        assertEquals("1", text(R.id.mail_counter_button));
        // The answer is the second message of the question's thread, after the question itself.
        Message answer = messages.getBranchMessages(1).get(1);
        assertEquals("Около 16 часов в сутки.", answer.text);
        assertEquals(Message.DOCTOR_MESSAGE_CATEGORY, answer.category);
    }
}
