/*
 * Models one child's profile and growth records and converts it to and from JSON. Height and
 * weight, head and breast girth, and feeding values sit in TreeMaps keyed by timestamp, so they
 * stay sorted and serialize in date order. getInstanceFromJson reads the layout
 * getJSONRepresentation writes and rebuilds the object through the id-taking constructor. That
 * constructor also recomputes zodiacSign from DataManager, since the field is never written to
 * JSON. compareTo sorts children with the newest birth first.
 */
package ru.prirevex.android.bean;

import com.stanko.tools.Hash;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.prirevex.android.model.DataManager;

public class Child implements Serializable, Comparable<Child> {
	public static final String JSON_IDENTIFIER = "children";
	public static final String JSON_IDENTIFIER_ID = "id";
	public static final String JSON_IDENTIFIER_NAME = "name";
	public static final String JSON_IDENTIFIER_SEX = "sex";
	public static final String JSON_IDENTIFIER_BIRTH_DATE = "birthDate";
	public static final String JSON_IDENTIFIER_BIRTH_HEIGHT = "birthHeight";
	public static final String JSON_IDENTIFIER_BIRTH_WEIGHT = "birthWeight";
    public static final String JSON_IDENTIFIER_HEIGHT_DYNAMICS_MAP = "heightDynamicsMap";
    public static final String JSON_IDENTIFIER_GIRTH_DYNAMICS_MAP = "girthDynamicsMap";
    public static final String JSON_IDENTIFIER_FEEDING_DYNAMICS_MAP = "feedingDynamicsMap";

	private static final long serialVersionUID = -8776997923060810526L;

	public static final byte BOY = 1;
	public static final byte GIRL = 0;

	/**
	 * Either an MD5 hash made at creation or the id read back from JSON; compareTo uses it to
	 * break ties.
	 */
	public String id;
	public String name;
	public byte sex;
	public Long birthDate;
	public float birthHeight;
	public int birthWeight;
	/**
	 * Derived from birthDate by DataManager in both constructors and left out of the JSON form.
	 */
	public int zodiacSign;
	public TreeMap<Long, HeightWeightDynamicsInfo> heightDynamicsMap;
    public TreeMap<Long, Integer> feedingDynamicsMap;
    public TreeMap<Long, HeadBreastGirthDynamicsInfo> girthDynamicsMap;

	/**
	 * Makes a new child. The id hashes name, birth date, sex and the current time, so two calls
	 * with equal data still get different ids. The height map is held as passed, not copied, while
	 * girth and feeding start as new empty maps whatever maps are passed.
	 */
	public Child(String name, byte sex, Long birthDate, float birthHeight,
			int birthWeight, TreeMap<Long, HeightWeightDynamicsInfo> childParams, TreeMap<Long, HeadBreastGirthDynamicsInfo> girthDynamicsMap, TreeMap<Long, Integer> feedingDynamicsMap) {
		this.id = Hash.getMD5(name + birthDate + sex
				+ System.currentTimeMillis());
		this.name = name;
		this.sex = sex;
		this.birthDate = birthDate;
		this.birthHeight = birthHeight;
		this.birthWeight = birthWeight;
		this.zodiacSign = DataManager.getZodiacSign(birthDate);
		this.heightDynamicsMap = childParams;
        this.feedingDynamicsMap = new TreeMap<Long, Integer>();
        this.girthDynamicsMap = new TreeMap<Long, HeadBreastGirthDynamicsInfo>();
	}

	/**
	 * Restores a known child: all three maps are stored as passed, without copying, so later
	 * changes to them show in this object.
	 */
	public Child(String id, String name, byte sex, Long birthDate, float birthHeight,
			int birthWeight, TreeMap<Long, HeightWeightDynamicsInfo> childParams, TreeMap<Long, HeadBreastGirthDynamicsInfo> girthDynamicsMap, TreeMap<Long, Integer> feedingDynamicsMap) {
		this.id = id;
		this.name = name;
		this.sex = sex;
		this.birthDate = birthDate;
		this.birthHeight = birthHeight;
		this.birthWeight = birthWeight;
		this.zodiacSign = DataManager.getZodiacSign(birthDate);
        this.heightDynamicsMap = childParams;
        this.girthDynamicsMap = girthDynamicsMap;
        this.feedingDynamicsMap = feedingDynamicsMap;
	}

