/*
 * Loads the app's bundled content (audio, FAQ, products, places, horoscope, articles,
 * vaccinations, diseases) through XML readers and keeps it in static lists. It also persists user
 * state to shared preferences, mostly as JSON strings: favorites, photo album entries, birth-pain
 * timings, and done calendar and vaccination ids. It derives pregnancy and child periods, calendar
 * dates and zodiac signs from the User singleton's dates. All state is static and shared, and most
 * lists load lazily on first use. init should run first, because the readers and the save methods
 * use the stored context field.
 */
package ru.prirevex.android.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.stanko.image.ImageUtils;
import com.stanko.tools.FileUtils;
import com.stanko.tools.SDCardHelper;
import com.stanko.tools.SharedPrefsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Period;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.prirevex.android.App;
import ru.prirevex.android.R;
import ru.prirevex.android.bean.Article;
import ru.prirevex.android.bean.AudioFile;
import ru.prirevex.android.bean.BirthPain;
import ru.prirevex.android.bean.BirthPainSession;
import ru.prirevex.android.bean.CalendarEvent;
import ru.prirevex.android.bean.Category;
import ru.prirevex.android.bean.Child;
import ru.prirevex.android.bean.Desease;
import ru.prirevex.android.bean.FAQuestion;
import ru.prirevex.android.bean.HeadBreastGirthDynamicsInfo;
import ru.prirevex.android.bean.HeightWeightDynamicsInfo;
import ru.prirevex.android.bean.HoroscopeItem;
import ru.prirevex.android.bean.HoroscopeMonth;
import ru.prirevex.android.bean.Photo;
import ru.prirevex.android.bean.Place;
import ru.prirevex.android.bean.Product;
import ru.prirevex.android.bean.User;
import ru.prirevex.android.bean.VaccinationItem;
import ru.prirevex.android.xml.ArticlesReader;
import ru.prirevex.android.xml.AudioListReader;
import ru.prirevex.android.xml.CalendarReader;
import ru.prirevex.android.xml.ChildCalendarEventReader;
import ru.prirevex.android.xml.DeseasesReader;
import ru.prirevex.android.xml.FAQReader;
import ru.prirevex.android.xml.HoroscopeReader;
import ru.prirevex.android.xml.PlacesReader;
import ru.prirevex.android.xml.PregnancyCalendarEventReader;
import ru.prirevex.android.xml.ProductsReader;
import ru.prirevex.android.xml.VaccinationsReader;

/* класс для загрузки, хранения информации приложения.
 * 
 * @field products - список всех продуктов 
 * */
public class DataManager 
{
	/**
	 * Zodiac sign codes, numbered in alphabetical order of the English names. getZodiacSign
	 * returns these codes, and getHoroscope matches them against HoroscopeItem.zodiacSign.
	 */
	public static final int AQUARIUS = 0;
	public static final int ARIES = 1;
	public static final int CANCER = 2;
	public static final int CAPRICORN = 3;
	public static final int GEMINI = 4;
	public static final int LEO = 5;
	public static final int LIBRA = 6;
	public static final int PISCES = 7;
	public static final int SAGITTARIUS = 8;
	public static final int SCORPIO = 9;
	public static final int TAURUS = 10;
	public static final int VIRGO = 11;
	
	/**
	 * The same instance is passed to the products reader in initProducts and is returned unchanged
	 * by getCategoriesList.
	 */
	private static final ArrayList<Category> productsCategories = new ArrayList<Category>();
	private static final ArrayList<Category> placesCategories = new ArrayList<Category>();
	
	/**
	 * 86,400,000 ms. Modulo this value rounds timestamps down to a whole day counted from the
	 * epoch, which is midnight UTC.
	 */
	static final int OneDayMillis = 24 * 60 * 60 * 1000;
	/**
	 * 604,800,000 ms, which still fits in int arithmetic before it widens to long. Dividing an
	 * elapsed time by it gives whole weeks.
	 */
	static final long OneWeekMillis = 7 * 24 * 60 * 60 * 1000; 

	public static boolean isTablet = false;
	
	/**
	 * Formats as day, full month name in Russian, year and 24-hour time. It is a shared instance,
	 * so it should not be used from several threads at once.
	 */
	public static SimpleDateFormat formatter = new SimpleDateFormat("dd-MMMMM-yyyy  HH:mm:ss", new Locale("ru"));;
	
	
	/**
	 * Loaded lists stay null until their init or restore method runs. The null check is what
	 * triggers lazy loading in each getter.
	 */
	private static ArrayList<Product> products;
	private static ArrayList<CalendarEvent> userTasks;
	private static ArrayList<Photo>  photoAlbum;
	
	private static ArrayList<AudioFile>  audioFiles;
	/**
	 * Saved favorites, restored from JSON. Favorite flags on content items are computed by
	 * matching items against this list with contains.
	 */
	private static ArrayList<Favoritable> favorits;
	private static ArrayList<FAQuestion>  FAQuestions;
	private static ArrayList<Place>  places;
	
	private static ArrayList<HoroscopeMonth>  horoscope;
	
	/**
	 * Ids of completed calendar events, kept as strings and persisted as a JSON array under
	 * SDMSS_KEY_DONE_TASKS.
	 */
	private static ArrayList<String> doneEventsIds;
	
	private static ArrayList<AudioFile> fairyTales;
	private static ArrayList<AudioFile> lullabies;
	private static ArrayList<AudioFile> jokes;
	private static ArrayList<AudioFile> music;
	
	/**
	 * Ids of completed vaccination events, persisted as a JSON array of ints under
	 * SDMSS_KEY_DONE_VACCINATION_TASKS.
	 */
	private static ArrayList<Integer> doneVaccinationEventsIds;
	
	private static BirthPainSession birthPainsSession;
	/**
	 * Application context used by the readers, file access and the save methods. saveFavorits and
	 * savePhotosData refuse to save while it is null.
	 */
	private static Context context;
	
	/**
	 * Shared-preferences keys. Changing one means data already saved under the old key is no
	 * longer found.
	 */
	private static final String USER_TASKS = "user_tasks";
	private static final String SDMSS_KEY_FAVORITS = "favorits";
	private static final String SDMSS_KEY_PHOTO_ALBUM = "photoAlbum";
	private static final String SDMSS_KEY_BIRTH_PAINS_SESSION = "birthPainsSession";
	private static final String SDMSS_KEY_DONE_TASKS = "done_tasks";
	private static final String SDMSS_KEY_DONE_VACCINATION_TASKS = "done_vaccination_tasks";
	
	/**
	 * Thumbnail edge size in pixels, read from resources once. synchronizePhotoAlbum uses it when
	 * it builds previews.
	 */
	public static int mImageThumbSize;
	
	/**
	 * Order matters here. The context is captured first because every reader and save method needs
	 * it. The thumbnail size is set before the photo album sync creates previews. Favorites are
	 * restored before the audio list so initAudioFiles can mark favorite songs. Each step runs
	 * only while its field is still null, so calling init again reloads nothing.
	 */
	public static void init(Context con)
	{
		if (context == null)
		{
			// Keeping the application context instead of the caller's avoids holding a short-lived
			// context in a static field.
			context = con.getApplicationContext();
			
		}
		
		if (mImageThumbSize == 0){
            mImageThumbSize = con.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        }
		
		if (photoAlbum == null)
		{
			restorePhotoAlbumData();
			// Runs only after restorePhotoAlbumData, because it matches files on disk against the
			// restored records.
			synchronizePhotoAlbum();
		}
		
		if (favorits == null)
		{
			restoreFavorits();
		}
		
		if (FAQuestions == null) initFAQuestions();
		if (birthPainsSession == null) restoreBirthPainSession();
		
		if (audioFiles == null) initAudioFiles();
		if (products == null) initProducts();
		
		if (places == null) initPlaces();
		
		if (horoscope == null) initHoroscope();
		
		if (doneEventsIds == null) restoreDoneEventsIds();
		
	}
	
