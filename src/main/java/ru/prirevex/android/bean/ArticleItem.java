package ru.prirevex.android.bean;

public class ArticleItem {
	public String value;
	public int type;
	public int imageResource;
	
	/**
	 * The allowed values of type.
	 */
	public static final int ITEM_TYPE_HEADER = 0;
	public static final int ITEM_TYPE_TEXT = 1;
	public static final int ITEM_TYPE_EXPANDABLE = 2;
	public static final int ITEM_TYPE_IMAGE = 3;
	
	@Override
	public String toString() {
		// Always returns an empty string, whatever value holds.
		return "";
	}

}
