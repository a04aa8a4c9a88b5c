// Replacement for the outside library com.stanko.tools (not served): SharedPrefsHelper, written from the app's calls.
package com.stanko.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * One SharedPreferences file, named at init, read and written with plain keys by every method
 * (the Context forms use the same file). Ints stay ints; other objects are stored serialized.
 */
public class SharedPrefsHelper {

	private static SharedPreferences prefs;

	public static void init(Context context, String prefsName) {
		prefs = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	public static SharedPreferences getSharedPreferences() {
		return prefs;
	}

	public static SharedPreferences.Editor getSharedPreferencesEditor() {
		return prefs.edit();
	}

	/** Null when absent. */
	public static String getString(String key) {
		return prefs.getString(key, null);
	}

	public static String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	public static String getString(Context context, String key) {
		return getString(key);
	}

	public static int getInt(String key, int def) {
		return prefs.getInt(key, def);
	}

	public static Integer getInteger(String key, Integer def) {
		return prefs.contains(key) ? Integer.valueOf(prefs.getInt(key, 0)) : def;
	}

	/** What save(String, Object) stored under the key; null when absent or unreadable. */
	public static Object getObject(String key) {
		String data = prefs.getString(key, null);
		if (data == null)
			return null;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}
	}

	/** A null value removes the key. */
	public static void save(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public static void save(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public static void save(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	/** An Integer is stored as an int (read with getInt); any other value is serialized (read with getObject). */
	public static void save(String key, Object value) {
		if (value instanceof Integer) {
			save(key, ((Integer) value).intValue());
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(value);
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot store " + key, e);
		}
		save(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
	}

	public static void save(Context context, String key, int value) {
		save(key, value);
	}

	public static void save(Context context, String key, String value) {
		save(key, value);
	}
}