    public Date getDateOfBirth() {
        // Returns a new Date on each call; birthDate must be non-null, since it is unboxed.
        return new Date(birthDate.longValue());
    }


    /**
     * Returns null for a null object. Missing scalar fields read as an empty string or 0 through
     * the opt getters, but all three dynamics arrays must be present, as getJSONRepresentation
     * always writes them.
     */
    public static Child getInstanceFromJson(JSONObject childJSONObject) {
		if (childJSONObject != null) {
			String id = childJSONObject.optString(JSON_IDENTIFIER_ID);
			String name = childJSONObject.optString(JSON_IDENTIFIER_NAME);
			// sex is stored as an int in JSON and narrowed back to a byte: BOY is 1 and GIRL is 0.
			byte sex = (byte) childJSONObject.optInt(JSON_IDENTIFIER_SEX);
			Long birthDate = childJSONObject.optLong(JSON_IDENTIFIER_BIRTH_DATE);
			// a record without the birth height reads 0, as the missing weight does (NaN would not
			// be written back)
			Float birthHeight = (float) childJSONObject.optDouble(JSON_IDENTIFIER_BIRTH_HEIGHT, 0);
			Integer birthWeight = childJSONObject.optInt(JSON_IDENTIFIER_BIRTH_WEIGHT);
		    TreeMap<Long, HeightWeightDynamicsInfo> heightDynamicsMap = new TreeMap<Long, HeightWeightDynamicsInfo>();
		    JSONArray jsonArrayDynamics = childJSONObject.optJSONArray(JSON_IDENTIFIER_HEIGHT_DYNAMICS_MAP);
            int length = jsonArrayDynamics.length();
			for (int i = 0; i < length; i ++) {
				JSONObject jsonDynamicsInfoItem = jsonArrayDynamics.optJSONObject(i);
				if (jsonDynamicsInfoItem != null) {
					Long key = jsonDynamicsInfoItem.optLong(HeightWeightDynamicsInfo.JSON_IDENTIFIER_HEIGHT_DATE);
					HeightWeightDynamicsInfo heightWeightInfoItem = HeightWeightDynamicsInfo.getInstanceFromJson(jsonDynamicsInfoItem);
					// Entries without a positive date key, or that the info class cannot parse,
					// are dropped; a repeated key keeps the later entry.
					if (key > 0 && heightWeightInfoItem != null) {
						heightDynamicsMap.put(key, heightWeightInfoItem);
					}
				}
			}
            TreeMap<Long, HeadBreastGirthDynamicsInfo> girthDynamicsMap = new TreeMap<Long, HeadBreastGirthDynamicsInfo>();
            JSONArray girthJsonArray = childJSONObject.optJSONArray(JSON_IDENTIFIER_GIRTH_DYNAMICS_MAP);
            length = girthJsonArray.length();
            for (int i = 0; i < length; i ++) {
                JSONObject jsonDynamicsInfoItem = girthJsonArray.optJSONObject(i);
                if (jsonDynamicsInfoItem != null) {
                    Long key = jsonDynamicsInfoItem.optLong(HeadBreastGirthDynamicsInfo.JSON_IDENTIFIER_GIRTH_DATE);
                    HeadBreastGirthDynamicsInfo girthDynamicsItem = HeadBreastGirthDynamicsInfo.getInstanceFromJson(jsonDynamicsInfoItem);
                    // Same filtering as for height entries: a non-positive date or an unparsed
                    // item is skipped.
                    if (key > 0 && girthDynamicsItem != null) {
                        girthDynamicsMap.put(key, girthDynamicsItem);
                    }
                }
            }
            TreeMap<Long, Integer> feedingDynamicsMap = new TreeMap<Long, Integer>();
            JSONArray feedingJsonArray = childJSONObject.optJSONArray(JSON_IDENTIFIER_FEEDING_DYNAMICS_MAP);
            length = feedingJsonArray.length();
            // stored as flat pairs: key at i, value at i + 1
            for (int i = 0; i < length; i ++) {
                Long key = feedingJsonArray.optLong(i);
                if (key != 0) {
                    int value = feedingJsonArray.optInt(i + 1);
                    feedingDynamicsMap.put(key, value);
                }
                i ++;
            }
			return new Child(id, name, sex, birthDate, birthHeight, birthWeight, heightDynamicsMap, girthDynamicsMap, feedingDynamicsMap);
		} else {
			return null;
		}
	}
	
