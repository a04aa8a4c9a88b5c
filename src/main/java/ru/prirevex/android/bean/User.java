/*
 * Holds the user's profile as public fields. The constructor loads them from shared preferences,
 * and setProfileInfo, setDateOfInseption, updateUserDynamics and saveChildren write them back. A
 * static instance is created lazily by getInstance and is reset to whichever object last ran
 * updateUserInstance or saveChildren. The mother's weight history is a TreeMap from timestamp to
 * weight, stored as a flat JSON array of alternating millis and weight. Children are stored as a
 * JSON array of objects built by Child. The avatar is a JPEG in the app's private files directory,
 * with a synchronized flag kept in preferences.
 */
package ru.prirevex.android.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.stanko.tools.Log;
import com.stanko.tools.SharedPrefsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.prirevex.android.model.DataManager;

/**
 * Bean-класс, представляющий данные профиля пользователя
 */
public class User implements Serializable {

	private static final long				serialVersionUID				= -7471826995094641338L;

	/**
	 * Shared object returned by getInstance; updateUserInstance and saveChildren replace it with
	 * the object they run on.
	 */
	private static User instance = null;

	/**
	 * Keys under which each field is persisted in the default shared preferences used by
	 * SharedPrefsHelper.
	 */
	private static final String NAME = "name";
	private static final String SUR_NAME = "surName";
	private static final String REGISTRATION_DATE = "registrationDate";
	private static final String DATE_OF_BIRTH = "dateOfBirth";
	private static final String MAIL = "mail";
	private static final String IS_PREGNANT = "isPregnant";
	private static final String DATE_OF_INSEPTION ="dateOfInseption";
	private static final String CITY ="city";
	private static final String WEIGHT ="weight";
	private static final String SDMSS_KEY_USERS_CHILDREN ="usersChildren";
	private static final String MOTHER_WEIGHT_DYNAMICS = "momWeightDynamics";
	private static final String MOTHER_ZODIAC_SIGN = "momZodiacSign";
	/**
	 * Package-private, so other classes in this package can read or write the same flag.
	 */
	static final String IMAGE_IS_SYNCRONIZED = "image_is_syncronized";

	public String name;
	public String surName;
	public long birthDate;
	public long registrationDate;
	public String eMail;
	public boolean isPregnant;
	public long dateOfInseption;
	public String city;
	public float weight;
	/**
	 * Maps a timestamp in millis to a weight; the TreeMap's ascending key order is the order
	 * written to JSON.
	 */
	public TreeMap<Long, Float> dynamicsMap;
	public int zodiacSign;
	public ArrayList<Child> children;

	/**
	 * Used only to reach the private avatar file; a null context makes the avatar methods do
	 * nothing or return null.
	 */
	private Context context;
	
	public User() {
		this(DataManager.getContext());
	}
	
	public User(Context c) {
		// The application context is kept so this object does not hold on to whatever activity
		// passed c.
		this.context = c.getApplicationContext();
		initPrefs();
		restoreUserData();
	}

	private void initPrefs(){

	}

	/**
	 * Defaults make a first run consistent: empty name means isProfileSet is false, and
	 * dateOfInseption defaults to now, so getPregnancyTerms gives 0 until a term is set.
	 */
	private void restoreUserData(){
		SharedPreferences prefs = SharedPrefsHelper.getSharedPreferences();
		name = prefs.getString(NAME, "");
		surName = prefs.getString(SUR_NAME, "");
		birthDate = prefs.getLong(DATE_OF_BIRTH, 0L);
		eMail = prefs.getString(MAIL, "");
		city = prefs.getString(CITY, "");
        isPregnant = prefs.getBoolean(IS_PREGNANT, true);
		dateOfInseption = prefs.getLong(DATE_OF_INSEPTION, System.currentTimeMillis());
		weight = prefs.getFloat(WEIGHT, 0.0F);

		zodiacSign = prefs.getInt(MOTHER_ZODIAC_SIGN, 0);

		dynamicsMap = restoreMotherWeightDynamics();
		children = restoreChildrenData();
	}

	/**
	 * Subtracts whole weeks from now; for 10 weeks, 10 * 604800 * 1000 = 6,048,000,000 ms.
	 */
	private long countDateOfInseption(int pregnancyTerms){
		return System.currentTimeMillis() - pregnancyTerms * 7 * 24 * 60 * 60 * 1000L;
	}
	/**
	 * Integer division floors to completed weeks, so 20 days since conception gives 2.
	 */
	public int getPregnancyTerms() {
		// 604800000 ms = one week
		return (int) ((System.currentTimeMillis() - dateOfInseption) / 604800000L);
	}
	
	public static User getInstance() {
		if (instance == null) {
			instance = new User();
		}
		return instance;
	}

	public static User getInstance(Context c) {
		if (instance == null) {
			instance = new User();
		}
		return instance;
	}

