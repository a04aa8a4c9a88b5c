package ru.prirevex.android;

import java.util.Locale;

/**
 * Storage paths begin and end with a slash, so a root can be prefixed and a file name appended
 * without adding separators.
 */
public class Constants
{

    /** Путь для размещения видео-репортажей */
    public final static String WM_REPORTS_PATH = "/Prirevex/Reports/";
    /** Путь для размещения фотоальбома */
    public final static String WM_PHOTOALBUM_PATH = "/Prirevex/PhotoAlbum/";
    /** Путь для размещения аватара */
    public final static String WM_APP_DIR_PATH = "/Prirevex/";
    /** Путь для размещения фотоальбома динамики пользователя */
    public final static String WM_DYNAMICS_ALBUM_PATH = "/Prirevex/DynamicsAlbum/";
    /** Если установить в true день буддет равен минуте, т.е. 24*60 = 1440 раз быстрее */
    public final static boolean WM_DAY_AS_MINUTE = false;
    // ключ для хранения UUID в SharedPreferences
    public final static String WM_KEY_UUID = "uuid";
    // код реквеста, используется с startActivityForResult(...)
    public final static int WM_REQUEST_CODE = 1;
    // ключ, с которым новое количество собщений будет отправлено в беб
    public static final String WM_NEW_MESSAGES_COUNT = "wmNewMessagesCount";
    public static final String WM_KEY_APP_LOCALE = "app_locale";
    /**
     * Locale lowercases the language and uppercases the country, so this equals ru_RU and matches
     * locales built as new Locale("ru", "RU").
     */
    public static final Locale WM_DEFAULT_LOCALE = new Locale("Ru", "ru");
    /**
     * Время показа Splash экрана составляет 2.331 секунды
     */
    public static final int WM_SPLASH_SHOWING_TIME = 2331;

    public static final int WM_MAX_AVATAR_SIZE = 600;



}
