/*
 * Checks the hourly message exchange for a pregnant profile. Several starts and resumes must bring
 * nothing while the server has nothing posted. Each posted tip is then stored once, and the unread
 * counter on the main screen follows the stored count. MessagesTestCase supplies startSynced,
 * post, settle, waitFor and profile. waitFor polls its condition instead of counting once, and
 * settle runs before each exact count.
 */
package ru.prirevex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import ru.prirevex.android.MessagesTestCase;
import ru.prirevex.android.R;
import ru.prirevex.android.db.MessagesDBTableHelper;

public class MessagesSyncTest extends MessagesTestCase {

    private static final int HOUR = 60 * 60 * 1000;

    @Test
    public void eachItemArrivesOnceOnOneHourlyCheck() throws Exception {
        pregnantProfile(20);
        startSynced();
        // the profile goes to the server, not into the device log
        for (ShadowLog.LogItem line : ShadowLog.getLogs())
            assertFalse(line.msg, line.msg.contains("anna@example.ru"));
        // the app is closed and started anew, then comes to the front again; each start exchanges
        mainController.pause().stop().destroy();
        // A fresh start, then a stop and a restart without destroy; after these exchanges the
        // table must still be empty because nothing was posted.
        startSynced();
        mainController.pause().stop();
        mainController.restart().resume();
        settle();
        MessagesDBTableHelper messages = new MessagesDBTableHelper(main);
        assertEquals(0, messages.getAllMessages().size());

        post("wiki", "Пейте больше воды", 0);
        idle(HOUR);
        waitFor(() -> messages.getAllMessages().size() > 0);
        settle();
        assertEquals(1, messages.getAllMessages().size());
        assertEquals("1", ((TextView) view(R.id.mail_counter_button)).getText().toString());

        // the next hour's exchange sends the tip's time back and brings nothing already stored
        idle(HOUR);
        settle();
        // last_update_time holds the stored tip's date in seconds, which is its millisecond date
        // divided by 1000.
        assertEquals(String.valueOf(messages.getAllMessages().get(0).date / 1000), profile().getString("last_update_time"));
        assertEquals(1, messages.getAllMessages().size());
        post("wiki", "Спите днём", 0);
        idle(HOUR);
        waitFor(() -> messages.getAllMessages().size() == 2);
        settle();
        assertEquals(2, messages.getAllMessages().size());
    }
}
