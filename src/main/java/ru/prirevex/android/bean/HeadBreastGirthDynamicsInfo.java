/*
 * Carries one pair of head and breast girth measurements and converts it to and from a JSONObject.
 * The date is not a field: the caller passes it as a key when writing, and reading back ignores
 * it.
 */
package ru.prirevex.android.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadBreastGirthDynamicsInfo {
	
	public static final String JSON_IDENTIFIER_BREAST_GIRTH = "breastGirth";
	public static final String JSON_IDENTIFIER_HEAD_GIRTH = "headGirth";
	public static final String JSON_IDENTIFIER_GIRTH_DATE = "girthDate";

	public final double headGirth;
	public final double breastGirth;
	
	public HeadBreastGirthDynamicsInfo(double headGirth, double breastGirth) {
		this.headGirth = headGirth;
		this.breastGirth = breastGirth;
	}

	/**
	 * If key is null, org.json's put drops the date entry instead of storing null; a JSONException
	 * is only printed, and the partly filled object is still returned.
	 */
	public JSONObject getJSONRepresentation(Long key) {
		JSONObject jsonObj = new JSONObject();
		try {			
			jsonObj.put(JSON_IDENTIFIER_HEAD_GIRTH, headGirth);
			jsonObj.put(JSON_IDENTIFIER_BREAST_GIRTH, breastGirth);
			jsonObj.put(JSON_IDENTIFIER_GIRTH_DATE, key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * Returns null for null input. Missing keys read as 0.
	 */
	public static HeadBreastGirthDynamicsInfo getInstanceFromJson(JSONObject jsonObject) {
		if(jsonObject == null)
			return null;
		double headGirth = jsonObject.optDouble(JSON_IDENTIFIER_HEAD_GIRTH, 0);
		double breastGirth = jsonObject.optDouble(JSON_IDENTIFIER_BREAST_GIRTH, 0);
		return new HeadBreastGirthDynamicsInfo(headGirth, breastGirth);
	}
}
