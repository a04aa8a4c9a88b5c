/*
 * Adds server-side helpers to AppTestCase for message scenarios. Tests post answers with post, and
 * read what the server stored with sentMessages and profile, both parsed from one JSON dump and
 * filtered by this device's id. waitFor and settle keep pace with the app's background HTTP by
 * mixing real sleeps with main-looper idling. emptyServer runs after each test because the server
 * lives for the whole JVM.
 */
package ru.prirevex.android;

import static org.junit.Assert.assertTrue;

import com.stanko.tools.SharedPrefsHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;

/**
 * Job tests of the messages: the expert's side of the server stand-in and waiting for the app's
 * exchanges, which run on real threads.
 */
public abstract class MessagesTestCase extends AppTestCase {

    @After
    public void emptyServer() throws Exception {
        AppHost.messagesServer().clear();
    }

    protected static String device() {
        // The id SplashActivity generates and stores on first launch; the server's records are
        // matched against it.
        return SharedPrefsHelper.getString(Constants.WM_KEY_UUID);
    }

    /** Posts an answer to one of this device's messages, a promo or a tip, as the expert does. */
    protected static void post(String type, String text, int parentOriginalId) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        form.put("type", type);
        form.put("text", text);
        form.put("device_id", device());
        form.put("parent_original_id", String.valueOf(parentOriginalId));
        AppHost.messagesServer().post(form);
    }

    /** What the server keeps of this device: the messages it sent, and its profile fields. */
    protected static JSONArray sentMessages() {
        JSONArray mine = new JSONArray();
        JSONArray all = kept().optJSONArray("questions");
        for (int i = 0; i < all.length(); i++)
            if (device().equals(all.optJSONObject(i).optString("device_id")))
                mine.put(all.optJSONObject(i));
        return mine;
    }

    protected static JSONObject profile() {
        // optJSONObject gives null while the server holds no profile under this id, which
        // startSynced waits on.
        return kept().optJSONObject("profiles").optJSONObject(device());
    }

    private static JSONObject kept() {
        try {
            return new JSONObject(AppHost.messagesServer().questions());
        } catch (Exception e) {
            // Wrapped as unchecked so the helpers can be used inside BooleanSupplier lambdas,
            // which cannot throw checked exceptions.
            throw new RuntimeException(e);
        }
    }

    /** Lets the main looper and the HTTP threads run until the condition holds (at most 15 s). */
    protected static void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 300 rounds of a 50 ms real sleep, for the HTTP threads, and a 100 ms looper idle.
        // That is 15 s of wall time at most.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Checked again after the loop, so a timeout fails the test instead of passing quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** Lets an exchange under way finish and its result show. */
    protected static void settle() throws Exception {
        // Ten rounds: about half a second of real time and one second of looper time.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Starts the app and waits for its first exchange with the server. */
    protected void startSynced() throws Exception {
        startMain();
        // A profile on the server marks the first exchange as done; settle then lets its response
        // reach the screen.
        waitFor(() -> profile() != null);
        settle();
    }
}
