/*
 * Checks that the feeding-and-growth screen shows the table drawable for the child's age. It
 * stores a mother profile with a child born 225 days ago and opens menu entry (2, 3). It then
 * compares the centre pixel of the shown bitmap with the centre pixel of R.drawable.prikorm_7,
 * decoded straight from the resources.
 */
package ru.prirevex.android.fragments;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;

import ru.prirevex.android.R;
import ru.prirevex.android.bean.Child;

public class FeedingGrowthTableFragmentTest extends DynamicsScreens {

    @Test
    public void tableForTheChildsAge() throws Exception {
        motherProfile(child("Маша", Child.GIRL, daysAgo(225), 52f, 3400)); // 7 months
        startMain();
        openMenu(2, 3);
        screenshot("feeding-table");
        Bitmap shown = ((BitmapDrawable) ((ImageView) view(R.id.feeding_growth_table_image)).getDrawable()).getBitmap();
        Bitmap table = BitmapFactory.decodeResource(main.getResources(), R.drawable.prikorm_7);
        assertEquals(table.getPixel(table.getWidth() / 2, table.getHeight() / 2),
                shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }
}