	 /**
	  * Falls back to the App context when init has not run. Other methods read the field directly,
	  * so only this getter has the fallback.
	  */
	 public static Context getContext(){
	        if (context == null){
	        	context = App.getAppContext();
	        }
	        return context;
	    }

	/**
	 * Returns the shared full audio list without updating favorite flags, unlike the type-filtered
	 * getters.
	 */
	public static ArrayList<AudioFile> getSongs()
	{
		if(audioFiles == null)
		{
			initAudioFiles();
		}
		
		return audioFiles;
	}
	

	/** 
	 * метод выбора сказок из аудиофайлов в зависимости от типа аудиофайла
	 * @return
	 */
	public static ArrayList<AudioFile> getFairyTales()
	{
		// Each call rebuilds the list from the full audio list and replaces the static field.
		// Favorite flags are recomputed on every call.
		fairyTales = new ArrayList<AudioFile>();
		if (audioFiles == null) initAudioFiles();
		if (audioFiles != null)
		{
			for(AudioFile file : audioFiles)
			{
				if((file.type) == AudioFile.FAIRY_TALES) fairyTales.add(file);
			}
			
			setFavoriteState(fairyTales);
			return fairyTales;
			
		}
		return fairyTales;
	}
	
	/**
	 * Устанавливает для каждого элемента из списка - в зависимости от списка избранных элементов - состояние избранности favoriteState
	 * @param list - список элементов в категории
	 */
	private static void setFavoriteState(ArrayList<?> list)
	{
		// Every element is cast to Favoritable, so the list must hold only such items. Membership
		// is decided by favorits.contains, which uses the items' equals. With no favorites, every
		// flag is cleared.
		if(favorits != null && favorits.size() > 0)
		{
			for(Object f : list)
			{
				((Favoritable) f).setFavoriteState(favorits.contains(f));
			}
		}
		else
		{
			for(Object f : list)
			{
				((Favoritable) f).setFavoriteState(false);
			}
		}
	}
	
	/**
	 * Возвращает список колыбельных, полученных из списка всех аудиофайлов. 
	 * Если он не был прочитан ранее, произодит чтение.
	 * @return
	 */
	public static ArrayList<AudioFile> getLullabies()
	{
		// Same filter-and-flag process as getFairyTales, keeping only the LULLABIES type.
		lullabies = new ArrayList<AudioFile>();
		if (audioFiles == null) initAudioFiles();
		if (audioFiles != null)
		{
			for(AudioFile file : audioFiles)
			{
				if(file.type == AudioFile.LULLABIES) lullabies.add(file);
			}
			
			setFavoriteState(lullabies);
			return lullabies;
			
		}
		return lullabies;
	}
	
	/**
	 * Возвращает список анекдотов, полученных из списка всех аудиофайлов. 
	 * Если он не был прочитан ранее, производит чтение.
	 * @return
	 */
	public static ArrayList<AudioFile> getJokes()
	{
		// Same process, keeping only the JOKES type.
		jokes = new ArrayList<AudioFile>();
		if (audioFiles == null) initAudioFiles();
		if (audioFiles != null)
		{
			for(AudioFile file : audioFiles)
			{
				if(file.type == AudioFile.JOKES) jokes.add(file);
			}
			
			setFavoriteState(jokes);
			return jokes;
			
		}
		return jokes;
	}
	
	
	/**
	 * Возвращает список музыки, полученных из списка всех аудиофайлов. 
	 * Если он не был прочитан ранее, производит чтение.
	 * @return
	 */
	public static ArrayList<AudioFile> getMusic()
	{
		// Same process, keeping only the MUSIC type. This is the only place a music list is built.
		music = new ArrayList<AudioFile>();
		if (audioFiles == null) initAudioFiles();
		if (audioFiles != null)
		{
			for(AudioFile file : audioFiles)
			{
				if(file.type == AudioFile.MUSIC) music.add(file);
			}
			
			setFavoriteState(music);
			return music;
			
		}
		return music;
	}
	
	/**
	 * Инициализация массива аудиофайлов
	 */
	private static void initAudioFiles() 
	{
		// A null result from the reader becomes an empty list, so callers can iterate without a
		// null check.
		AudioListReader reader = new AudioListReader(context);
		audioFiles = reader.retrieveSongList();
		if (audioFiles == null) audioFiles = new ArrayList<AudioFile>();
		
		// With no favorites there is nothing to mark, and the method stops before building the
		// sub-lists. The getters rebuild those lists on demand anyway.
		if (favorits == null || favorits.size() == 0) return;

		for(AudioFile s : audioFiles)
		{
			if(favorits.contains(s)) s.isFavorite = true;
		}
		
		// Splits the songs into three type lists. Music is not split out here; getMusic builds
		// that list.
		fairyTales = new ArrayList<AudioFile>();
		jokes = new ArrayList<AudioFile>();
		lullabies = new ArrayList<AudioFile>();
		
		int type = 0;
		for(AudioFile file : audioFiles)
		{
			type = file.type;
			switch (type)
			{
				case AudioFile.LULLABIES: lullabies.add(file); break;
				case AudioFile.FAIRY_TALES: fairyTales.add(file); break;
				case AudioFile.JOKES: jokes.add(file); break;
			}
			
		}

	}


	/** 
	 * инициализация списка вопросов
	 */
	private static void initFAQuestions() 
	{
		// A null reader result becomes an empty list.
		FAQReader reader = new FAQReader(context);
		FAQuestions = reader.retrieveQuestionList();
		if (FAQuestions == null) FAQuestions = new ArrayList<FAQuestion>();
		
		if (favorits != null && favorits.size() == 0) return;
		
	}
	
	/** 
	 * возвразщает список вопросов
	 * @return
	 */
	public static ArrayList<FAQuestion> getFAQuestions()
	{
		if(FAQuestions == null)
		{
			initFAQuestions();
		}
		// Favorite flags are recomputed on each call, so changes to favorites show up without
		// reloading the questions.
		setFavoriteState(FAQuestions);
		
		return FAQuestions;
	}
	
	/**
	 * Инициализация списка продуктов
	 */
	private static void initProducts() 
	{
		// The reader receives productsCategories along with the request, so product and category
		// data come from the same read.
		ProductsReader reader = new ProductsReader(context);
		products = reader.retrieveProductsList(productsCategories);
		if (products == null) products = new ArrayList<Product>();
		
	}
	/**
	 * Получение списка продуктов. Если он еще не был сформирован, приводит к формированию и последующему возвращению значения
	 * @return
	 */
	public static ArrayList<Product> getProductsList()
	{
		if(products == null)
		{
			initProducts();
		}	
		// Flags are refreshed against favorites on every call. The returned list is the shared
		// cached instance.
		setFavoriteState(products);

		return products;
	}
	