	/**
	 * Commits right away, separately from setProfileInfo, and recomputes the date from the current
	 * time.
	 */
	public void setDateOfInseption(int pregnancyTerms){
        SharedPreferences.Editor editor = SharedPrefsHelper.getSharedPreferencesEditor();
		dateOfInseption = countDateOfInseption(pregnancyTerms);
		editor.putLong(DATE_OF_INSEPTION, dateOfInseption);
		editor.commit();
	}

	public void setProfileInfo(
			String userName,
			String userSurName,
			long userBirthDate,
			String userEmail,
			String city,
			boolean isUserPregnant,
			float weight,
            ArrayList<Child> children){
		// Whether the profile was set is taken before the update below; the weight JSON below
		// reads the fields it assigns.
		boolean isFirstSave = !isProfileSet();
		updateUserInstance(
				userName,
				userSurName,
				userBirthDate,
				userEmail,
				city,
				isUserPregnant,
				weight,
				children,
                DataManager.getZodiacSign(userBirthDate));
		// The registration timestamp is written only on the first save and is never overwritten
		// later.
		SharedPreferences.Editor editor = SharedPrefsHelper.getSharedPreferencesEditor();
		if (isFirstSave){
			editor.putLong(REGISTRATION_DATE, System.currentTimeMillis());
		}
		editor.putString(NAME, userName);
		editor.putString(SUR_NAME, userSurName);
		editor.putLong(DATE_OF_BIRTH, userBirthDate);
		editor.putString(MAIL, userEmail);
		editor.putString(CITY,city);
		editor.putBoolean(IS_PREGNANT, isUserPregnant);
		editor.putFloat(WEIGHT, weight);

		// The stored zodiac sign is computed from the birth date, as the in-memory one above.
		int zodiacSign = DataManager.getZodiacSign(userBirthDate);
		editor.putInt(MOTHER_ZODIAC_SIGN, zodiacSign);
		// When the user is not pregnant this value is null.
		editor.putString(MOTHER_WEIGHT_DYNAMICS, getJSONStringRepresentation(weight));

		editor.commit();
		saveChildren();
	}

	/**
	 * An empty name, which is the restored default, counts as no profile.
	 */
	public boolean isProfileSet(){
		return name.length() > 0;
	}

	private void updateUserInstance(
			String userName,
			String userSurName,
			long userBirthDate,
			String userEmail,
			String city, boolean isUserPregnant,
			float weight,
            ArrayList<Child> children,
            int zodiac){
		Log.w(this,"updateUserInstance() ");
		this.name = userName;
		this.surName = userSurName;
		this.birthDate = userBirthDate;
		this.eMail = userEmail;
		this.city = city;
		this.isPregnant = isUserPregnant;
		this.weight = weight;
		this.children = children;
		this.zodiacSign = zodiac;

		// Turning pregnancy off drops the whole weight history held in memory.
		if (!isUserPregnant) {
			dynamicsMap = new TreeMap<Long, Float>();
		}

		// The singleton now points at this object even if it was built separately.
		instance = this;
	}

	/**
	 * Отдает строку JSONArray, который содержит пары значений M(illis)-W(eight)
	 * @param weight - текущий вес матери, с которым формируется значение массива
	 * @return строку JSONArray, который содержит пары значений M(illis)-W(eight)
	 */
	private String getJSONStringRepresentation(float weight){
		String res = null;

		// Returns null when not pregnant; otherwise the history is serialized, seeded first if it
		// is empty.
		if (isPregnant) {
			// Seeding happens only for an empty history and a non-zero weight, so an existing
			// history is never replaced here.
			if (dynamicsMap.size() == 0 && weight != 0) {
				dynamicsMap = new TreeMap<Long, Float>();
				int pregnancyTerm = getPregnancyTerms();
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(dateOfInseption);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				// The key is the conception day at local midnight plus the completed weeks;
				// conception at 10:30 three weeks ago gives that day's 00:00 plus 3 weeks.
				cal.add(Calendar.WEEK_OF_YEAR, pregnancyTerm);

				dynamicsMap.put(cal.getTimeInMillis(), weight);
			}

			res = getJSONStringRepresentation();
		}

		return res;
	}

	/**
	 * Метод для получения JSON-представления коллекции,
	 * содержащей данные о состоянии матери в плане веса
	 * @return JSON-представление коллекции,
	 * содержащей данные о состоянии матери в плане веса
	 */
	private String getJSONStringRepresentation() {
		// Keys and values are flattened in pairs, for example {1000=60.5, 2000=61.0} becomes
		// [1000,60.5,2000,61.0].
		JSONArray jsonDynamics = new JSONArray();
		Set<Map.Entry<Long, Float>> entrySet = dynamicsMap.entrySet();
		for (Map.Entry<Long, Float> entry : entrySet) {
			jsonDynamics.put(entry.getKey());
			jsonDynamics.put(entry.getValue());
		}
		return jsonDynamics.toString();
	}

