/*
 * Describes one stored photo by id, preview and full image file names and a timestamp, with a JSON
 * round trip. Identity rests on the id alone and sorting on lastModified, so equality and ordering
 * are independent of each other.
 */
package ru.prirevex.android.bean;

import com.stanko.tools.Hash;
import com.stanko.tools.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Photo implements Serializable, Comparable<Photo> {
	
	private static final long serialVersionUID = -3219886990204018097L;
	
	public static String JSON_IDENTIFIER = "photo";
	public static String JSON_IDENTIFIER_ID = "id";
	public static String JSON_IDENTIFIER_ICO_FILE = "filePreview";
	public static String JSON_IDENTIFIER_IMG_FILE = "fileFull";
	public static String JSON_IDENTIFIER_IMG_DATE = "fileDate";
	
	public final String id;
	public final String previewFile;
	public final String photoFile;
	public final long lastModified;
	
	public Photo(String id, String previewFile, String photoFile, long lastModified) {
		// With no id given, the id is derived from the full image path through Hash.getMD5, so the
		// same path gives the same id.
		if(id == null || id.length() == 0)
			this.id = Hash.getMD5(photoFile); 
		else
			this.id = id; 
		// Null file names are stored as empty strings, so these fields are never null.
		this.previewFile = (previewFile == null)?"":previewFile; 
		this.photoFile = (photoFile == null)?"":photoFile;
		this.lastModified = lastModified;
	}
	
	public static Photo getInstanceFromJson(JSONObject jsonObject) {
		if(jsonObject == null)
			return null;
		// optString returns an empty string for a missing key, and the constructor then derives
		// the id from the image path instead.
		String id = jsonObject.optString(JSON_IDENTIFIER_ID);
		String previewFile = jsonObject.optString(JSON_IDENTIFIER_ICO_FILE);
		String photoFile = jsonObject.optString(JSON_IDENTIFIER_IMG_FILE);
		long lastModified = jsonObject.optLong(JSON_IDENTIFIER_IMG_DATE);
		return new Photo(id, previewFile, photoFile, lastModified);
	}
	
	public JSONObject getJsonRepresentation() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(JSON_IDENTIFIER_ID, id);
			jsonObject.put(JSON_IDENTIFIER_ICO_FILE, previewFile);
			jsonObject.put(JSON_IDENTIFIER_IMG_FILE, photoFile);
			jsonObject.put(JSON_IDENTIFIER_IMG_DATE, lastModified);
		} catch (JSONException e) {
			Log.e(this, e);
		}
		return jsonObject;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Photo) {
			return id.equals(((Photo) obj).id);
		} else return false;
	}

	@Override
	public int hashCode() {
		// Prefixing the JSON identifier still gives photos with equal ids equal hashes, matching
		// equals.
		return (JSON_IDENTIFIER + id).hashCode();
	}
	
	@Override
	public int compareTo(Photo another) {
		// Ascending by lastModified, so sorting puts the oldest photo first.
		return Long.valueOf(lastModified).compareTo(Long.valueOf(another.lastModified));
	}

}