	/**
	 * Возвращает список случайных продуктов (не более 10). Если мама беременна (isPregnant), возвращаются
	 * все продукты из категории для периода беременности.
	 * @param isPregnant - признак того, что мама находится в режиме беременности
	 * @return список выбранных продуктов
	 */
	public static ArrayList<Product> getRandomProductsList(boolean isPregnant)
	{
		
		// Always returns a new list, so callers may change it freely.
		ArrayList<Product> randomProducts = new ArrayList<Product>();
		if (products == null) initProducts();
		
		if(products.size() == 0) return randomProducts;
	
		if(isPregnant)
		{
			for(Product product : products)
			{
				// In pregnancy mode, matching is by the exact category title text, and no limit of
				// 10 applies.
				if(product.category.title.equals("В период беременности")) randomProducts.add(product);
			}
		}
		else
		{
			int allProductsCount = products.size();
			// Makes up to 10 draws, or fewer when there are fewer products. Duplicate draws are
			// skipped rather than redrawn, so the result can hold fewer than 10 items. For
			// example, 10 draws that hit one product twice give 9.
			for (int i = 0; i < 10 && i < allProductsCount; i++ )
			{
				Random randomGenerator = new Random();
			
				// Draws an index from 0 to allProductsCount - 1; for example, with 50 products the
				// range is 0 to 49.
				int index = randomGenerator.nextInt(allProductsCount);
				
				Product randomProduct = products.get(index);
				if(!randomProducts.contains(randomProduct)) randomProducts.add(randomProduct);
			}
			
		}
		
		return randomProducts;
	}
	
	/**
	 * Returns the live shared list that initProducts passes to the reader.
	 */
	public static ArrayList<Category> getCategoriesList()
	{

		return productsCategories;
	}
	
	public static ArrayList<Category> getPlacesCategoriesList()
	{
		return placesCategories;
	}
	
	
	
	// взаимодейтвие с сессиями схваток
	public static BirthPainSession getBirthPainSession()
	{
		// Lazily rebuilds the session from preferences. Birth pains that were never saved are not
		// included.
		if (birthPainsSession == null) restoreBirthPainSession();
		return birthPainsSession;
	}
	
	/**
	 * Starts an empty session and clears the stored JSON by saving null. restoreBirthPainSession
	 * then sees null and returns an empty session.
	 */
	public static void initBirthPainSession()
	{
		birthPainsSession = new BirthPainSession();
		SharedPrefsHelper.save(SDMSS_KEY_BIRTH_PAINS_SESSION, null);
	}
	
	/**
	 * Writes the whole session as a JSON array of start/finish objects, replacing the previous
	 * value. This requires birthPainsSession to be non-null, for example after getBirthPainSession
	 * or initBirthPainSession.
	 */
	public static void savePainsTimerState()
	{
		JSONArray jArray = new JSONArray();
		JSONObject jObj;
		
		for(BirthPain pain : birthPainsSession.birthPains)
		{			
			jObj = getPainJSONRepresentation(pain);
			jArray.put(jObj);
		}
		
		String data = jArray.toString();
		SharedPrefsHelper.save(SDMSS_KEY_BIRTH_PAINS_SESSION, data);

		return;
	}

