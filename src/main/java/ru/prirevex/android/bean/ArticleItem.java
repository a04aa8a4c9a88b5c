/*
 * Holds one piece of an article body: a string value, an image resource id and a type code from
 * the four ITEM_TYPE constants (header, text, expandable, image).
 */
package ru.prirevex.android.bean;

import java.io.Serializable;

/**
 * Serializable, as the Article that holds it in infoItems.
 */
public class ArticleItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String value;
	public int type;
	public int imageResource;
	
	public static final int ITEM_TYPE_HEADER = 0;
	public static final int ITEM_TYPE_TEXT = 1;
	public static final int ITEM_TYPE_EXPANDABLE = 2;
	public static final int ITEM_TYPE_IMAGE = 3;
	
	@Override
	public String toString() {
		return "";
	}

}
