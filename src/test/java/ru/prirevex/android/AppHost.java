/*
 * Test-side helpers that prepare the Robolectric-hosted app. newProcess must run before a test's
 * first activity. It starts the messages server once and points the api url property at it, clears
 * static singletons and caches by reflection, and sets up frames, storage and media. Last, it
 * initialises the app's helpers. screenshot and visibleTexts read back what a screen shows by
 * walking its views recursively.
 */
package ru.prirevex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import messagesserver.MessagesServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ru.prirevex.android.activities.MainActivity;
import ru.prirevex.android.bean.User;
import ru.prirevex.android.db.DBHelper;
import ru.prirevex.android.model.DataManager;

/**
 * The host's part of running the app on the JVM, as a device would: a fresh process for each
 * test (the app's static state cleared), mounted external storage, media the player can open,
 * and screenshots and visible texts of a screen.
 */
public final class AppHost {

    /**
     * Lives for the whole JVM, so its stored data must be cleared by the tests, as
     * MessagesTestCase does after each one.
     */
    private static MessagesServer messagesServer;

    private AppHost() {
    }

    /** The messages server stand-in on 127.0.0.1, started once per process; the app is pointed at it. */
    public static synchronized MessagesServer messagesServer() throws Exception {
        if (messagesServer == null) {
            messagesServer = new MessagesServer(0);
            // The property is set only when the server is made, so every later test in the JVM
            // gets the same URL.
            System.setProperty("prirevex.api.url", messagesServer.getMessagesUrl());
        }
        return messagesServer;
    }

    /** Emulates a new process: the app's singletons and caches start empty, then App starts. */
    public static void newProcess() throws Exception {
        // Runs first, so the URL property is in place before App.initHelpers at the end.
        messagesServer();
        // Fields are found by name at run time, so renaming one of them makes newProcess throw
        // NoSuchFieldException.
        setStatic(User.class, "instance", null);
        setStatic(DBHelper.class, "instance", null);
        setStatic(MainActivity.class, "fragmentViewWidth", 0);
        setStatic(MainActivity.class, "fragmentViewHeight", 0);
        // Nulls every static, non-final, reference-typed field of DataManager. SimpleDateFormat
        // fields are skipped and keep their value. Primitive statics cannot take null; only
        // mImageThumbSize is reset below.
        for (Field f : DataManager.class.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()
                    && f.getType() != java.text.SimpleDateFormat.class) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        setStatic(DataManager.class, "mImageThumbSize", 0);
        // Works only if these list fields are final: the loop above nulled any non-final one, and
        // clear would then throw.
        for (String list : new String[] { "productsCategories", "placesCategories" })
            ((List<?>) getStatic(DataManager.class, list)).clear();

        // frames come at a display's pace, not at once, so list scrolling and animations end
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Reports external storage as mounted to getExternalStorageState callers.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each R.raw field is a resource id. It is registered under its android.resource URI,
        // package name then numeric id, with a duration of 4000 ms and no preparation delay, so a
        // MediaPlayer given that URI can prepare it.
        for (Field f : R.raw.class.getFields()) {
            String uri = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + f.getInt(null);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(4000, 0));
        }
        // Comes last, so the helpers start with every static above already cleared.
        App.initHelpers(RuntimeEnvironment.getApplication());
    }

    /** Saves a PNG of the activity's window and returns the texts shown on it. */
    public static List<String> screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Advances the main looper 100 ms first, so pending layout and drawing are done before
        // capture.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A window not yet laid out has size 0, which createBitmap rejects, so the size is at
        // least 1 by 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The texts come from the same view tree that was drawn.
        return visibleTexts(root);
    }

    /** The texts of the shown TextViews (buttons included) under a view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not VISIBLE, so a hidden branch adds
        // nothing. Empty texts are skipped as well.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // The field is static, so the receiver is null; a static final field would make set throw
        // IllegalAccessException.
        f.set(null, value);
    }

    private static Object getStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}
