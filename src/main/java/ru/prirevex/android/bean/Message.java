/*
 * Represents one chat message and derives its display details from the type string. Both
 * constructors store the fields and then call setMessageDetails, which picks a category and from
 * it an icon, a label and a title resource. getJSONRepresentation serialises the thread link, id,
 * text and post time. The read flag, id and sent state stay mutable, while content and thread
 * links are final.
 */
package ru.prirevex.android.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.prirevex.android.R;

public class Message implements Serializable {

	private static final long serialVersionUID = -4582428050188331521L;

	public static final String MESSAGE_EXTRAS_ID = "message";

	public static final String JSON_IDENTIFIER_MESSAGE_TEXT = "text";
	public static final String JSON_IDENTIFIER_MESSAGE_TYPE = "type";
	public static final String JSON_IDENTIFIER_MESSAGE_ORIGINAL_ID = "original_id";
	public static final String JSON_IDENTIFIER_MESSAGE_PARENT_ID = "parent_original_id";
	public static final String JSON_IDENTIFIER_MESSAGE_POST_TIME = "post_time";

	public static final int STATE_WAITING = 0;

	public static final int DOCTOR_MESSAGE_CATEGORY = 0;
	public static final int MOTHER_MESSAGE_CATEGORY = 1;
	public static final int ACTION_MESSAGE_CATEGORY = 2;
	public static final int WIKI_MOM_MESSAGE_CATEGORY = 3;

	public final long date;
	public final String text;
	public final String type;

	public int id;
	public int isSent;
	public final int parentId;
	public final int threadId;
	public boolean isReaded;
	
	public int imageRes;
	public int label;
	public int category;
	public int categoryTitle;

	/**
	 * id and isSent stay 0.
	 */
	public Message(long date, String text, String type, boolean isReaded, int parentId, int threadId) {
		this.date = date;
		this.text = text;
		this.type = type;
		this.isReaded = isReaded;
		this.parentId = parentId;
		this.threadId = threadId;
		setMessageDetails(type);
	}
	
	public Message(int id, long date, String text, String type, boolean isReaded, int parentId, int threadId, int isSent) {
		this.id = id;
		this.date = date;
		this.text = text;
		this.type = type;
		this.isReaded = isReaded;
		this.parentId = parentId;
		this.threadId = threadId;
		this.isSent = isSent;
		setMessageDetails(type);
	}

	/**
	 * A null type means the user's own message, and "answer", "promo" and "wiki" map to the other
	 * three categories. Any other string leaves category unchanged, which for a new object is its
	 * default 0, the doctor category.
	 */
	private void setMessageDetails(String type) {
		if (type == null) {
			category = MOTHER_MESSAGE_CATEGORY;
		} else if (type.equals("answer")) {
			category = DOCTOR_MESSAGE_CATEGORY;
		} else if (type.equals("promo")) {
			category = ACTION_MESSAGE_CATEGORY;
		} else if (type.equals("wiki")) {
			category = WIKI_MOM_MESSAGE_CATEGORY;
		}

		// Runs after the type mapping so the icon, label and title always follow the chosen
		// category.
		switch (category) {
		case DOCTOR_MESSAGE_CATEGORY:
			imageRes = R.drawable.messages_doctor_icon;
			categoryTitle = R.string.fragment_messages_title_doctor;
			label = R.string.fragment_messages_category_doctor_label;
			break;

		case MOTHER_MESSAGE_CATEGORY:
			imageRes = 0;
			label = R.string.fragment_messages_category_user_label;
			categoryTitle = R.string.fragment_messages_title_doctor;
			break;

		case ACTION_MESSAGE_CATEGORY:
			imageRes = R.drawable.messages_gift_icon;
			label = R.string.fragment_messages_category_action_label;
			categoryTitle = R.string.fragment_messages_title_wiki;
			break;

		case WIKI_MOM_MESSAGE_CATEGORY:
			imageRes = R.drawable.messages_wiki_icon;
			label = R.string.fragment_messages_category_wiki_label;
			categoryTitle = R.string.fragment_messages_title_wiki;
			break;
			
		}
	}

	public JSONObject getJSONRepresentation() {
		JSONObject jsonMessage = new JSONObject();
		try {
			// The thread id goes under the parent key; parentId itself is not written.
			jsonMessage.put(JSON_IDENTIFIER_MESSAGE_PARENT_ID, threadId);
			jsonMessage.put(JSON_IDENTIFIER_MESSAGE_ORIGINAL_ID, id);
			jsonMessage.put(JSON_IDENTIFIER_MESSAGE_TEXT, text);
			// Milliseconds become seconds, e.g. 1500000000123 ms gives 1500000000; the int cast
			// holds values up to 2147483647 seconds.
			jsonMessage.put(JSON_IDENTIFIER_MESSAGE_POST_TIME, (int) (date / 1000));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonMessage;
	}

}
