/*
 * Holds one FAQ entry, a title and its answer, as a favoritable item that can be passed between
 * screens through Serializable. Identity is the pair of id and sectionId, so equals and hashCode
 * agree and hash-based collections treat two copies with the same id as one item. Toggling the
 * favorite state flips the flag and updates DataManager to match.
 */
package ru.prirevex.android.bean;

import java.io.Serializable;

import ru.prirevex.android.R;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.model.Favoritable;

public class FAQuestion implements Serializable, Favoritable {

	private static final long serialVersionUID = -8689485946441617373L;
	
	public static final int SECTION_COLOR = R.color.menu_purple;
	public static final int SECTION_TITLE = R.string.faq_details_title;
	/**
	 * Instance field rather than a constant, yet set to 2 for every instance; it is compared in
	 * equals and folded into hashCode.
	 */
	public int sectionId = 2;
	public static String FAQ_EXTRAS_ID = "question";
	public int id;
	public String title;
	public String answer;
	public boolean isFavorite;
	
	public static final String JSON_IDENTIFIER_FAQ_ID = "faqId";
	public static final String JSON_IDENTIFIER_DESCRIPTION = "description";
	

	public FAQuestion() {
		id = 0;
		title = "";
		answer = "";
		isFavorite = false;
	}

	public FAQuestion(int id, String title, String description) {
		this.id = id;
		this.title = title;
		this.answer = description;
		isFavorite = true;
	}

	@Override
	public int getSectionColor() {
		return SECTION_COLOR;
	}

	@Override
	public int getSectionId() {
		return sectionId;
	}

	@Override
	public int getSectionTitle() {
		return SECTION_TITLE;
	}
	
	@Override
	public String getTitle() {
		return title;
	}
	
	/**
	 * Flips the flag first, then registers or unregisters this item with DataManager according to
	 * the new value; setFavoriteState below changes only the flag and never touches DataManager.
	 */
	public void changeFavoriteState(){
		isFavorite = !isFavorite;
		if(isFavorite)
			DataManager.addFavoriteItem(this);
		else
			DataManager.removeFavoriteItem(this);
	}
	
	public void setFavoriteState(boolean state){
		isFavorite = state;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		result = prime * result + sectionId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FAQuestion other = (FAQuestion) obj;
		if (id != other.id)
			return false;
		if (sectionId != other.sectionId)
			return false;
		return true;
	}

}
