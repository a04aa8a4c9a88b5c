/*
 * Exercises the profile activity end to end under Robolectric: first registration from the splash
 * screen, editing from the main screen's gear with a rotation in between, children rows, the
 * avatar from camera and gallery, refusal messages and the share buttons. The open helper builds
 * the activity into the controller and profile fields, and find and every other helper read
 * through those fields. So open must run first, and again whenever a new activity instance
 * replaces the old one. Results go back to MainActivity by handing the request intent, result code
 * and result intent to its shadow. Stored values are checked through a new User built from the
 * application context.
 */
package ru.prirevex.android.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.stanko.tools.SharedPrefsHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.prirevex.android.AppHost;
import ru.prirevex.android.AppTestCase;
import ru.prirevex.android.Constants;
import ru.prirevex.android.MediaStoreStandIn;
import ru.prirevex.android.R;
import ru.prirevex.android.bean.Child;
import ru.prirevex.android.bean.User;
import ru.prirevex.android.model.DataManager;

public class ProfileActivityTest extends AppTestCase {

    /**
     * Day format in which the children's birth dates are compared, and in which the date button
     * shows today after clamping.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("dd.MM.yyyy");
    private ActivityController<ProfileActivity> controller;
    private ProfileActivity profile;

    @Test
    public void pregnantAtFirstStartThenMotherWithTwoChildrenFromTheGear() throws Exception {
        // The splash screen starts the profile form once its showing time has passed; idling that
        // long and opening the recorded intent gives the first-launch form.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(Constants.WM_SPLASH_SHOWING_TIME);
        open(shadowOf(splash).getNextStartedActivity());
        type(R.id.edit_surname, "Смирнова");
        type(R.id.edit_name, "Елена");
        type(R.id.edit_email, "lena@example.ru");
        // Typing the first letters must filter the city suggestions before the wanted city can be
        // picked; see pick.
        pick((AutoCompleteTextView) find(R.id.profile_city_text_view), "Ка", "Казань");
        // Months are zero-based as in DatePickerDialog: 2 is March, so this is 7 March 1991.
        pickDate(find(R.id.button_date_of_birth), 1991, 2, 7);
        find(R.id.pregnancy_terms_button).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 14, 14);
        idle();
        assertEquals("14-я неделя", text(find(R.id.pregnancy_terms_button)));
        type(R.id.mom_weight_edit_text, "61.5");
        find(R.id.profile_save_button).performClick();
        // A complete first profile finishes on save, and its next started intent builds the main
        // screen.
        assertTrue(profile.isFinishing());

        mainController = Robolectric.buildActivity(MainActivity.class, shadowOf(profile).getNextStartedActivity()).setup();
        main = mainController.get();
        idle();
        assertEquals("Смирнова Елена", text(view(R.id.name_text_view)));
        // A new User reads what was saved, not the singleton: pregnant, week 14, the weight 61.5
        // parsed from its text, the city and the e-mail.
        User stored = new User(RuntimeEnvironment.getApplication());
        assertEquals("true 14 61.5 Казань lena@example.ru", stored.isPregnant + " " + stored.getPregnancyTerms() + " "
                + stored.weight + " " + stored.city + " " + stored.eMail);
        // the sign of the new birth date at once, not the default one until the next start
        assertEquals(DataManager.PISCES, User.getInstance().zodiacSign);
        // the first save is the registration
        assertTrue(SharedPrefsHelper.getSharedPreferences().getLong("registrationDate", 0) > 0);

        view(R.id.gearwheel_button).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        open(request);
        // turned, the screen is made anew with the term
        Bundle state = new Bundle();
        // Saving the instance state before destroy and passing it to setup on a new controller
        // imitates a rotation; the pregnancy term must survive through the bundle.
        controller.pause().saveInstanceState(state).stop().destroy();
        controller = Robolectric.buildActivity(ProfileActivity.class, request).setup(state);
        profile = controller.get();
        idle();
        assertEquals("14-я неделя", text(find(R.id.pregnancy_terms_button)));
        // The newborn button turns the form into a mother's form with one empty child row.
        find(R.id.button_newborn).performClick();
        idle();
        View row = child(0);
        pick((AutoCompleteTextView) row.findViewById(R.id.next_child_name_edit_text), "Мар", "Мария");
        // The sex button follows the chosen name: Девочка for this name, Мальчик for the next.
        assertEquals("Девочка", text(row.findViewById(R.id.child_sex_button)));
        // Month 0 is January, so this child is born on 10.01.2025; the second child's month 5
        // gives 01.06.2023.
        fillChild(row, 2025, 0, 10, "51.5", "3350");
        find(R.id.profile_add_child_button).performClick();
        row = child(1);
        pick((AutoCompleteTextView) row.findViewById(R.id.next_child_name_edit_text), "Ив", "Иван");
        assertEquals("Мальчик", text(row.findViewById(R.id.child_sex_button)));
        fillChild(row, 2023, 5, 1, "50", "3600");
        // A third, empty row is added and then deleted through its confirm dialog, which leaves
        // two rows.
        find(R.id.profile_add_child_button).performClick();
        deleteRow(2);
        assertEquals(2, ((android.view.ViewGroup) find(R.id.details_container)).getChildCount());

        // the camera writes a landscape shot turned by EXIF; the avatar is upright, 4/5 of the display wide
        chooseAvatarSource(0);
        // The camera intent's EXTRA_OUTPUT uri names the file the activity reads back. A 1600x1200
        // JPEG tagged ROTATE_90 becomes 1200x1600 once turned upright. Scaled to 256 wide, the
        // height is 1600*256/1200 = 341.33, so it is 341. The shot file must be gone after it is
        // used.
        IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        File shot = MediaStoreStandIn.file((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        MediaStoreStandIn.jpeg(shot, 1600, 1200, ExifInterface.ORIENTATION_ROTATE_90);
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertSize(256, 341, ((ImageView) find(R.id.image_avatar)));
        assertFalse(shot.exists());

        find(R.id.profile_save_button).performClick();
        // The main screen gets the profile's result by hand: the same request intent, with the
        // code and intent the profile recorded.
        shadowOf(main).receiveResult(request, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        idle();
        assertEquals("Смирнова Елена", text(view(R.id.name_text_view)));
        assertSize(256, 341, (ImageView) view(R.id.user_photo_view));
        stored = new User(RuntimeEnvironment.getApplication());
        assertFalse(stored.isPregnant);
        String children = "";
        for (Child c : stored.children)
            children += c.name + " " + c.sex + " " + DAY.format(c.getDateOfBirth()) + " " + c.birthHeight + " " + c.birthWeight + "; ";
        // Sex is stored as a number, 0 for the girl and 1 for the boy, and heights print as
        // floats, so 50 becomes 50.0.
        assertEquals("Мария 0 10.01.2025 51.5 3350; Иван 1 01.06.2023 50.0 3600; ", children);

        // Group 2, child 0 is the height and weight graph screen in the mother menu; it must list
        // both children.
        openMenu(2, 0);
        List<String> graphs = AppHost.visibleTexts(shown().getView());
        assertTrue(graphs.toString(), graphs.contains("Мария") && graphs.contains("Иван"));
    }

    @Test
    public void invalidFormsAreRefusedWithTheirMessage() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(Constants.WM_SPLASH_SHOWING_TIME);
        open(shadowOf(splash).getNextStartedActivity());
        // Back on an empty first-launch form is refused with the fill-all message, and the form
        // does not close.
        profile.onBackPressed();
        assertRefused(R.string.profile_error_fill_all);

        type(R.id.edit_surname, "Смирнова");
        type(R.id.edit_name, "Елена");
        // An e-mail whose domain has no dot is refused as a wrong e-mail.
        type(R.id.edit_email, "lena@example");
        type(R.id.profile_city_text_view, "Казань");
        pickDate(find(R.id.button_date_of_birth), 1991, 2, 7);
        type(R.id.mom_weight_edit_text, "60");
        find(R.id.profile_save_button).performClick();
        assertRefused(R.string.profile_error_wrong_email);

        type(R.id.edit_email, "lena@example.ru");
        // 34.9 is refused by the weight check, while 60 passed it above, so the lower limit lies
        // between them.
        type(R.id.mom_weight_edit_text, "34.9");
        find(R.id.profile_save_button).performClick();
        assertRefused(R.string.toast_weight_validator_err);

        find(R.id.button_newborn).performClick();
        // An empty child row blocks saving with the fill-all message.
        find(R.id.profile_save_button).performClick();
        assertRefused(R.string.profile_error_fill_all);
        // Deleting the only child row is refused with its own toast, and the row stays.
        deleteRow(0);
        assertEquals(profile.getString(R.string.profile_delete_last_child_err), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((android.view.ViewGroup) find(R.id.details_container)).getChildCount());

        // the picker stops at today; a later date (stored, or from a picker without a limit) is refused
        pickDate(child(0).findViewById(R.id.next_child_birth_date_button), 2099, 0, 1);
        assertEquals(DAY.format(new Date()), text(child(0).findViewById(R.id.next_child_birth_date_button)));
        // A stored child born three days ahead (3 * 86400000 ms) gets past the picker; saving that
        // profile is refused with the birth-date message and the activity stays open.
        motherProfile(child("Маша", Child.GIRL, System.currentTimeMillis() + 3 * 86400000L, 52f, 3400));
        open(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class));
        find(R.id.profile_save_button).performClick();
        assertEquals(profile.getString(R.string.toast_birthdate_validator_err), ShadowToast.getTextOfLatestToast());
        assertFalse(profile.isFinishing());
    }

    @Test
    public void galleryPictureBecomesTheAvatar() throws Exception {
        pregnantProfile(20);
        open(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class));
        // Item 1 of the source menu is the gallery; the started intent wraps an ACTION_GET_CONTENT
        // request for images in EXTRA_INTENT.
        chooseAvatarSource(1);
        IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        Intent pick = gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/child.jpg");
        MediaStoreStandIn.jpeg(picture, 300, 500, 0);
        byte[] original = Files.readAllBytes(picture.toPath());
        // The picture is added to the media store and its content uri is returned as the result
        // data; 300x500 scaled to 256 wide gives 500*256/300 = 426.67, so the height is 426.
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(MediaStoreStandIn.add(picture)));
        assertSize(256, 426, (ImageView) find(R.id.image_avatar));
        // the gallery keeps its picture as it was
        assertArrayEquals(original, Files.readAllBytes(picture.toPath()));

        // A result without data, and then one whose uri the store does not know, both toast the
        // gallery error. The reset between them makes the second check see only a new toast.
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent());
        assertEquals(profile.getString(R.string.profile_change_avatar_from_gallery_error), ShadowToast.getTextOfLatestToast());
        // a picture the media store cannot find
        ShadowToast.reset();
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
        assertEquals(profile.getString(R.string.profile_change_avatar_from_gallery_error), ShadowToast.getTextOfLatestToast());
        // The failed picks keep the avatar taken before, so saving still flags it as changed, and
        // the singleton holds the 256-wide bitmap.
        find(R.id.profile_save_button).performClick();
        assertTrue(shadowOf(profile).getResultIntent().getBooleanExtra(ProfileActivity.IS_AVATAR_CHANGED_FLAG, false));
        assertEquals(256, User.getInstance().getAvatar().getWidth());
    }

    @Test
    public void shareButtons() throws Exception {
        pregnantProfile(20);
        open(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class));
        // Without sign-in, the first share button toasts its auth error; after a pause, stop and
        // restart cycle a second press must toast the same error again.
        find(R.id.profile_share_fb_button).performClick();
        idle();
        assertEquals(profile.getString(R.string.share_via_fb_auth_error), ShadowToast.getTextOfLatestToast());
        // after the screen was covered (e.g. by a sign-in page) the failure still shows
        controller.pause().stop().restart().start().resume();
        ShadowToast.reset();
        find(R.id.profile_share_fb_button).performClick();
        idle();
        assertEquals(profile.getString(R.string.share_via_fb_auth_error), ShadowToast.getTextOfLatestToast());

        // With no app installed for the second button, a dialog offers the store, and its positive
        // button starts a view intent for the store page.
        find(R.id.profile_share_vk_button).performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(profile.getString(R.string.vk_not_installed), shadowOf(offer).getMessage());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.vkontakte.android", shadowOf(profile).getNextStartedActivity().getDataString());

        // A resolve entry for ACTION_SEND text/plain is registered under the package that the
        // third button targets. The chooser's inner intent is then addressed to that package and
        // carries the app's store page as its text.
        ResolveInfo okApp = new ResolveInfo();
        okApp.activityInfo = new ActivityInfo();
        okApp.activityInfo.packageName = "ru.ok.android";
        okApp.activityInfo.name = "ru.ok.android.ShareActivity";
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), okApp);
        find(R.id.profile_share_ok_button).performClick();
        Intent send = shadowOf(profile).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ru.ok.android", send.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=ru.prirevex.android", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Replaces controller and profile with a new instance; after pending work has run, the window
     * is given focus as it would be on a device.
     */
    private void open(Intent intent) {
        controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        profile = controller.get();
        idle();
        controller.windowFocusChanged(true);
    }