	private TreeMap<Long, Float> restoreMotherWeightDynamics(){
		TreeMap<Long, Float> res = new TreeMap<Long, Float>();
		// A missing key or unparsable JSON both leave the returned map empty.
		String json = SharedPrefsHelper.getString(MOTHER_WEIGHT_DYNAMICS, null);
		if (json!=null) {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsonArray!=null) {
				for (int i = 0; i < jsonArray.length(); i++ ) {
					// The inner i++ moves to the value slot and the loop's i++ moves past it, so
					// each pass reads one pair: i=0 key 1000, i=1 value 60.5, next pass starts at
					// 2.
					Long key = jsonArray.optLong(i++);
					Float value = (float) jsonArray.optDouble(i);
					res.put(key, value);
				}
			}
		}
		return res;
	}

	/**
	 * Сохранить переданное изображение во внутреннее хранилище
	 * @param bitmap - изображение
	 */
	public void setAvatar(Bitmap bitmap) {
		if (bitmap != null && context != null) {
			FileOutputStream fos;
			try {
				// Always the same file name, so each call overwrites the previous avatar.
				fos = context.openFileOutput("avatar.jpg", Context.MODE_PRIVATE);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				// A new image is marked as not yet synchronized; this runs only if compression and
				// close did not throw.
				setImageSyncronized(false);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void setImageSyncronized(boolean isSynchronized){
		SharedPrefsHelper.save(IMAGE_IS_SYNCRONIZED, isSynchronized);
	}

	/** Метод для получения аватара из внутреннего хранилища
	 *
	 * @return аватар
	 */
	public Bitmap getAvatar() {
		Bitmap bitmap = null;

		File filePath = getAvatarFile();

		FileInputStream fi = null;
		try {
			// A missing file is caught below, so the method returns null when no avatar was saved.
			fi = new FileInputStream(filePath);
			bitmap = BitmapFactory.decodeStream(fi);
		} catch (FileNotFoundException e) {
			// do nothing
		} finally {
			if (fi != null) {
				try {
					fi.close();
				} catch (IOException e) {
					// do nothing
				}
			}
		}

		return bitmap;
	}

	public File getAvatarFile(){
		return (context == null) ?
				null :
					context.getFileStreamPath("avatar.jpg");
	}

	/**
	 * Метод для сохранения данных о динамике веса матери
	 */
	public void updateUserDynamics() {
		// Writes the whole current map, so callers change dynamicsMap first and then call this to
		// persist it.
		SharedPrefsHelper.save(MOTHER_WEIGHT_DYNAMICS, getJSONStringRepresentation());
	}

	/**
	 * Метод сохранения данных о детях
	 */
	public boolean saveChildren() {
		// DEBUG INFO
		for (Child ch : children) {
			Log.d("DataManager", "saveChildren() " + ch);
		}

		// Each child serializes itself, and the array keeps list order; restoreChildrenData reads
		// it back in the same order.
		JSONArray jsonArray = new JSONArray();
		for (Child child : children) {
			JSONObject jsonChild = child.getJSONRepresentation();
			jsonArray.put(jsonChild);
		}
		String jsonString = jsonArray.toString();
		SharedPrefsHelper.save(SDMSS_KEY_USERS_CHILDREN, jsonString);
		instance = this;
		// Always reports success.
		return true;
	}

	/** 
	 * Метод для восстановления массива данных о детях, зарегистрированных пользователем.
	 * 
	 * @return массив с данными детей
	 */
	public ArrayList<Child> restoreChildrenData(){
		ArrayList<Child> userChildren = new ArrayList<Child>();
		String childrenJsonString = SharedPrefsHelper.getString(SDMSS_KEY_USERS_CHILDREN);
		JSONArray jsonArray = null;
		if (childrenJsonString != null) {
			try {
				// On a parse error jsonArray stays null and the method returns an empty list.
				jsonArray = new JSONArray(childrenJsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Анализируем восстановленный JSON - массив с данными об имеющихся детях
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// получаем данные очередного ребёнка из JSON
					JSONObject restoredObj = jsonArray.optJSONObject(i);
					// преобразуем данные в объект
					Child restoredChild = Child.getInstanceFromJson(restoredObj);
					// добавляем в коллекцию
					userChildren.add(restoredChild);
				}
			}
		}
		// отдаём возвращаемый методом объект внешнему коду
		return userChildren;
	}

	/**
	 * Метод анализирует данные о детях и отдаёт данные о самом младшем
	 * @return объект класс Child, содержащий информацию о самом младшем ребёнке
	 */
	public Child getYoungestChild() {
		Child youngestChild = null;
		if ((children == null) || (children.size() == 0)) {
			return youngestChild;
		}

		// A sorted copy keeps the stored order of children unchanged; the first element in Child's
		// natural ordering is returned.
		ArrayList<Child> usersChildren = new ArrayList<Child>(children);
		Collections.sort(usersChildren);

		youngestChild = usersChildren.get(0);
		return youngestChild;
	}
}
