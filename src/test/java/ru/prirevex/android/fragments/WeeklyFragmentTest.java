/*
 * Checks the weekly organizer screen opened by openMenu(2, 6). For a mother with two children it
 * shows each child's age, latest measurements and norm-scaled graphs, lists the album photos, and
 * exports the week as a PDF sent through a chooser. For a pregnant user, a photo added while the
 * activity is stopped appears once, and only once after the profile becomes a mother's. Photos go
 * into the album through addPhoto, so the screen has to pick them up when it starts or comes back.
 */
package ru.prirevex.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.Matrix;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.stanko.image.ImageUtils;
import com.stanko.tools.SDCardHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import ru.prirevex.android.AppHost;
import ru.prirevex.android.AppTestCase;
import ru.prirevex.android.MediaStoreStandIn;
import ru.prirevex.android.R;
import ru.prirevex.android.bean.Child;
import ru.prirevex.android.bean.HeadBreastGirthDynamicsInfo;
import ru.prirevex.android.bean.HeightWeightDynamicsInfo;
import ru.prirevex.android.bean.Photo;
import ru.prirevex.android.bean.User;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.views.WeeklyChildGraphWheelView;

public class WeeklyFragmentTest extends AppTestCase {

    /** A photo as the album stores a camera shot: a new album file, its preview, the album entry. */
    private static void addPhoto() throws Exception {
        // The order matters: the JPEG is written first, its preview is made from it, and only then
        // is the album entry added with both paths and the file's modification time.
        File file = DataManager.getNewPhotoAlbumFile();
        MediaStoreStandIn.jpeg(file, 640, 480, 0);
        File preview = SDCardHelper.getFileForPreviewImageCaching(file.getAbsolutePath());
        ImageUtils.makePreviewAndSave(file, preview, DataManager.mImageThumbSize);
        DataManager.addPhoto(new Photo(null, preview.getAbsolutePath(), file.getAbsolutePath(), file.lastModified()));
    }

    @Test
    public void motherWeekShowsChildrenGraphsAndMailsItsPdf() throws Exception {
        User user = motherProfile(child("Маша", Child.GIRL, daysAgo(40), 52f, 3400),
                child("Петя", Child.BOY, daysAgo(200), 50f, 3600));
        for (Child c : user.children) {
            // Each measurement is the birth value plus a fixed step, which gives the expected
            // texts: 52 + 10 = 62.0 and 3400 + 2000 = 5400 for the girl, 60.0 and 5600 for the
            // boy. The girth entry is dated one day before the height entry.
            c.heightDynamicsMap.put(daysAgo(1), new HeightWeightDynamicsInfo(c.birthHeight + 10, c.birthWeight + 2000));
            c.girthDynamicsMap.put(daysAgo(2), new HeadBreastGirthDynamicsInfo(40, 42));
        }
        user.saveChildren();
        addPhoto();
        addPhoto();
        startMain();
        assertEquals(WeeklyFragment.class, openMenu(2, 6).getClass());
        List<String> texts = AppHost.visibleTexts(shown().getView());
        // each child's own age: 5 weeks, and 6 months for the older brother
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Маша", "5 неделя", "62.0", "5400",
                "Петя", "6 месяц", "60.0", "5600", "40.0", "42.0")));
        // Both album photos sit in the first day row.
        assertEquals(2, ((ViewGroup) ((ViewGroup) view(R.id.weekly_photos_day_row)).getChildAt(0)).getChildCount());
        // the chest graph (the 4th after the name) is scaled on the chest norms (31.0-49.0 cm)
        WeeklyChildGraphWheelView chest = (WeeklyChildGraphWheelView) ((ViewGroup) ((ViewGroup) view(
                R.id.weekly_dynamics_container)).getChildAt(4)).getChildAt(0);
        // The norm limits are kept in tenths of a centimetre, so 31.0 cm is 310.
        assertEquals(310f, chest.graphView.minNormalRangesValue, 0f);
        assertEquals(490f, chest.graphView.maxNormalRangesValue, 0f);

        // the tap posts a scroll to the end; the PDF is written 777 ms after it
        view(R.id.button_right).performClick();
        idle();
        idle(1000);
        // The file name carries today's date as dd-MM-yyyy, so a run that crosses midnight between
        // the export and this line looks for the wrong file.
        File pdf = new File(Environment.getExternalStorageDirectory(), "Prirevex/Reports/"
                + new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + ".pdf");
        // The started activity is a wrapper whose EXTRA_INTENT holds the send intent, with no
        // recipients and the PDF as the attached stream.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(0, send.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        assertEquals(Uri.fromFile(pdf), send.getParcelableExtra(Intent.EXTRA_STREAM));

        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        assertTrue(PdfTextExtractor.getTextFromPage(reader, 1).contains("осознанная улыбка"));
        // articles, photos, each child's graphs from a new page, the feeding table on its own
        assertTrue(reader.getNumberOfPages() >= 4);
        final List<Float> widths = new ArrayList<Float>();
        PdfReaderContentParser parser = new PdfReaderContentParser(reader);
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            parser.processContent(page, new RenderListener() {
                public void renderImage(ImageRenderInfo image) {
                    // I11 of the image's transformation matrix is its horizontal scale, the width
                    // at which it is drawn on the page. The text callbacks do nothing.
                    widths.add(image.getImageCTM().get(Matrix.I11));
                }
                public void beginTextBlock() {}
                public void renderText(TextRenderInfo text) {}
                public void endTextBlock() {}
            });
        }
        // article image, 2 headers, photos, 2 x (name + 4 graphs), feeding table: each fits the page width
        assertEquals(15, widths.size());
        for (float width : widths)
            assertTrue(widths.toString(), width > 0 && width <= 524);
    }

    @Test
    public void photosAddedLaterShowOnceAlsoAfterStatusChange() throws Exception {
        pregnantProfile(20);
        startMain();
        openMenu(2, 6);
        View photos = view(R.id.weekly_photos_container);
        // With no photos in the album the block is hidden.
        assertEquals(View.GONE, photos.getVisibility());

        addPhoto();
        // The new photo shows only after a full stop and restart, so the screen reads the album
        // when it comes back, not when the photo is added.
        mainController.pause().stop().restart().resume();
        idle();
        assertEquals(View.VISIBLE, photos.getVisibility());
        assertEquals(1, ((ViewGroup) photos).getChildCount());

        // the profile screen makes her a mother; back on the organizer everything is rebuilt
        mainController.pause().stop();
        motherProfile(child("Маша", Child.GIRL, daysAgo(40), 52f, 3400));
        mainController.restart().resume();
        idle();
        // One child, not two: rebuilding for the new status must not add the photo a second time.
        assertEquals(1, ((ViewGroup) photos).getChildCount());
    }
}
