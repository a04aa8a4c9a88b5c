/*
 * Keeps chat messages and discussion threads in the SQLite tables messages_list and threads_list,
 * reached through the shared DBHelper, and converts rows to and from Message objects. A server
 * reply is parsed in saveAnswers: each item is linked to a thread through getThreadId and then
 * inserted by saveMessages. Unsent rows are exported as a JSON array by getWaitingUserMessages and
 * later flagged by updateMessagesStateAsSent. Post times are stored as whole seconds in the table
 * and as milliseconds in Message, so every read multiplies by 1000 and every write divides by
 * 1000. Each method opens a handle for its own work and closes it, rather than holding a
 * connection across calls.
 */
package ru.prirevex.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.stanko.tools.Log;
import com.stanko.tools.SharedPrefsHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.prirevex.android.bean.Message;
import ru.prirevex.android.utils.APIHelper;

public class MessagesDBTableHelper {

	private DBHelper dbAdapter;
	
	/**
	 * The first SELECT joins each message to the thread whose id equals its branchId or its own
	 * messageId. It groups by thread so one row comes back per thread, and HAVING keeps only
	 * groups whose largest post time is non-zero and not null. The second SELECT adds every promo
	 * and wiki row with a constant branch of 1, since 1/1 is integer 1. The ORDER BY applies to
	 * the combined result.
	 */
	private final static String SCRIPT_SELECT_MESSAGES_LIST = "SELECT " +
						"messages_list.*, threads_list.threadId AS branch " +
						" FROM messages_list INNER JOIN threads_list " +
						"ON threads_list.threadId=messages_list.branchId OR " +
						"threads_list.threadId=messages_list.messageId" +
						" GROUP BY branch " +
						" HAVING MAX (messagePostTime) " +
						"UNION ALL " +
						" SELECT *, 1/1 as branch " +
						" FROM messages_list WHERE messageType='promo' OR messageType='wiki' " +
						"ORDER BY messageId";
	
	/**
	 * Picks rows whose messageType is NULL and whose isSent flag is still 0;
	 * updateMessagesStateAsSent is what sets that flag to 1.
	 */
	private final static String SCRIPT_SELECT_WAITING_MESSAGES_LIST = "SELECT * " +
						"FROM messages_list WHERE messageType IS NULL AND isSent =0";
	
	public MessagesDBTableHelper (Context context) {
		dbAdapter = DBHelper.getInstance(context);
    }

	/**
	 * Returns the new row id cast to int, or 0 when no writable database was returned or the
	 * insert threw; the exception is printed, not rethrown.
	 */
	public int save(Message mes) {
		SQLiteDatabase db = null;
		int id = 0;
		ContentValues kvPairs = new ContentValues();
		kvPairs.put("messageText", mes.text);
		// Milliseconds are truncated to whole seconds, so 5999 ms is stored as 5 and reads back as
		// 5000.
		kvPairs.put("messagePostTime", (int)(mes.date / 1000L));
		kvPairs.put("messageType", mes.type);
		kvPairs.put("parentId", mes.parentId);
		kvPairs.put("branchId", mes.threadId);
		kvPairs.put("isReaded", mes.isReaded ? 1 : 0);
		kvPairs.put("isSent", mes.isSent);
		try {
    		db = dbAdapter.openToWrite();
    		if (db != null) {
    			id = (int) db.insertOrThrow("messages_list", null, kvPairs); // Returns ID of the new record
    		}
    	} 
    	catch (Exception e) {
    		// Error in between database transaction
    		e.printStackTrace();
    	}
    	finally
    	{
    		// Done with the database..
    		if(db != null){
    			db.close();
    		}
    	}
    		return id;
	}
	
	/**
	 * Inserts a threads_list row keyed by the given id and returns the new row id as an int, or 0
	 * on any failure.
	 */
	public int saveNewThread(int id, String text){
		SQLiteDatabase db = null;
		long newRowId = 0;
		ContentValues kvPairs = new ContentValues();
		kvPairs.put("threadId", id);
		kvPairs.put("startMessageText", text);
		try 
    	{
    		db = dbAdapter.openToWrite();
    		if (db != null) {
    			newRowId = db.insertOrThrow("threads_list", null, kvPairs); // Returns ID of the new record
    		}
    	} 
    	catch (Exception e) {
    		// Error in between database transaction
    		e.printStackTrace();
    	}
    	finally
    	{
    		// Done with the database..
    		if(db != null){
    			db.close();
    		}
    	}
		return (int)newRowId;
	}
	
