/*
 * Covers the photo album from adding photos to sharing them. A dated JPEG is already in the album
 * folder when the app starts. A camera shot written behind the output Uri, a gallery pick and a
 * camera result with no file are delivered through startActivityForResult and receiveResult, with
 * the main activity stopped in between. The album groups photos under Russian day headers. The
 * viewer is built from the intent the album started; it is swiped, deletes the camera shot, and
 * runs the share popup's four rows. Resuming the album must then show what is left.
 */
package ru.prirevex.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.prirevex.android.AppHost;
import ru.prirevex.android.AppTestCase;
import ru.prirevex.android.MediaStoreStandIn;
import ru.prirevex.android.R;
import ru.prirevex.android.activities.PhotoDetailActivity;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.views.BuebchenActionBar;

public class PhotoAlbumTest extends AppTestCase {

    /** A real JPEG dated as given (the album groups photos by the file's date). */
    private static File jpeg(File file, int width, int height, long time) throws Exception {
        MediaStoreStandIn.jpeg(file, width, height, 0);
        // The modified time is set after writing, since writing stamps the file with the current
        // time.
        file.setLastModified(time);
        return file;
    }

    private static String header(long time) {
        // Formats a time as day, month name, year and weekday in Russian, the form of the album's
        // section headers.
        return new SimpleDateFormat("dd MMMM yyyy, EEEE", new Locale("ru")).format(time);
    }

    /** Taps the camera button and a row of its menu; returns the request the album started. */
    private IntentForResult pick(int row) {
        ((BuebchenActionBar) view(R.id.photo_album_action_bar)).rightButton.performClick();
        // The camera button opens a dialog list; the tests use row 0 for the camera and row 1 for
        // the gallery.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(menu.getChildAt(row), row, 0);
        // Stopping the main activity before reading the request mimics the app going behind the
        // camera or gallery.
        mainController.pause().stop();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private void returnResult(IntentForResult request, Intent data) {
        // Restarts, delivers RESULT_OK with the data to the request's intent, resumes, and idles
        // 300 ms so the album can add the photo and lay it out.
        mainController.restart();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, data);
        mainController.resume();
        idle(300);
    }

    private void share(PhotoDetailActivity viewer, int row) {
        viewer.findViewById(R.id.photo_details_share_button).performClick();
        idle(500);
        // The share button opens a popup window; the chosen row's button1 is clicked inside its
        // list, with 500 ms idles for the popup to appear and the action to run.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) popup.findViewById(R.id.listViewSharePopup)).getChildAt(row).findViewById(R.id.button1).performClick();
        idle(500);
    }