    private View find(int id) {
        return profile.findViewById(id);
    }

    /**
     * The rows of details_container are the children rows, in the order they were added.
     */
    private View child(int row) {
        return ((android.view.ViewGroup) find(R.id.details_container)).getChildAt(row);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) find(id)).setText(text);
    }

    /**
     * A refusal must show the message, keep the activity open and store no profile; isProfileSet
     * is read from a new User, so only saved state counts.
     */
    private void assertRefused(int message) {
        assertEquals(profile.getString(message), ShadowToast.getTextOfLatestToast());
        assertFalse(profile.isFinishing());
        assertFalse(new User(RuntimeEnvironment.getApplication()).isProfileSet());
    }

    /**
     * Width and height are compared as one WxH string, so a failure shows both numbers at once.
     */
    private static void assertSize(int width, int height, ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /** Types the start of a name and taps the wanted suggestion in the drop-down. */
    private static void pick(AutoCompleteTextView view, String typed, String wanted) throws Exception {
        // all is the unfiltered count. The loop waits up to 500 × 20 ms = 10 s for the filter to
        // change that count before the suggestions are read.
        int all = view.getAdapter().getCount();
        view.requestFocus();
        view.setText(typed);
        for (int i = 0; i < 500 && view.getAdapter().getCount() == all; i++) {
            Thread.sleep(20); // the filter runs on its own thread
            idle();
        }
        // the view opens its drop-down itself on a device; this host's legacy drawing does not
        view.showDropDown();
        idle();
        // mPopup is the view's private popup; reflection reaches it so that the wanted item is
        // chosen through the popup's own click.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        for (int i = 0; i < view.getAdapter().getCount(); i++)
            if (view.getAdapter().getItem(i).toString().equals(wanted))
                ((ListPopupWindow) popup.get(view)).performItemClick(i);
        // The field must hold exactly the wanted suggestion, which also fails the test when no
        // item matched.
        assertEquals(wanted, view.getText().toString());
    }

    /**
     * The button opens the dialog that is taken here as the latest one. The date is set through
     * updateDate, so the picker's own limits apply, which is how 2099 ends as today above.
     */
    private static void pickDate(View button, int year, int month, int day) {
        button.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void fillChild(View row, int year, int month, int day, String height, String weight) {
        pickDate(row.findViewById(R.id.next_child_birth_date_button), year, month, day);
        ((EditText) row.findViewById(R.id.next_child_heigh_edit_text)).setText(height);
        ((EditText) row.findViewById(R.id.next_child_weight_edit_text)).setText(weight);
    }

    /**
     * Deleting a row asks for confirmation; the positive button of the latest dialog confirms it.
     */
    private void deleteRow(int row) {
        child(row).findViewById(R.id.profile_delete_child_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * MediaStoreStandIn.install runs before the tap, ahead of any uri the activity builds. Item 0
     * of the source menu is the camera and item 1 the gallery.
     */
    private void chooseAvatarSource(int item) {
        MediaStoreStandIn.install();
        find(R.id.image_avatar).performClick();
        idle();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(menu.getChildAt(item), item, item);
    }
}