	/**
	 * Only start and finish are stored. A failing put is printed, and the object is returned with
	 * whatever fields were set.
	 */
	private static JSONObject getPainJSONRepresentation(BirthPain birthPain)
	{
				
		JSONObject jObj = new JSONObject();
		try
		{
			// в json кладем данные, необходимые для восстановления экземпляра BirthPain (старт и финиш) 
			jObj.put(BirthPain.JSON_IDENTIFIER_BIRTH_PAIN_START, birthPain.painStart);
			jObj.put(BirthPain.JSON_IDENTIFIER_BIRTH_PAIN_FINISH, birthPain.painFinish);
				
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jObj;
		
	}
	
	/**
	 * Builds the session again from the stored JSON array. A missing value or unparsable text
	 * yields an empty session.
	 */
	private static BirthPainSession restoreBirthPainSession()
	{
		birthPainsSession = new BirthPainSession();
		String data = SharedPrefsHelper.getString(SDMSS_KEY_BIRTH_PAINS_SESSION);
		
		if(data == null)
		{
			return birthPainsSession;
		}
		
		JSONArray jArray = null;
		try
		{
			jArray = new JSONArray(data);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		if (jArray == null)
		{
			return birthPainsSession;
		}
			
			
		
		JSONObject jObj = null;
		BirthPain restoredPain = null;
		for(int i = 0; i < jArray.length(); i++)
		{
			jObj = jArray.optJSONObject(i);
			restoredPain = getPainInstanceFromJSON(jObj);
			
			// An entry that is not an object gives a null pain, which is still passed to
			// addBirthPain.
			birthPainsSession.addBirthPain(restoredPain);
		}
					
		return birthPainsSession;
		
		
	}
		
	private static BirthPain getPainInstanceFromJSON(JSONObject jObj)
	{
		if(jObj == null) return null;
		// Missing fields default to 0.
		long start = jObj.optLong(BirthPain.JSON_IDENTIFIER_BIRTH_PAIN_START, 0L);
		long finish = jObj.optLong(BirthPain.JSON_IDENTIFIER_BIRTH_PAIN_FINISH, 0L);
	
		
		return new BirthPain(start, finish);
	}


	/**
	 * Writes "<filename>.jpg" to app-private storage as JPEG at quality 100. A null bitmap writes
	 * nothing. A failed open is printed and the stream is still closed.
	 */
	public static void setAvatar(String filename, Bitmap bitmap)
	{
		if (bitmap != null)
		{
			FileOutputStream out = null;
			try
			{
				out = context.openFileOutput(filename+".jpg", Context.MODE_PRIVATE);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out); 
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				
			}
			finally
			{
				try
				{
					if (out != null) out.close();
				}
				catch (IOException e)
				{
				}
			}
		
		}
	}
	
	/**
	 * Reads the same private file that setAvatar writes, through getAvatarFile. A missing file
	 * gives null.
	 */
	public static Bitmap getAvatar(String filename)
	{
		FileInputStream in = null;
		Bitmap avatar = null;
		File filePath = getAvatarFile(filename);

		try
		{
			in = new FileInputStream(filePath);
			avatar = BitmapFactory.decodeStream(in);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		finally 
		{	
			try
			{
				if (in != null) in.close();
			}
			catch (IOException e)
			{			
			}
		}	
		return avatar;
	}
	
	/**
	 * Maps a name to the app-private file path "<filename>.jpg". setAvatar and getAvatar share
	 * this naming.
	 */
	public static File getAvatarFile(String filename)
	{
		return context.getFileStreamPath(filename+".jpg");
	}
	
	
	
	public static Bitmap getCurrentPhoto(String photoFile)
	{
		File f = new File(photoFile);
		long fileSize = 0;
		Bitmap photo = null;
		if(f.exists() && f.canRead()) fileSize = f.length();
		
		// A missing, unreadable or zero-length file returns null without decoding.
		if(fileSize == 0) return photo;
		// Builds a small preview with size argument 128, not the full photo.
		photo = ImageUtils.getPreviewBitmapFromFile(f, 128);
		return photo;
	}
	
	private static final void initHoroscope()
	{
		HoroscopeReader reader = new HoroscopeReader(context);
		horoscope = reader.retrieveHoroscopeList();
		
		if (horoscope == null) horoscope = new ArrayList<HoroscopeMonth>();
	}
		
	/**
	 * Reads only the first month in the horoscope list, then returns the parent or child text for
	 * the matching sign. No match gives an empty string.
	 */
	public static String getHoroscope(int sign, boolean isParentHoroscope)
	{
		if (horoscope == null) initHoroscope();
		
		HoroscopeMonth month = horoscope.get(0);
		if(month != null)
		{
			for(HoroscopeItem item : month.signes)
			{
				if(item.zodiacSign == sign)
				{
					if(isParentHoroscope)
					{
						return item.parentHoroscope;
					}
					return item.childHoroscope;
				}
			}
		}
		
		return "";
		
	}
	
	/**
	 * Если мама беременна, возвращает срок беременности в неделях на дату date,
	 * иначе - период младшего ребенка на эту дату. 
	 */
	public static int getPeriodForDate(long date)
	{
		// Drops the milliseconds so the result matches getCurrentPeriod(Child), which truncates
		// the same way.
		date = (date/1000)*1000;
		User user = User.getInstance();
		// Pregnancy period is whole weeks since conception. For example, 70 days gives 10. A child
		// period is derived from the youngest child's age.
		if(!user.isPregnant)
		{
			// the rules of getCurrentPeriod(Child), at the given date
			Child child = user.getYoungestChild();
			int weeks = (int) ((date - child.birthDate)/OneWeekMillis);
			// Under 13 weeks, the period is the week count. Week 0 with birth weight 2500 or less
			// gives 0, and any other week 0 gives 1. For example, 5 weeks gives 5.
			if (weeks < 13) return (weeks == 0 && child.birthWeight <= 2500) ? 0 : Math.max(weeks, 1);
			Period p = new Period(new DateTime(child.birthDate), new DateTime(date));
			// From 13 weeks on, the period is months of age plus 9, capped at 21. For example, 4
			// months gives 13 and 2 years gives 21.
			return Math.min(p.getMonths() + (p.getYears() * 12) + 9, 21);
		}
		
		return (int) ((date - user.dateOfInseption) / OneWeekMillis);
	}
	
	/**
	 * Возвращает текущий период. Если мама беременна, возвращает срок беременности в неделях,
	 * иначе - текущий период младшего ребенка. 
	 */
	public static int getCurrentPeriod()
	{
		// Same as getPeriodForDate for the current time.
		return getPeriodForDate(System.currentTimeMillis());
	}
	
	/** 
	 * Возвращает текущий период ребенка
	 * @param child - ребенок, для которого рассчитывается период
	 * @return
	 */
	public static int getCurrentPeriod(Child child)
	{
		// Unlike getPeriodForDate, the month branch below measures the period up to now, not up to
		// a given date.
		long date = (System.currentTimeMillis()/1000)*1000; // убираем милисекунды
		// 0. рассчитываем возраст ребенка
		int weeks = (int) ((date - child.birthDate)/OneWeekMillis);
		// Week 0 with birth weight 2500 or less keeps period 0.
		if (weeks == 0 && child.birthWeight <= 2500)
		{// ребенок недоношенный, его период = 0
			
		}
		else if (weeks < 13) // если возраст ребенка до 13 недель, то берем возраст в неделях
		{
			weeks = weeks == 0 ? 1 : weeks;
		}
		else // иначе берем возраст в месяцах + 9, но не больше 21
		{
			// Months are counted from the child's birth date. For example, 3 full months gives 3 + 9 = 12,
			// and 12 months or more gives 21.
			Period p = new Period(new DateTime(child.birthDate), new DateTime());
			weeks = p.getMonths() + (p.getYears() * 12) + 9;
			if(weeks > 21) weeks = 21;
		}
		
		return weeks;
	}
	
	/**
	 * Start of the seven-day window used for weekly data. It is computed as now plus one day,
	 * truncated to the second, minus one week. For example, at 10:00:00.500 it is 10:00:00 six
	 * days earlier.
	 */
	public static long getStartWeeklyDate()
	{
		// 1. получаем текущее время 
		final long todayMillis = System.currentTimeMillis();
		// 2. прибавляем сутки и отбрасываем милисекунды
		final long todayDate = ((todayMillis + OneDayMillis) / 1000) * 1000;
		// 3. вычитаем миллисекунды 7 дней
		final long startDate = todayDate - OneWeekMillis;
		
		return startDate;
	}
	
	/**
	 * End of the weekly window: now plus one day, truncated to the second. It is paired with
	 * getStartWeeklyDate.
	 */
	public static long getFinishtWeeklyDate()
	{
		// 1. получаем текущее время 
		final long todayMillis = System.currentTimeMillis();
		// 2. прибавляем сутки и отбрасываем милисекунды
		final long todayDate = ((todayMillis + OneDayMillis) / 1000) * 1000;
		
		return todayDate;
	}
	
	/**
	 * Inverse of the period mapping: it returns the first day of the given period. The result is
	 * rounded down to a whole day since the epoch.
	 */
	public static long getStartDateForPeriod(int period)
	{
		long startDate = 0L;
		User user = User.getInstance();
		Calendar cal = Calendar.getInstance();
		
		if(user.isPregnant)
		{
			// Pregnancy: conception with milliseconds dropped, plus period weeks. For example,
			// period 10 is conception plus 10 weeks.
			startDate = user.dateOfInseption/1000 * 1000;
			cal.setTimeInMillis(startDate);
			cal.add(Calendar.WEEK_OF_YEAR, period);
		}
		else
		{
			Child child = user.getYoungestChild();
			startDate = child.birthDate;
			cal.setTimeInMillis(startDate);
			
			// Period 0 returns the raw birth time, without the day rounding at the end of the
			// method.
			if(period == 0) return startDate;
			
			// Periods 1 to 12 are weeks, counted from birth. For example, period 5 starts 4 weeks
			// after birth.
			if(period > 0 && period <= 12)
			{
				cal.add(Calendar.WEEK_OF_YEAR, period - 1);
			}
			else
			{
				// Later periods are months. Period p starts p-10 months after birth, so period 13
				// starts 3 months after birth.
				cal.add(Calendar.MONTH, period - 10);
			}

		}
		
		// Subtracting the remainder modulo one day snaps to midnight UTC, so the value can be
		// compared with other dates rounded the same way.
		startDate = cal.getTimeInMillis() - (cal.getTimeInMillis() % OneDayMillis) ;
		return startDate;
	}
	
	/**
	 * Reference date for week counting: conception when pregnant, otherwise the youngest child's
	 * birth.
	 */
	public static Date getStartDate()
	{
		User user = User.getInstance();
		Date  dStartDate;
		
		if(user.isPregnant)
		{
			dStartDate = new Date(user.dateOfInseption);
		}
		else
		{
			// With no children, it falls back to one year ago, so getCurrentWeek still returns
			// about 52.
			if (user.children.size() == 0)
			{
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.YEAR, -1);
				dStartDate = cal.getTime();
			}
			else
			{
				dStartDate = new Date(user.getYoungestChild().birthDate);
			}
		}
		return dStartDate;
	}
	/**
	 * Функция проверки наличия данных для построения диаграмм
	 * @param child
	 * @param graphType - тип диаграммы [0, 1: рост-вес; 2, 3: обхваты]
	 * @return
	 */
	public static boolean isDynamicsForPeriod(Child child, int graphType)
	{
		// Returns true when the chosen map has at least one entry dated inside the current weekly
		// window. A null child, an empty map or an unknown type gives false.
		if(child == null) return false;
		
		long startPeriodDate = getStartWeeklyDate();
		long finishPeriodDate = getFinishtWeeklyDate();
		
		switch (graphType)
		{
			case 0: // вес-рост
				
				TreeMap<Long, HeightWeightDynamicsInfo> hwmap = child.heightDynamicsMap;
				if(hwmap == null || hwmap.size() == 0) return false;
				
				Set<Long> keys = hwmap.keySet();
				for(Long date : keys)
				{
					// Type 0 counts entries on the window edges too. The other types use strict
					// bounds.
					if(date >= startPeriodDate && date <= finishPeriodDate) return true;
				}
				break;
				
			case 1: // рост
				
				TreeMap<Long, HeightWeightDynamicsInfo> hmap = child.heightDynamicsMap;
				if(hmap == null || hmap.size() == 0) return false;
				
				Set<Long> keysh = hmap.keySet();
				for(Long date : keysh)
				{
					if(date > startPeriodDate && date < finishPeriodDate) return true;
				}
				break;
					
			case 2: // head
				
				TreeMap<Long, HeadBreastGirthDynamicsInfo> gmap = child.girthDynamicsMap;
				if(gmap == null || gmap.size() == 0) return false;
				
				Set<Long> keygs = gmap.keySet();
				for(Long date : keygs)
				{
					if(date > startPeriodDate && date < finishPeriodDate) return true;
				}
				break;
				
			case 3: // breast
				
				TreeMap<Long, HeadBreastGirthDynamicsInfo> gmapb = child.girthDynamicsMap;
				if(gmapb == null || gmapb.size() == 0) return false;
				
				Set<Long> keygsb = gmapb.keySet();
				for(Long date : keygsb)
				{
					if(date > startPeriodDate && date < finishPeriodDate) return true;
				}
				break;
			}
		
		return false;
	}
	
	/**
	 * Функция получения последних обновленных данных указанного типа
	 * @param child
	 * @param tabIndex - тип данных [0: рост-вес; 1: обхваты; 2: кормление]
	 * @return
	 */
	public static Object getLastDynamicsInfo(Child child, int tabIndex)
	{
		// TreeMap keys are ascending dates, so the last key is the latest entry. The result is a
		// HeightWeightDynamicsInfo, a HeadBreastGirthDynamicsInfo or an Integer, depending on
		// tabIndex. An unknown index gives null.
		Object o = null;
		TreeMap<Long, Integer> np;
		switch (tabIndex)
		{
			case 0: // вес-рост
				TreeMap<Long, HeightWeightDynamicsInfo> map = child.heightDynamicsMap;
				if(map == null || map.size() == 0) return null;
				
				// Copies the keys to an array only to read the last one.
				Object[] keys = map.keySet().toArray();
				o = map.get(keys[keys.length - 1]);
				break;
	
			case 1: // обхваты
				
				TreeMap<Long, HeadBreastGirthDynamicsInfo> gmap = child.girthDynamicsMap;
				if(gmap == null || gmap.size() == 0) return null;
				
				Object[] gkeys = gmap.keySet().toArray();
				o = gmap.get(gkeys[gkeys.length - 1]);

				break;
	
			case 2: // кормление
				
				np = child.feedingDynamicsMap;
				if(np == null || np.size() == 0) return null;
				
				Object[] fkeys = np.keySet().toArray();
				o = np.get(fkeys[fkeys.length - 1]);
	
				break;
		}
		
		return o;
	}
	
	
	
	public static int getCurrentWeek()
	{
		// Whole days from getStartDate to now, divided by 7. For example, 20 days gives week 2.
		Days d = Days.daysBetween(new DateTime(getStartDate().getTime()), new DateTime());
		int days = d.getDays();
        return days/7;
	}
	
	// получение возраста ребенка в неделях
	public static int getCurrentWeek(Child child)
	{
		int days = 0;
		
		// A null child falls back to the user-level count from getStartDate.
		if (child == null) return getCurrentWeek();
		else
		{
			Days d = Days.daysBetween(new DateTime(child.birthDate), new DateTime());
			days = d.getDays();
		}
		
        return days/7;
	}
	
	/**
	 * Builds a day-keyed map of calendar entries. Template events come from the pregnancy or child
	 * reader and are placed at the start day of their period. User tasks are added at their own
	 * day. Each call reads the events again.
	 */
	public static TreeMap<Long, ArrayList<CalendarEvent>> getCalendarMap()
	{
		TreeMap<Long, ArrayList<CalendarEvent>> calendarMap = new TreeMap<Long, ArrayList<CalendarEvent>>();
		User user = User.getInstance();
		
		CalendarReader reader = null;
		
		if(user.isPregnant)
		{
			reader = new PregnancyCalendarEventReader(context);
		}
		else
		{
			reader = new ChildCalendarEventReader(context);
		}
		
			ArrayList<CalendarEvent> events = reader.retrieveEventsList();
		
		// Completed ids are applied before the placement loop, so events in the result carry their
		// done flag.
		if(doneEventsIds == null) restoreDoneEventsIds();
		
		if(doneEventsIds.size() != 0)
			for(CalendarEvent task : events)
			{
				if(doneEventsIds.contains(task.id))
				{
					task.isCompleted = true;
				}
			}

		long nowDate = System.currentTimeMillis();
		
		// Today's date rounded down to midnight UTC. Period start dates are rounded the same way
		// by getStartDateForPeriod.
		nowDate -= (nowDate % OneDayMillis);
		
		for(CalendarEvent cevent : events)
		{
			if(cevent == null) continue;
			
			int period = cevent.period;
			long date = getStartDateForPeriod(period);
			
			// Events whose period began before today are dropped.
			if(date >= nowDate)
			{
				ArrayList<CalendarEvent> cell = null;
				if(calendarMap.containsKey(date)) cell = calendarMap.get(date);
				else cell = new ArrayList<CalendarEvent>();
				// Inserting at index 0 puts later template events first within a day.
				cell.add(0, cevent);
				calendarMap.put(date, cell);
			}
		}
		
		// Ensures userTasks is loaded, because the loop below reads the field directly.
		getUserTasks();
		for(CalendarEvent event : userTasks)
		{
			long date = event.date;
			// Rounded to the same day key as template events, so user tasks join those days and
			// come after the template events.
			date = date - (date % OneDayMillis);
			if(!calendarMap.containsKey(date)) calendarMap.put(date, new ArrayList<CalendarEvent>());
			
			calendarMap.get(date).add(event);
		}
		
		return calendarMap;
	}
	
	/**
	 * Requires userTasks to be loaded, for example through getUserTasks. It appends and then
	 * persists the whole list.
	 */
	public static void storeNewEvent(CalendarEvent event)
	{
		userTasks.add(event);
		storeUserTasks();
	}
	
	/**
	 * Saves the list as an object through SharedPrefsHelper. getUserTasks reads it back with
	 * getObject.
	 */
	public static void storeUserTasks()
	{
		SharedPrefsHelper.save(USER_TASKS, userTasks);
	}
	
	/**
	 * Adds an id once and rewrites the full JSON array. A repeated id returns early without
	 * saving.
	 */
	public static void storeDoneTask(CalendarEvent event)
	{
		if(doneEventsIds == null) doneEventsIds = restoreDoneEventsIds();
		
		if(doneEventsIds.contains(event.id)) return;
		
		doneEventsIds.add(event.id);
		
		JSONArray jArray = new JSONArray();
		
		for(String id : doneEventsIds)
		{
			
			jArray.put(id);
		}
		
		String data = jArray.toString();
		SharedPrefsHelper.save(SDMSS_KEY_DONE_TASKS, data);

		return;
	}
	
	/**
	 * Reloads the ids from preferences and replaces the in-memory list. Missing or unparsable data
	 * gives an empty list.
	 */
	public static ArrayList<String> restoreDoneEventsIds()
	{
		doneEventsIds = new ArrayList<String>();
		String data = SharedPrefsHelper.getString(SDMSS_KEY_DONE_TASKS);
		
		if(data == null)
		{
			return doneEventsIds;
		}
		
		JSONArray jArray = null;
		try
		{
			jArray = new JSONArray(data);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		if (jArray == null)
		{
			return doneEventsIds;
		}
			
			
		
		String id = "";
		for(int i = 0; i < jArray.length(); i++)
		{
			// A non-string entry is read as a string, with an empty string as the default.
			id = jArray.optString(i, "");
			
			doneEventsIds.add(id);
		}
					
		return doneEventsIds;
	}
	
	/**
	 * Same pattern as storeDoneTask, but with integer ids under the vaccination key.
	 */
	public static void storeDoneVaccinationEvent(int id)
	{
		if(doneVaccinationEventsIds == null) doneVaccinationEventsIds = restoreDoneVaccinationEventsIds();
		
		if(doneVaccinationEventsIds.contains(id)) return;
		
		doneVaccinationEventsIds.add(id);
		
		JSONArray jArray = new JSONArray();
		
		for(int ids : doneVaccinationEventsIds)
		{
			
			jArray.put(ids);
		}
		
		String data = jArray.toString();
		SharedPrefsHelper.save(SDMSS_KEY_DONE_VACCINATION_TASKS, data);

		return;
	}
	
	/**
	 * Reloads the vaccination ids. Non-numeric entries are read as 0.
	 */
	public static ArrayList<Integer> restoreDoneVaccinationEventsIds()
	{
		doneVaccinationEventsIds = new ArrayList<Integer>();
		String data = SharedPrefsHelper.getString(SDMSS_KEY_DONE_VACCINATION_TASKS);
		
		if(data == null)
		{
			return doneVaccinationEventsIds;
		}
		
		JSONArray jArray = null;
		try
		{
			jArray = new JSONArray(data);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		if (jArray == null)
		{
			return doneVaccinationEventsIds;
		}
			
			
		
		int id = 0;
		for(int i = 0; i < jArray.length(); i++)
		{
			id = jArray.optInt(i, 0);
			
			doneVaccinationEventsIds.add(id);
		}
					
		return doneVaccinationEventsIds;
	}
	
	/**
	 * Returns the shared cached list, loading it on first use.
	 */
	public static ArrayList<Integer> getDoneVaccinationsIds()
	{
		if(doneVaccinationEventsIds == null) restoreDoneVaccinationEventsIds();
		return doneVaccinationEventsIds;
	}
	
	/**
	 * Loaded once and then cached. A stored value that is absent becomes an empty list.
	 */
	public static ArrayList<CalendarEvent> getUserTasks()
	{
		if(userTasks != null) return userTasks;
		
		// An unchecked cast: the stored object must be the list saved by storeUserTasks.
		userTasks = (ArrayList<CalendarEvent>) SharedPrefsHelper.getObject(USER_TASKS);
		if (userTasks == null) userTasks = new ArrayList<CalendarEvent>();
		
		return userTasks;
	}
	
	/**
	 * Exact timestamp match, not a day match. It reads userTasks directly, so getUserTasks must
	 * have run first.
	 */
	public static ArrayList<CalendarEvent> getTasksForDate(long targetDate)
	{
		ArrayList<CalendarEvent> tasks = new ArrayList<CalendarEvent>();
		
		for(CalendarEvent task : userTasks)
		{
			if(task.date == targetDate) tasks.add(task);
		}
		
		return tasks;
	}
	
	/**
	 * Matches tasks by period number. It also needs userTasks to be loaded already.
	 */
	public static ArrayList<CalendarEvent> getTasksForPeriod(int targrtPeriod)
	{
		ArrayList<CalendarEvent> tasks = new ArrayList<CalendarEvent>();
		
		for(CalendarEvent task : userTasks)
		{
			if(task.period == targrtPeriod) tasks.add(task);
		}
		
		return tasks;
	}
	

	
	/**
	 * Reads the article XML for the period on every call, then marks favorites.
	 */
	public static ArrayList<Article> getArticlesList(boolean isPregnant, int period) 
	{
		String xmlFileName = getArticleFileName(isPregnant, period);
		ArticlesReader reader = new ArticlesReader(context, xmlFileName, isPregnant);
		ArrayList<Article> infoList = reader.retrieveInfoList();
		setFavoriteState(infoList);
		
		return infoList;
	}
	
	private static String getArticleFileName(boolean isPregnant, int period)
	{
		String xmlFileName = "";
		if(isPregnant)
		{
			xmlFileName = "info_pregnancy_week_%d.xml";
		}
		else
		{
			xmlFileName = "info_child_period_%d.xml";
		}
		
		// Fills the period into the name pattern. For example, pregnancy with period 12 gives
		// "info_pregnancy_week_12.xml".
		xmlFileName = String.format(xmlFileName, period);
		
		return xmlFileName;
	}
	
	/**
	 * Rebuilds a favorite from the JSON written by getFavoriteJSONRepresentation. Keys must match
	 * on both sides. An unknown sectionId returns null.
	 */
	private static Favoritable getFavoriteInstanceFromJSON(JSONObject jObj)
	{
		if(jObj == null) return null;
		
		int sectionId = jObj.optInt("sectionId");
		String title = jObj.optString("title");
		
		
		Favoritable favItem = null;
		switch (sectionId)
		{
			case Favoritable.FAVORITABLE_SECTION_AUDIO_ID: // аудио
				
				int id = jObj.optInt("id", 0);
				int sortOrder = jObj.optInt("sortOrder", 0);
				int type = jObj.optInt("type", 0);
				String lyrics = jObj.optString("lyrics", "");
				String duration = jObj.optString("duration", "");
				int fileRes = jObj.optInt("fileRes", 0);
				int minusRes = jObj.optInt("minusRes", 0);
				boolean isKaraoke = jObj.optBoolean("isKaraokeFlag", false);
				
				favItem = new AudioFile(id, sortOrder, type, duration, title, fileRes, minusRes, lyrics, isKaraoke); 
				break;
				
			case Favoritable.FAVORITABLE_SECTION_PRODUCT_ID: // продукты
				
				int prodId = jObj.optInt("id", 0);
				int prodSortOrder = jObj.optInt("sortOrder", 0);
				String brand = jObj.optString("brand", "");
				String descript = jObj.optString("description", "");
				int imageRes = jObj.optInt("imageResource", 0);
				int categoryId = jObj.optInt("categoryId", 0);
				String  categoryTitle = jObj.optString("categoryTitle", "");
				
				favItem = new Product(prodId, prodSortOrder, brand, title, descript, imageRes, categoryId, categoryTitle);
				break;
				
			case Favoritable.FAVORITABLE_SECTION_FAQUESTION_ID: // вопрос-ответ
				
				id = jObj.optInt("faqId", 0);
				descript = jObj.optString("description", "");
				favItem = new FAQuestion(id, title, descript);
				break;
				
			case Favoritable.FAVORITABLE_SECTION_PERIODICAL_CONTENT_ID: // статьи
				
				String artId = jObj.optString("articleId", "");
				int artSectionTitle = jObj.optInt("articleSectionTitle", 0);
				
				// The stored section code is turned into a string resource id for the section
				// title. Other values are kept as stored.
				switch (artSectionTitle)
				{
					case Article.SECTION_TITLE_MOTHER:
						artSectionTitle = R.string.fragment_mother_title;
						break;
					case Article.SECTION_TITLE_CHILD:
						artSectionTitle = R.string.fragment_child_title;
						break;
				}
				
				favItem = new Article(artId, artSectionTitle, title);
				break;
		}
		
		return favItem;
	}
	
	/**
	 * Loads favorites if needed and returns their count.
	 */
	public static int getFavoritesNumber()
	{
		if (favorits == null) restoreFavorits();
		return favorits.size();
	}
	
	public static ArrayList<Favoritable> getFavorits()
	{
		return favorits == null ? restoreFavorits() : favorits;
	}
	
	/**
	 * Replaces the in-memory favorites with the stored JSON. Missing or unparsable data gives an
	 * empty list.
	 */
	private static ArrayList<Favoritable> restoreFavorits()
	{
		favorits = new ArrayList<Favoritable>();
		String data = SharedPrefsHelper.getString(SDMSS_KEY_FAVORITS);
		
		if(data == null)
		{
			return favorits;
		}
		
		JSONArray jArray = null;
		try
		{
			jArray = new JSONArray(data);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		if (jArray == null)
		{
			return favorits;
		}
			
			
		
		JSONObject jObj = null;
		Favoritable restoredFav = null;
		for(int i = 0; i < jArray.length(); i++)
		{
			jObj = jArray.optJSONObject(i);
			// Entries that are not objects, or that have unknown sections, produce null and are
			// still added.
			restoredFav = getFavoriteInstanceFromJSON(jObj);
			
			favorits.add(restoredFav);
		}
					
		return favorits;
	}
	
	public static void addFavoriteItem(Favoritable newItem)
	{
		if (favorits == null) restoreFavorits();
		favorits.add(newItem);
		// The save runs before the section code below is mapped to a resource id, so the stored
		// JSON keeps the section code for this item.
		saveFavorits();
		
		if (newItem instanceof Article)
		{
			switch (newItem.getSectionTitle())
			{
				case Article.SECTION_TITLE_MOTHER:
					((Article)newItem).sectionTitle = R.string.fragment_mother_title;
					break;
				case Article.SECTION_TITLE_CHILD:
					((Article)newItem).sectionTitle = R.string.fragment_child_title;
					break;
			}
		}
	}
	
	/**
	 * Removal goes through equals. The list is saved even when nothing was removed.
	 */
	public static void removeFavoriteItem(Favoritable itemToDelete)
	{
		if (favorits == null) restoreFavorits();
		
		if(favorits.contains(itemToDelete)) 
		{
			favorits.remove(itemToDelete);
		}
			
		saveFavorits();
	}
	
	/**
	 * Serializes every favorite to a JSON array string and replaces the stored value. It returns
	 * false and saves nothing before init has set the context.
	 */
	public static boolean saveFavorits()
	{
		if (context == null)
		{
			return false;
		}

		JSONArray jArray = new JSONArray();
		JSONObject jObj;
		
		for(Favoritable favorite : favorits)
		{			
			jObj = getFavoriteJSONRepresentation(favorite);
			jArray.put(jObj);
		}
		
		String data = jArray.toString();
		SharedPrefsHelper.save(SDMSS_KEY_FAVORITS, data);


		
		return true;
	}

	/**
	 * Writes sectionId and title for every item, then the fields of its section. The cast is
	 * chosen by sectionId, so that id must match the item's real class.
	 */
	private static JSONObject getFavoriteJSONRepresentation(Favoritable favorite)
	{
		JSONObject jObj = new JSONObject();
		int sectionId = favorite.getSectionId();
		try
		{
			jObj.put("sectionId", sectionId);
			jObj.put("title", favorite.getTitle());
			
			switch (sectionId)
			{
				case Favoritable.FAVORITABLE_SECTION_AUDIO_ID: // аудио
					
					AudioFile song = (AudioFile)favorite;
					
					jObj.put("id", song.id);
					jObj.put("sortOrder", song.sortOrder);
					jObj.put("type", song.type);
					jObj.put("lyrics", song.lyrics);
					jObj.put("duration", song.duration);
					jObj.put("fileRes", song.fileRes);
					jObj.put("minusRes", song.fileMinusRes);
					jObj.put("isKaraokeFlag", song.isKaraoke);
					
					break;
					
				case Favoritable.FAVORITABLE_SECTION_PRODUCT_ID: // продукты
					
					Product product = (Product)favorite;
					
					jObj.put("id", product.id);
					jObj.put("sortOrder", product.sortOrder);
					jObj.put("brand", product.brand);
					jObj.put("description", product.description);
					jObj.put("imageResource", product.imageResource);
					jObj.put("categoryId", product.category.id);
					jObj.put("categoryTitle", product.category.title);
					
					break;
					
				case Favoritable.FAVORITABLE_SECTION_FAQUESTION_ID: // вопрос-ответ
					
					FAQuestion question = (FAQuestion)favorite;
					
					jObj.put("faqId", question.id);
					jObj.put("description", question.answer);
					
					break;
					
				case Favoritable.FAVORITABLE_SECTION_PERIODICAL_CONTENT_ID: // статьи
					
					Article article = (Article)favorite;
					
					jObj.put("articleId", article.id);
					jObj.put("articleSectionTitle", article.sectionTitle);
					
					break;
			}
			
				
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jObj;
		
	}

	/**
	 * Clears both the stored value and the in-memory list.
	 */
	public static void clearFavorites()
	{
		SharedPrefsHelper.save(SDMSS_KEY_FAVORITS, null);
		favorits = new ArrayList<Favoritable>();
		
	}

	/**
	 * Saves only when at least one item was actually removed. It requires favorites to be loaded
	 * already.
	 */
	public static void removeSelectedFavorites(ArrayList<Favoritable> favoritsToDelete)
	{
		if(favorits.removeAll(favoritsToDelete)) saveFavorits();
		
	}
	
	/**
	 * Reconciles the saved album with the photo folder on external storage. Known files keep their
	 * records, new files get a record and a cached preview, and records whose files are gone are
	 * dropped. The result is then saved.
	 */
	private static void synchronizePhotoAlbum()
	{
		String filePath = Environment.getExternalStorageDirectory() + "/Prirevex/PhotoAlbum/";
		File photoDir = new File(filePath);
		
		// With no folder, the restored album is kept as it is and nothing is saved.
		if(!photoDir.exists())
		{
			return;
		}
		
		ArrayList<Photo> validPhotos = new ArrayList<Photo>();
		
		File[] files = photoDir.listFiles();
		// a folder that cannot be listed is left as a missing one
		if(files == null) return;
		File file2chek;
		Photo photo = null;
		File previewImageFile = null;
		Bitmap bitmap = null;
		
		nextFile:
		for(int i = 0; i < files.length; i++)
		{
			file2chek = files[i];
			
			if(file2chek.isDirectory()) continue;
			
			// A file already recorded keeps its existing Photo object, so no preview is rebuilt
			// for it.
			for(Photo p : photoAlbum)
			{
				if(p.photoFile.equals(file2chek.getAbsolutePath())) 
				{
					validPhotos.add(p);
					continue nextFile;
				}
			}
			
			// A new file gets a cached preview at mImageThumbSize. If the preview fails, the
			// record is stored without a preview path.
			previewImageFile = SDCardHelper.getFileForPreviewImageCaching(file2chek.getAbsolutePath());
            bitmap = ImageUtils.makePreviewAndSave(file2chek, previewImageFile, mImageThumbSize);

            if (bitmap != null) {
                photo = new Photo(null, previewImageFile.getAbsolutePath(), file2chek.getAbsolutePath(), file2chek.lastModified());
            }
            // миниатюра не создалась
            else {
            	photo = new Photo(null, null, file2chek.getAbsolutePath(), file2chek.lastModified());
            }
            photoAlbum.add(photo);
            validPhotos.add(photo);
		}
		
		// Only files found in this scan survive, which drops entries for deleted photos.
		photoAlbum = validPhotos;
		savePhotosData();
	}
	
	/**
	 * Sorts the shared list in place, using Photo's natural order, before returning it.
	 */
	public static ArrayList<Photo> getPhotoAlbum()
	{
		if (photoAlbum == null) restorePhotoAlbumData();
		Collections.sort(photoAlbum);
		return photoAlbum;
	}
	
	public static ArrayList<Photo> getWeeklyPhotoAlbum()
	{
		if (photoAlbum == null) restorePhotoAlbumData();
		Collections.sort(photoAlbum);
		
		ArrayList<Photo> weeklyPhotoAlbum = new ArrayList<Photo>();
		if(photoAlbum.size() == 0) return weeklyPhotoAlbum;
		
		User.getInstance();
		long startPeriodDate = getStartWeeklyDate();
		
		long todayMillis = getFinishtWeeklyDate();
		
		if(startPeriodDate == 0 || todayMillis == 0) return weeklyPhotoAlbum;
		
		for (Photo photo : photoAlbum)
		{
			// Keeps photos whose lastModified falls in the weekly window, with the start included
			// and the end excluded.
			if(photo.lastModified >= startPeriodDate && photo.lastModified < todayMillis) weeklyPhotoAlbum.add(photo);
		}
		
		return weeklyPhotoAlbum;
	}
	
	
	/**
	 * Replaces the in-memory album with records parsed from the stored JSON. Missing or unparsable
	 * data gives an empty album.
	 */
	public static ArrayList<Photo> restorePhotoAlbumData()
	{
		
		photoAlbum = new ArrayList<Photo>();
		
		String data = SharedPrefsHelper.getString(SDMSS_KEY_PHOTO_ALBUM);
		
		if(data == null)
		{
			return photoAlbum;
		}
		
		JSONArray jArray = null;
		try
		{
			jArray = new JSONArray(data);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		if (jArray == null)
		{
			return photoAlbum;
		}
			
			
		
		JSONObject jObj = null;
		Photo redstoredPhoto = null;
		for(int i = 0; i < jArray.length(); i++)
		{
			jObj = jArray.optJSONObject(i);
			redstoredPhoto = Photo.getInstanceFromJson(jObj);
			
			photoAlbum.add(redstoredPhoto);
		}
					
		return photoAlbum;
	}
	
	/**
	 * Appends the photo and persists the whole album.
	 */
	public static void addPhoto(Photo photo)
	{
		if (photoAlbum == null) restorePhotoAlbumData();
		
		if(photoAlbum.add(photo)) savePhotosData();
	}
	
	/**
	 * Writes each photo's own JSON form as one array. It returns false without saving when the
	 * context is not yet set.
	 */
	public static boolean savePhotosData()
	{
		if (context == null)
		{
			return false;
		}

		JSONArray jArray = new JSONArray();
		JSONObject jObj;
		
		for(Photo photo : photoAlbum)
		{			
			jObj = photo.getJsonRepresentation();
			jArray.put(jObj);
		}
		
		String data = jArray.toString();
		SharedPrefsHelper.save(SDMSS_KEY_PHOTO_ALBUM, data);

		return true;
	}
	
	/**
	 * Builds a unique file path in the photo folder and creates the folder if needed. The file
	 * itself is not created.
	 */
	public static File getNewPhotoAlbumFile() 
	{
		// SSSSSS is milliseconds zero-padded to six digits, so names taken in the same millisecond
		// collide. The loop below handles that.
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_SSSSSS", Locale.US);

    	String filePath = Environment.getExternalStorageDirectory() + "/Prirevex/PhotoAlbum/photo-" + sdf.format(new Date());
    	File file = new File(filePath + ".jpg");
    	int i = 1;
    	
    	// Appends -1, -2 and so on until the name is free. For example, photo-X.jpg is taken, so
    	// photo-X-1.jpg is tried next.
    	while (file.exists())
    	{
    		file = new File(filePath + "-" + String.valueOf(i) + ".jpg");
    		i++;
    	}

		FileUtils.makeDirsForFile(file);
		return file;
	}
	
	/**
	 * Deletes the image file, then removes the record and saves. It requires photoAlbum to be
	 * loaded.
	 */
	public static void removePhotoFromDisc(Photo photo) 
	{
		File file = new File(photo.photoFile);
		if (file.exists()) {
			file.delete();
		}
		
		photoAlbum.remove(photo);
		savePhotosData();
	}

	/**
	 * Places load once, through initPlaces, and then are cached.
	 */
	public static ArrayList<Place> getPlaces()
	{
		
		if(places == null) initPlaces();
		return places;
	}
	
	/**
	 * Passes placesCategories to the reader alongside the request, mirroring initProducts.
	 */
	private static final void initPlaces()
	{
		PlacesReader reader = new PlacesReader(context);
		
		places = reader.retrievePlacesList(placesCategories);
		if (places == null) places = new ArrayList<Place>();
	}

	public static ArrayList<Place> getPlacesByCategory(int categoryId)
	{
		if(places == null) initPlaces();
		
		ArrayList<Place> categoriesPlaces = null;
		// Category 0 returns the shared cached list itself. Any other id returns a new filtered
		// list.
		if(categoryId == 0) categoriesPlaces = places;
		else
		{
			categoriesPlaces = new ArrayList<Place>();
			
			for(Place place : places)
			{
				if(place.category.id == categoryId)
				{
					categoriesPlaces.add(place);
				}
			}
		}
		
		return categoriesPlaces;
	}
	
	/**
	 * Maps a birth date, in the device time zone, to a sign code by the day each sign starts in
	 * each month.
	 */
	public static int getZodiacSign(long birthDate)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(birthDate);
		// Calendar months are zero-based, so 0 is January. For example, January 25 falls after the
		// 20th and gives AQUARIUS.
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		
		int sign = 0;
		
		switch(month)
		{
		case 0: // январь
				if(day <= 20) sign = CAPRICORN;
				else if(day >= 21) sign = AQUARIUS;
			break;
			
		case 1: // февраль
				if(day <= 18) sign = AQUARIUS;
				else if(day >= 19) sign = PISCES;
			break;
			
		case 2: // март
				if(day <= 20) sign = PISCES;
				else if(day >= 21) sign = ARIES;
			break;
			
		case 3: // апрель
				if(day <= 20) sign = ARIES;
				else if(day >= 21) sign = TAURUS;
			break;
			
		case 4: // май
				if(day <= 21) sign = TAURUS;
				else if(day >= 22) sign = GEMINI;
			break;
			
		case 5: // июнь
				if(day <= 21) sign = GEMINI;
				else if(day >= 22) sign = CANCER;
			break;
			
		case 6: // июль
				if(day <= 22) sign = CANCER;
				else if(day >= 23) sign = LEO;
			break;
			
		case 7: // август
				if(day <= 23) sign = LEO;
				else if(day >= 24) sign = VIRGO;
			break;
			
		case 8: // сентябрь
				if(day <= 22) sign = VIRGO;
				else if(day >= 23) sign = LIBRA;
			break;
			
		case 9: // октябрь
				if(day <= 23) sign = LIBRA;
				else if(day >= 24) sign = SCORPIO;
			break;
			
		case 10: // ноябрь
				if(day <= 22) sign = SCORPIO;
				else if(day >= 23) sign = SAGITTARIUS;
			break;
			
		case 11: // декабрь
				if(day <= 21) sign = SAGITTARIUS;
				else if(day >= 22) sign = CAPRICORN;
			break;
		}
		
		return sign;
		
	
		
	}

	/**
	 * Reads the vaccination XML again on each call.
	 */
	public static ArrayList<VaccinationItem> getVaccinations()
	{
		return getVaccinationsItems();
	}


	/**
	 * Reads the disease list on every call, with no caching. A null result becomes an empty list.
	 */
	public static ArrayList<Desease> getDeseases()
	{
		DeseasesReader reader = new DeseasesReader(context);
		ArrayList<Desease> deseases = reader.retrieveList();
		if (deseases == null) deseases = new ArrayList<Desease>();
		
		return deseases;
	}
	
	/**
	 * A null reader result becomes an empty list, so callers always get a list.
	 */
	private static ArrayList<VaccinationItem> getVaccinationsItems()
	{
		VaccinationsReader reader = new VaccinationsReader(context);
		ArrayList<VaccinationItem> vaccinations = reader.retrieveList();
		if (vaccinations == null) vaccinations = new ArrayList<VaccinationItem>();
		
		
		return vaccinations;
	}


}
