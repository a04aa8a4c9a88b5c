/*
 * Verifies the monthly horoscope screen for a mother with two children. The profile is stored and
 * the app is started as a new process, so the screen reads the stored profile; then menu entry (3,
 * 4) is opened. Expected texts come from the current month's horoscope_month_NN.xml asset, and a
 * regex pulls out each sign's mother or child text. The two list icons are checked by the resource
 * id each drawable was created from.
 */
package ru.prirevex.android.fragments;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import ru.prirevex.android.AppHost;
import ru.prirevex.android.AppTestCase;
import ru.prirevex.android.R;
import ru.prirevex.android.bean.Child;

/** Job 20: this month's horoscope for the mother's sign and, for a mother, her youngest child's. */
public class HoroscopeTest extends AppTestCase {

    /**
     * String resource ids indexed by Calendar.MONTH, where January is 0; they build the screen's
     * expected title.
     */
    private static final int[] MONTHS = { R.string.activity_horoscope_jan, R.string.activity_horoscope_feb,
            R.string.activity_horoscope_mar, R.string.activity_horoscope_apr, R.string.activity_horoscope_may,
            R.string.activity_horoscope_june, R.string.activity_horoscope_july, R.string.activity_horoscope_aug,
            R.string.activity_horoscope_sep, R.string.activity_horoscope_oct, R.string.activity_horoscope_nov,
            R.string.activity_horoscope_dec };

    @Test
    public void motherAndYoungestChildSigns() throws Exception {
        // born 15 May (Taurus); the youngest child born on 10 July (Cancer)
        Calendar born = Calendar.getInstance();
        // Using last year keeps this birth date in the past, and it is always later than the other
        // child's, born 900 days ago, so this child is the youngest whose sign is checked.
        born.set(born.get(Calendar.YEAR) - 1, Calendar.JULY, 10, 12, 0, 0);
        motherProfile(child("Петя", Child.BOY, daysAgo(900), 50f, 3600),
                child("Маша", Child.GIRL, born.getTimeInMillis(), 52f, 3400));
        // a later start of the app, with the profile as stored
        AppHost.newProcess();
        startMain();
        openMenu(3, 4);

        int month = Calendar.getInstance().get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, so month + 1 with %02d gives the file number: in March
        // month is 2 and the file read is horoscope_month_03.xml.
        String texts = asset(String.format("horoscope_month_%02d.xml", month + 1));
        assertEquals(asList("Гороскоп на " + main.getString(MONTHS[month]),
                "Гороскоп мамы", text(texts, "Телец", "mother"),
                "Гороскоп малыша", text(texts, "Рак", "child")), AppHost.visibleTexts(shown().getView()));
        ViewGroup items = (ViewGroup) view(R.id.horoscope_scroll_child);
        assertEquals(R.drawable.horoscope_taurus, icon(items, 0));
        assertEquals(R.drawable.horoscope_cancer, icon(items, 1));
    }

    private int icon(ViewGroup items, int i) {
        // Finds the sign image inside item i and returns the resource id that Robolectric's shadow
        // recorded when the drawable was made, so ids are compared rather than pixels.
        ImageView sign = (ImageView) items.getChildAt(i).findViewById(R.id.zodiak_image_view);
        return shadowOf(sign.getDrawable()).getCreatedFromResId();
    }

    private String asset(String name) throws Exception {
        InputStream in = main.getAssets().open(name);
        // Reads the whole asset into one UTF-8 string so the regex in text can search across its
        // lines.
        return new String(in.readAllBytes(), "UTF-8");
    }

    /** The text for a sign in the month's file. */
    private static String text(String month, String sign, String whose) {
        // DOTALL lets .*? cross newlines, and being lazy it stops at the first whose tag after the
        // sign's name; group 1 is that tag's content. If nothing matches, find returns false and
        // group throws IllegalStateException, failing the test.
        Matcher m = Pattern.compile("<name>" + sign + "</name>.*?<" + whose + ">(.*?)</" + whose + ">", Pattern.DOTALL)
                .matcher(month);
        m.find();
        return m.group(1);
    }
}
