/*
 * Contract for items that can be added to favourites, with the JSON key names and the ids of the
 * sections such items come from.
 */
package ru.prirevex.android.model;

/**
 * Интерфейс для возможности добавления элементов в избранное
 */
public interface Favoritable {
	public static final String JSON_IDENTIFIER_TITLE = "title";
	public static final String JSON_IDENTIFIER_SECTION_ID = "sectionId";
	
	public void changeFavoriteState();
	public void setFavoriteState(boolean state);
	public int getSectionTitle();
	public int getSectionColor();
	public int getSectionId();
	public String getTitle();
	
	//elements sources
	public static final int FAVORITABLE_SECTION_AUDIO_ID = 0;
	/**
	 * The four section ids are distinct values from 0 to 3.
	 */
	public static final int FAVORITABLE_SECTION_PRODUCT_ID = 1;
	public static final int FAVORITABLE_SECTION_FAQUESTION_ID = 2;
    public static final int FAVORITABLE_SECTION_PERIODICAL_CONTENT_ID = 3;
}