	public ArrayList<Message> getAllMessages() {
		
		// Runs before the read so expired promo rows are already gone from the result.
		deleteExpiredMessages();
		
		ArrayList<Message> listMessages = new ArrayList<Message>();
		try
		{
			SQLiteDatabase db = dbAdapter.openToRead();
			// The branch alias from the query is not read; each Message takes its thread from the
			// branchId column.
			Cursor c = db.rawQuery(SCRIPT_SELECT_MESSAGES_LIST, null);
			
			int id;
			String text;
			long date;
			int parentId;
			int branchId;
			String type;
			int isReaded;
			int state;
			
            if (c.moveToFirst()) {
                while (c.isAfterLast() == false) {
                	
                	id = c.getInt(c.getColumnIndex("messageId"));
                	text = c.getString(c.getColumnIndex("messageText"));
                	date = c.getLong(c.getColumnIndex("messagePostTime"));
                	parentId = c.getInt(c.getColumnIndex("parentId"));
                	branchId = c.getInt(c.getColumnIndex("branchId"));
                	type = c.getString(c.getColumnIndex("messageType"));
                	isReaded = c.getInt(c.getColumnIndex("isReaded"));
                	state = c.getInt(c.getColumnIndex("isSent"));
                	
                	// Seconds go back to milliseconds, and only an isReaded value of exactly 1
                	// maps to true.
                	listMessages.add(new Message(id, date * 1000L, text, type, 
                			(isReaded == 1) ? true : false, parentId, branchId, state));
                    c.moveToNext();
                 }             
            }
			c.close();
			db.close();
        }
        catch (SQLException e) {
                e.printStackTrace();
        } catch (Exception e) {
                e.printStackTrace();
        }      
        return listMessages;
	}
	
	
	/**
	 * branch_id is concatenated straight into the SQL. The query returns the thread's opening
	 * message (messageId equal to branch_id) plus every row filed under it (branchId equal to
	 * branch_id), ordered by messageId.
	 */
	public ArrayList<Message> getBranchMessages(int branch_id) {
		
		ArrayList<Message> listMessages = new ArrayList<Message>();
		String SCRIPT_SELECT_BRANCH_MESSAGES_LIST = "SELECT * " +
				"FROM messages_list WHERE " +
				"messageId=" + branch_id + " OR branchId=" + branch_id +
				" ORDER BY messageId";
		try
		{
			SQLiteDatabase db = dbAdapter.openToRead();
			Cursor c = db.rawQuery(SCRIPT_SELECT_BRANCH_MESSAGES_LIST, null);
			
			int id;
			String text;
			long date;
			int parentId;
			int branchId;
			String type;
			int isReaded;
			int state;
			
            if (c.moveToFirst()) {
                while (c.isAfterLast() == false) {
                	
                	id = c.getInt(c.getColumnIndex("messageId"));
                	text = c.getString(c.getColumnIndex("messageText"));
                	date = c.getLong(c.getColumnIndex("messagePostTime"));
                	parentId = c.getInt(c.getColumnIndex("parentId"));
                	branchId = c.getInt(c.getColumnIndex("branchId"));
                	type = c.getString(c.getColumnIndex("messageType"));
                	isReaded = c.getInt(c.getColumnIndex("isReaded"));
                	state = c.getInt(c.getColumnIndex("isSent"));
                	
                	listMessages.add(new Message(id, date * 1000L, text, type, 
                			(isReaded == 1) ? true : false, parentId, branchId, state));
                    c.moveToNext();
                 }             
            }
            c.close();
            db.close();
        }
        catch (SQLException e) {
                e.printStackTrace();
        } catch (Exception e) {
                e.printStackTrace();
        }      
        
        //resort
        ArrayList<Message> parentMessages = new ArrayList<Message>();
        ArrayList<Message> sortedList = new ArrayList<Message>();
        
        // A parentId of 0 marks a top-level message of the thread.
        for (Message mes : listMessages) {
        	if (mes.parentId == 0) {
        		//found discussion threads
        		parentMessages.add(mes);
        	}
        }
        
        // Each top-level message is followed by its direct replies in messageId order. For
        // example, with rows 5 (parent 0), 6 (parent 5) and 7 (parent 6), the result is 5, 6: row
        // 7 is left out because its parent is not top-level.
        for (Message parentMes : parentMessages ) {
        	sortedList.add(parentMes);
        	for (Message mes : listMessages) {
        		if (mes.parentId == parentMes.id) {
        			sortedList.add(mes);
        		}
        	}
        }
        
        return sortedList;
	}
	
	
	/**
	 * Returns the thread for a message: its branchId, or its own id when branchId is 0, or -1 when
	 * no row exists or the read fails. For example, message 12 with branchId 4 gives 4, with
	 * branchId 0 gives 12, and with no row gives -1.
	 */
	public int getThreadId(int messageId) {
		int threadId = -1;
		String SCRIPT_SELECT_BRANCH_ID = "SELECT branchId " +
				"FROM messages_list WHERE " +
				"messageId=" + messageId;
		try
		{
			SQLiteDatabase db = dbAdapter.openToRead();
			Cursor c = db.rawQuery(SCRIPT_SELECT_BRANCH_ID, null);
			
            if (c.getCount() > 0) {
            	c.moveToFirst();
            	threadId = c.getInt(0);
            	//if thread id not found define this message as a new thread
            	if (threadId == 0) {
            		threadId = messageId;
            	}
            }
            c.close();
            db.close();
        }
        catch (SQLException e) {
                e.printStackTrace();
        } catch (Exception e) {
                e.printStackTrace();
        }      
		
		return threadId;
	}

	
	/**
	 * Builds a JSON array from Message.getJSONRepresentation for each waiting row. If nothing is
	 * waiting or the read fails, it returns the empty array text "[]".
	 */
	public String getWaitingUserMessages() {
		ArrayList<Message> listMessages = new ArrayList<Message>();
		try
		{
			SQLiteDatabase db = dbAdapter.openToRead();
			Cursor c = db.rawQuery(SCRIPT_SELECT_WAITING_MESSAGES_LIST, null);
			
			int id;
			String text;
			long date;
			int parentId;
			int branchId;
			String type;
			int isReaded;
			int state;
			
            if (c.moveToFirst()) {
                while (c.isAfterLast() == false) {
                	
                	id = c.getInt(c.getColumnIndex("messageId"));
                	text = c.getString(c.getColumnIndex("messageText"));
                	date = c.getLong(c.getColumnIndex("messagePostTime"));
                	parentId = c.getInt(c.getColumnIndex("parentId"));
                	branchId = c.getInt(c.getColumnIndex("branchId"));
                	type = c.getString(c.getColumnIndex("messageType"));
                	isReaded = c.getInt(c.getColumnIndex("isReaded"));
                	state = c.getInt(c.getColumnIndex("isSent"));
                	
                	listMessages.add(new Message(id, date * 1000L, text, type, 
                			(isReaded == 1) ? true : false, parentId, branchId, state));
                	
                	c.moveToNext();
                 }             
            }
            c.close();
            db.close();
        }
        catch (SQLException e) {
                e.printStackTrace();
        } catch (Exception e) {
                e.printStackTrace();
        }
        
        JSONArray jsonArray = new JSONArray();
        for (Message mes : listMessages) {
        	JSONObject jsonMessage = mes.getJSONRepresentation();
        	jsonArray.put(jsonMessage);
        }
        return jsonArray.toString();
	}

	
	/**
	 * Expects an object whose data member holds a message_list array. It returns the number of
	 * rows inserted, or 0 for null text, unparsable JSON, or a missing or empty list.
	 */
	public int saveAnswers(Context context, String serverAnswer) {
		if (serverAnswer == null) {
			return 0; 
		}
		JSONObject jsonResponse = null;
		try {
			jsonResponse = new JSONObject(serverAnswer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonResponse == null || !jsonResponse.has("data")) {
			return 0;
		}
		JSONObject jsonData = jsonResponse.optJSONObject("data");
		
		if (jsonData == null) return 0;
		
		JSONArray jsonArray = jsonData.optJSONArray("message_list");
		if (jsonArray == null || jsonArray.length() == 0) {
			return 0;
		}
		
		ArrayList<Message> messages = new ArrayList<Message>();
		
		int id;
		String text;
		int postTime;
		String messageType;
		int threadId;
		
		//defining last update date and time
		int lastUpdate = 0;
		
		for (int index = 0; index < jsonArray.length(); index++) {
			JSONObject restoredObj = jsonArray.optJSONObject(index);
			// The parent_original_id value is passed both to the new Message and to getThreadId,
			// which resolves the thread it belongs to.
			id = restoredObj.optInt("parent_original_id", 0);  
			text= restoredObj.optString("text", "");
			postTime = restoredObj.optInt("post_time", 0);
			messageType = restoredObj.optString("type", "");
			
			// Opens and closes its own database handle for every item, and yields -1 when the
			// parent is not stored locally.
			threadId = getThreadId(id);
			
			// Multiplying by the long 1000L widens the product to long before it is computed, so
			// second values above about 2.1 million do not overflow int.
			Message restoredMessage = new Message(postTime * 1000L, text, messageType, false, id, threadId); 
					
			messages.add(restoredMessage);
			// Tracks the largest post_time seen; for items at 100, 300 and 200, lastUpdate ends at
			// 300.
			if (lastUpdate < postTime) {
				lastUpdate = postTime;
			}
			Log.w(this, "Found postTime: " + postTime + " current lastUpdate set to: " + lastUpdate);
		}
		
		// Saved only when some item has a positive post time, and saved before any insert, so it
		// is written even if every insert is rejected.
		if (lastUpdate > 0) {
			SharedPrefsHelper.save(APIHelper.WM_API_KEY_LAST_UPDATE, lastUpdate);
			Log.w(this, "SharedPrefsHelper.save(APIHelper.WM_API_KEY_LAST_UPDATE, lastUpdate);");
		}
		
		return saveMessages(messages);
		
	}

	// Receives an array of Message objects and stores them in the database.
	public int saveMessages (ArrayList<Message> messages) {
		int savedRecordsCount = 0;
		SQLiteDatabase db = null;
		// One ContentValues is reused for the whole loop; the clear at the end of each pass stops
		// one message's columns from carrying into the next.
		ContentValues kvPairs = new ContentValues();
		for (Message message : messages) {
			kvPairs.put("messageText", message.text);
			kvPairs.put("messagePostTime", (int)(message.date / 1000L));
			kvPairs.put("messageType", message.type);
			kvPairs.put("parentId", message.parentId);
			kvPairs.put("branchId", message.threadId);
			kvPairs.put("isReaded", message.isReaded ? 1 : 0);
			kvPairs.put("isSent", message.isSent);
			try {
	    		// A handle is opened and closed for every message rather than once for the batch.
	    		db = dbAdapter.openToWrite();
	    		if (db != null) {
	    			// A constraint violation is caught quietly, so the loop moves on and that
	    			// message is not counted; other exceptions are not caught here.
	    			if (db.insertOrThrow("messages_list", null, kvPairs) > -1) {
	    				savedRecordsCount++;
	    			}
	    		}
	    	} 
	    	catch (SQLiteConstraintException e) {
	    		// Error in between database transaction
	    	}
	    	finally
	    	{
	    		// Done with the database..
	    		if(db != null){
	    			db.close();
	    		}
	    	}
			kvPairs.clear();
		}
		return savedRecordsCount;
	}

	
	/**
	 * Deletes in three steps: the rows filed under the thread, the thread's opening message, and
	 * then the threads_list row.
	 */
	public boolean deleteThread(int threadId) {
		String SCRIPT_DELETE_THREAD_MESSAGES = "DELETE FROM messages_list " +
				"WHERE branchId=" + threadId;
		String SCRIPT_DELETE_THREAD = "DELETE FROM threads_list " +
				"WHERE threadId=" + threadId;
		boolean isDeleted = true;
		SQLiteDatabase db = null;
		try 
    	{
    		db = dbAdapter.openToWrite();
    		if (db != null) {
    			db.execSQL(SCRIPT_DELETE_THREAD_MESSAGES);
    			// the thread's first message is filed under its own id (branchId 0)
    			db.delete("messages_list", "messageId=?", new String[] { String.valueOf(threadId) });
    			db.execSQL(SCRIPT_DELETE_THREAD);
    		}
    	} 
    	catch (Exception e) {
    		// Error in between database transaction
    		e.printStackTrace();
    		// The statements are not wrapped in a transaction, so deletes that already ran stay in
    		// place when a later one throws.
    		isDeleted = false;
    	}
    	finally
    	{
    		// Done with the database..
    		if(db != null){
    			db.close();
    		}
    	}
		
		return isDeleted;
	}
	
	
	public boolean deleteExpiredMessages() {
		
		// The product 21 * 24 * 60 * 60 = 1,814,400 is computed in int and then multiplied by
		// 1000L as a long, giving 21 days in milliseconds.
		long expiryDelta = 21 * 24 * 60 * 60 * 1000L;
		long currentTime = System.currentTimeMillis();
		long expiredTime = currentTime - expiryDelta;
		// The cutoff is converted to seconds to match how messagePostTime is stored.
		int expired3WeeksDate = (int)(expiredTime / 1000L);
		
		String SCRIPT_DELETE_EXPIRED = "DELETE FROM messages_list " +
				"WHERE messagePostTime<" + expired3WeeksDate + " AND messageType='promo'";
		boolean isDeleted = true;
		SQLiteDatabase db = null;
		try 
    	{
    		db = dbAdapter.openToWrite();
    		if (db != null) {
    			db.execSQL(SCRIPT_DELETE_EXPIRED);
    		}
    	} 
    	catch (Exception e) {
    		// Error in between database transaction
    		e.printStackTrace();
    		isDeleted = false;
    	}
    	finally
    	{
    		// Done with the database..
    		if(db != null){
    			db.close();
    		}
    	}
		return isDeleted;
	}


	/**
	 * Deletes one row by messageId and reports true unless an exception occurs, even when no row
	 * matched.
	 */
	public boolean deleteAutoMessage(int messageId) {
		
		String SCRIPT_DELETE_THREAD_MESSAGES = "DELETE FROM messages_list " +
				"WHERE messageId=" + messageId;
		boolean isDeleted = true;
		SQLiteDatabase db = null;
		try 
    	{
    		db = dbAdapter.openToWrite();
    		if (db != null) {
    			db.execSQL(SCRIPT_DELETE_THREAD_MESSAGES);
    		}
    	} 
    	catch (Exception e) {
    		// Error in between database transaction
    		e.printStackTrace();
    		isDeleted = false;
    	}
    	finally
    	{
    		// Done with the database..
    		if(db != null){
    			db.close();
    		}
    	}
		return isDeleted;
	}
	
	/**
	 * Sets isSent to 1 for each original_id in the JSON array. Null, empty or unparsable text and
	 * an empty array all return true at once. Otherwise the result starts false and turns true
	 * when any update changes a row count other than 1 or throws a constraint exception; for
	 * example, two ids that each match one row give false, and one unknown id gives true.
	 */
	public boolean updateMessagesStateAsSent(String messagesJson) {
		boolean isUpdated = true;
		
		if (TextUtils.isEmpty(messagesJson)) {
			return isUpdated;
		}
		
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(messagesJson);
		} catch (JSONException e) {
		}
		
		if (jsonArray == null) {
			return isUpdated;
		}
		
		int messagesCount = jsonArray.length();
		if (messagesCount == 0) return isUpdated;
		
		isUpdated = false;
		
		SQLiteDatabase db = null;
		ContentValues kvPairs = new ContentValues();
		kvPairs.put("isSent", 1); 
		
		int message_id;
		for (int i = 0; i < messagesCount; i++) {
			// An object without original_id falls back to 0, so the update targets messageId 0.
			message_id = jsonArray.optJSONObject(i).optInt("original_id", 0);
			try {
	    		db = dbAdapter.openToWrite();
	    		if (db != null) {
	    			if (db.update("messages_list", kvPairs, "messageId=?", 
	    					new String[]{String.valueOf(message_id)}) != 1) {
	    				isUpdated = true;
	    			}
	    		}
	    	} 
	    	catch (SQLiteConstraintException e) {
	    		isUpdated = true;
	    		e.printStackTrace();
	    	}
	    	finally
	    	{
	    		// Done with the database..
	    		if(db != null){
	    			db.close();
	    		}
	    	}
		}
		// each pass has closed its own database already
		if (db != null && db.isOpen()) db.close();
		// The return value is true when some id did not update exactly one row, not when all of
		// them succeeded.
		return isUpdated;
	}

}