	public JSONObject getJSONRepresentation() {
		JSONObject jsonChild = new JSONObject();
		JSONArray jsonHeightDynamics = new JSONArray();
        JSONArray jsonGirthDynamics = new JSONArray();
        JSONArray jsonFeedingDynamics = new JSONArray();
		// TreeMap key sets iterate in ascending order, so each array is written oldest date first;
		// the key is passed to the entry's own getJSONRepresentation.
		Set<Long> dynamicsMapKeys = heightDynamicsMap.keySet();
		Iterator<Long> dynamicsMapKeysIterator = dynamicsMapKeys.iterator();
		while (dynamicsMapKeysIterator.hasNext()) {
			Long key = dynamicsMapKeysIterator.next();
			jsonHeightDynamics.put(heightDynamicsMap.get(key).getJSONRepresentation(key));
		}
        Set<Long> girthMapKeys = girthDynamicsMap.keySet();
        Iterator<Long> girthMapKeysIterator = girthMapKeys.iterator();
        while (girthMapKeysIterator.hasNext()) {
            Long key = girthMapKeysIterator.next();
            jsonGirthDynamics.put(girthDynamicsMap.get(key).getJSONRepresentation(key));
        }
        Set<Long> feedingMapKeys = feedingDynamicsMap.keySet();
        Iterator<Long> feedingMapKeysIterator = feedingMapKeys.iterator();
        while (feedingMapKeysIterator.hasNext()) {
            Long key = feedingMapKeysIterator.next();
            // Writes the key and then the value, the flat pair layout that getInstanceFromJson
            // reads back.
            jsonFeedingDynamics.put(key);
            jsonFeedingDynamics.put(feedingDynamicsMap.get(key));
        }
		try {
			jsonChild.put(JSON_IDENTIFIER_ID, id);
			jsonChild.put(JSON_IDENTIFIER_NAME, name);
			jsonChild.put(JSON_IDENTIFIER_SEX, sex);
			jsonChild.put(JSON_IDENTIFIER_BIRTH_DATE, birthDate);
			jsonChild.put(JSON_IDENTIFIER_BIRTH_HEIGHT, birthHeight);
			jsonChild.put(JSON_IDENTIFIER_BIRTH_WEIGHT, birthWeight);
			jsonChild.put(JSON_IDENTIFIER_HEIGHT_DYNAMICS_MAP, jsonHeightDynamics);
            jsonChild.put(JSON_IDENTIFIER_GIRTH_DYNAMICS_MAP, jsonGirthDynamics);
            jsonChild.put(JSON_IDENTIFIER_FEEDING_DYNAMICS_MAP, jsonFeedingDynamics);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonChild;
	}
	

	@Override
	public int compareTo(Child another) {
		// The arguments are swapped so that later birth dates sort first; equal dates fall back to
		// the ids compared ignoring case, also in reverse.
		int result = Long.valueOf(another.birthDate).compareTo(birthDate);
		if (result == 0) {
			result = another.id.compareToIgnoreCase(id);
		}
		return result;
	}

}
