/*
 * Gives the app one process-wide holder of its SQLite database. An inner SQLiteOpenHelper creates
 * the messages and threads tables the first time the database is opened. Callers obtain the holder
 * with getInstance, take a handle from openToRead or openToWrite, and release it with close.
 */
package ru.prirevex.android.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper {

	private SQLiteHelper sqLiteHelper;
	private Context context;
	private static DBHelper instance;

	private DBHelper(Context context) {
		this.context = context;
		sqLiteHelper = new SQLiteHelper(this.context, DATABASE_NAME, null,
				DATABASE_VERSION);
	}

	/**
	 * Only the first call's context is kept; later calls return the same holder whatever context
	 * they pass.
	 */
	public static DBHelper getInstance(Context context) {

		if (instance == null) {
			instance = new DBHelper(context);
		}

		return instance;
	}

	/**
	 * SQLiteOpenHelper opens or creates the database file lazily here, running onCreate if the
	 * file does not exist yet.
	 */
	public SQLiteDatabase openToRead() throws SQLException {
		return sqLiteHelper.getReadableDatabase();
	}

	public SQLiteDatabase openToWrite() throws SQLException {
		return sqLiteHelper.getWritableDatabase();
	}

	/**
	 * Closes any database object the helper has opened; a later open call reopens it.
	 */
	public void close() {
		sqLiteHelper.close();
	}

	/*********************************************************************
	 * INNER CLASS SQLiteHelper
	 *
	 * Helps to handle database creation, upgrading, and opening by managing
	 * database version.
	 *********************************************************************/
	public class SQLiteHelper extends SQLiteOpenHelper {

		public SQLiteHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * Runs only when the database file is first created, so both tables are made together.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DBHelper.SCRIPT_CREATE_TABLE_MESSAGES_LIST);
			db.execSQL(DBHelper.SCRIPT_CREATE_TABLE_THREADS_LIST);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

	/**
	 * SQLiteOpenHelper compares this with the stored version and calls onUpgrade on existing
	 * databases when it is raised.
	 */
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "buebchen_db";

	public static final String DB_MESSAGE_TYPE_PROMO = "promo";
	public static final String DB_MESSAGE_TYPE_WIKI = "wiki";
	public static final String DB_MESSAGE_TYPE_ANSWER = "answer";

	public static final String TABLE_MESSAGES = "messages_list";

	public static final String TABLE_THREAD = "threads_list";

	public static final String TABLE_MESSAGES_FIELD_ID = "messageId";
	public static final String TABLE_MESSAGES_FIELD_TEXT = "messageText";
	public static final String TABLE_MESSAGES_FIELD_DATE = "messagePostTime";
	public static final String TABLE_MESSAGES_FIELD_TYPE = "messageType";
	public static final String TABLE_MESSAGES_FIELD_PARENT_ID = "parentId";
	public static final String TABLE_MESSAGES_FIELD_BRANCH_ID = "branchId";
	/**
	 * These flags are INTEGER columns, as SQLite has no boolean type.
	 */
	public static final String TABLE_MESSAGES_FIELD_READED = "isReaded";
	public static final String TABLE_MESSAGES_FIELD_STATE = "isSent";

	public static final String TABLE_THREAD_ID = "threadId";
	public static final String TABLE_START_THREAD_MESSAGES_TEXT = "startMessageText";

	/**
	 * Declaring messageId as INTEGER PRIMARY KEY makes it an alias of SQLite's rowid, so ids are
	 * unique.
	 */
	private static final String SCRIPT_CREATE_TABLE_MESSAGES_LIST = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_MESSAGES
			+ " (" + TABLE_MESSAGES_FIELD_ID + " INTEGER PRIMARY KEY, "
			+ TABLE_MESSAGES_FIELD_TEXT + " TEXT, " + TABLE_MESSAGES_FIELD_DATE
			+ " INTEGER, " + TABLE_MESSAGES_FIELD_TYPE + " TEXT, "
			+ TABLE_MESSAGES_FIELD_PARENT_ID + " INTEGER, "
			+ TABLE_MESSAGES_FIELD_BRANCH_ID + " INTEGER, "
			+ TABLE_MESSAGES_FIELD_READED + " INTEGER, "
			+ TABLE_MESSAGES_FIELD_STATE + " INTEGER);";

	private static final String SCRIPT_CREATE_TABLE_THREADS_LIST = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_THREAD
			+ " (" + TABLE_THREAD_ID + " INTEGER, "
			+ TABLE_START_THREAD_MESSAGES_TEXT + " TEXT);";
}