    private static void swipe(View pager, int fromX, int toX) {
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        // Ten moves 16 ms apart, each a further tenth of the way, then the up at 170 ms; from 280
        // to 30 the third move is at 280 - 250 * 3 / 10 = 205. The final second of idle lets the
        // page settle.
        for (int i = 1; i <= 10; i++) {
            idle(16);
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 170, MotionEvent.ACTION_UP, toX, 200, 0));
        idle(1000);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addViewSwipeDeleteAndShare() throws Exception {
        // Installed before any file is written, since later steps turn the camera's output Uri
        // into a file through it.
        MediaStoreStandIn.install();
        // a photo from three days ago is already in the album folder when the app starts
        long earlier = daysAgo(3);
        File old = jpeg(new File(Environment.getExternalStorageDirectory(), "Prirevex/PhotoAlbum/photo-old.jpg"), 300, 400, earlier);
        // A new process before the profile and start, so the album reads its folder afresh and
        // finds the old photo.
        AppHost.newProcess();
        pregnantProfile(20);
        startMain();
        assertTrue(openMenu(3, 5) instanceof PhotoAlbumFragment);

        // camera: the camera app writes the shot behind the output Uri it was given
        IntentForResult camera = pick(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        jpeg(MediaStoreStandIn.file((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 400, 300, System.currentTimeMillis());
        // The camera gives no data back; the album reads the file behind the Uri it handed out.
        returnResult(camera, null);

        // gallery: the picked picture comes back as the result's data
        IntentForResult gallery = pick(1);
        File picked = jpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "walk.jpg"),
                300, 400, System.currentTimeMillis());
        returnResult(gallery, new Intent().setData(Uri.fromFile(picked)));
        // a camera that wrote nothing: reported, and nothing is added
        returnResult(pick(0), null);
        assertEquals(main.getString(R.string.get_photo_error), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        assertEquals(Arrays.asList("Фотоальбом", header(earlier), header(System.currentTimeMillis())),
                AppHost.visibleTexts(shown().getView()));
        // Three photos, old, camera and gallery, under two day headers; the empty result adds
        // none.
        assertEquals(3, DataManager.getPhotoAlbum().size());

        // the old photo opens in the viewer; a swipe shows the camera shot
        ListView grid = (ListView) view(R.id.sectionedGrid_list);
        ((ViewGroup) grid.getChildAt(0).findViewById(R.id.bookRow_itemHolder)).getChildAt(0).performClick();
        mainController.pause().stop();
        ActivityController<PhotoDetailActivity> viewerController = Robolectric
                .buildActivity(PhotoDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        PhotoDetailActivity viewer = viewerController.get();
        TextView title = ((BuebchenActionBar) viewer.findViewById(R.id.photo_details_action_bar)).titleTextView;
        assertEquals("1 / 3", title.getText().toString());
        swipe(viewer.findViewById(R.id.pager), 280, 30);
        assertEquals("2 / 3", title.getText().toString());
        AppHost.screenshot(viewer, new File("target/screens/photo-viewer.png"));

        // delete it: the gallery photo takes its place
        String cameraFile = DataManager.getPhotoAlbum().get(1).photoFile;
        ((BuebchenActionBar) viewer.findViewById(R.id.photo_details_action_bar)).rightButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        // After the deletion the gallery photo takes position 2 of 2, and the camera file is gone
        // from disk.
        assertEquals("2 / 2", title.getText().toString());
        assertFalse(new File(cameraFile).exists());

        // Facebook: never signed in; each tap reports its failure once
        share(viewer, 0);
        share(viewer, 0);
        // Two taps give two toasts, the latest being the sign-in error.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(viewer.getString(R.string.share_via_fb_auth_error), ShadowToast.getTextOfLatestToast());

        // VK is installed and gets the picture; OK is not, so the store is offered
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        ResolveInfo vk = new ResolveInfo();
        vk.activityInfo = new ActivityInfo();
        vk.activityInfo.packageName = vk.activityInfo.name = "com.vkontakte.android";
        // Registering a handler for ACTION_SEND with image/jpeg under that package makes the
        // package manager report the app as installed.
        shadowOf(viewer.getPackageManager()).addResolveInfoForIntent(send, vk);
        // After the deletion, index 1 is the photo the viewer shows, the one that must be shared.
        String shown = DataManager.getPhotoAlbum().get(1).photoFile;
        share(viewer, 1);
        // The started intent carries the real send in EXTRA_INTENT; its package and stream are
        // checked.
        Intent toVk = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.vkontakte.android", toVk.getPackage());
        assertEquals(Uri.fromFile(new File(shown)), toVk.getParcelableExtra(Intent.EXTRA_STREAM));

        share(viewer, 2);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // This row's app has no registered handler, so a dialog offers the store, and confirming
        // starts a store intent.
        assertTrue(AppHost.visibleTexts(offer.getWindow().getDecorView()).contains(viewer.getString(R.string.ok_not_installed)));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=ru.ok.android", shadowOf(viewer).getNextStartedActivity().getDataString());

        // other: the chooser with the picture
        share(viewer, 3);
        Intent other = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The last row's send names no package, so the chooser leaves the choice to the user.
        assertEquals(null, other.getPackage());
        assertEquals(Uri.fromFile(new File(shown)), other.getParcelableExtra(Intent.EXTRA_STREAM));

        // back in the album: two photos left, one a day
        viewerController.pause().stop().destroy();
        // Destroying the viewer and restarting the main activity brings the album back, which must
        // reflect the deletion.
        mainController.restart().resume();
        idle(300);
        assertEquals(2, DataManager.getPhotoAlbum().size());
        assertEquals(old.getAbsolutePath(), DataManager.getPhotoAlbum().get(0).photoFile);
        // Three visible texts: the title and two day headers, one for each photo left.
        assertEquals(3, AppHost.visibleTexts(shown().getView()).size());
    }
}
