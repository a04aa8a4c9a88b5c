package ru.prirevex.android.db;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void createsMessagesAndThreadsTables() {
        SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).openToWrite();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN (?, ?)",
                new String[] { DBHelper.TABLE_MESSAGES, DBHelper.TABLE_THREAD });
        assertTrue(c.getCount() == 2);
        c.close();
    }
}
