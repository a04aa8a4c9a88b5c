/*
 * Does the same JSON round trip as the girth record, for height and weight; the date key is
 * written but not read back.
 */
package ru.prirevex.android.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class HeightWeightDynamicsInfo {
	
	public static final String JSON_IDENTIFIER_WEIGHT = "weight";
	public static final String JSON_IDENTIFIER_HEIGHT = "height";
	public static final String JSON_IDENTIFIER_HEIGHT_DATE = "date";

	public final float height;
	public final int weight;
	
	public HeightWeightDynamicsInfo(float height, int weight) {
		this.height = height;
		this.weight = weight;
	}

	public JSONObject getJSONRepresentation(Long key) {
		JSONObject jsonObj = new JSONObject();
		try {			
			// A NaN height makes put throw JSONException, which skips the weight and date entries.
			jsonObj.put(JSON_IDENTIFIER_HEIGHT, height);
			jsonObj.put(JSON_IDENTIFIER_WEIGHT, weight);
			jsonObj.put(JSON_IDENTIFIER_HEIGHT_DATE, key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	public static HeightWeightDynamicsInfo getInstanceFromJson(JSONObject jsonObject) {
		if(jsonObject == null)
			return null;
		// optDouble without a fallback yields NaN when the height key is missing, while optInt
		// below yields 0 for a missing weight.
		float height = (float) jsonObject.optDouble(JSON_IDENTIFIER_HEIGHT);
		int weight = jsonObject.optInt(JSON_IDENTIFIER_WEIGHT);
		return new HeightWeightDynamicsInfo(height, weight);
	}
}
