/*
 * Represents a catalogue product that can be marked favorite, passed between screens through
 * Serializable and sorted. Equality and hash use id and sectionId, while compareTo uses only
 * sortOrder, so two different products can sort as equal. The favorite toggle keeps the flag and
 * DataManager's favorites in step.
 */
package ru.prirevex.android.bean;

import java.io.Serializable;

import ru.prirevex.android.R;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.model.Favoritable;

public class Product implements Serializable, Favoritable, Comparable<Product>  {
	
	public static final String PRODUCT_EXTRAS_ID = "product";
	private static final long serialVersionUID = 6283249658953771063L;
	
	public static final int SECTION_COLOR = R.color.menu_purple;
	public static final int SECTION_TITLE = R.string.products_title;
	/**
	 * Fixed at 1 for every instance, yet compared in equals and folded into hashCode.
	 */
	public int sectionId = 1;
	
	public int id;
	public int sortOrder;
	public String brand;
	public String title;
	public String description;
	public int imageResource;
	public Category category;
	public boolean isFavorite;
	
	public static final String JSON_IDENTIFIER_PRODUCT_ID = "id";
	public static final String JSON_IDENTIFIER_PRODUCT_SORT_ORDER = "sortOrder";
	public static final String JSON_IDENTIFIER_PRODUCT_BRAND = "brand";
	public static final String JSON_IDENTIFIER_DESCRIPTION = "description";
	public static final String JSON_IDENTIFIER_CATEGORY_TITLE = "categoryTitle";
	public static final String JSON_IDENTIFIER_CATEGORY_ID = "categoryId";
	public static final String JSON_IDENTIFIER_IMAGE_RES = "imageResource";

	/**
	 * Fills every field with empty or zero values and an empty category, so no reference field is
	 * null.
	 */
	public Product() {
		id = 0;
		sortOrder = 0;
		brand = "";
		title = "";
		description = "";
		imageResource = 0;
		category = new Category(0, "");
		isFavorite = false;
	}

	/**
	 * The category is built from the separate id and title arguments, and the new product starts
	 * marked as favorite.
	 */
	public Product(int id, int sortOrder, String brand, String title, String description, int imageResource, int categoryId,
			String categoryTitle) {
		this.id = id;
		this.sortOrder = sortOrder;
		this.brand = brand;
		this.title = title;
		this.description = description;
		this.imageResource = imageResource;
		category = new Category(categoryId, categoryTitle);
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
	 * Flips the flag, then adds this product to DataManager or removes it to match;
	 * setFavoriteState only sets the flag without that update.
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
		// Mixes id and sectionId with the usual 31 multiplier, e.g. id 5 gives 31*(31+5)+1 = 1117.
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
		Product other = (Product) obj;
		if (id != other.id)
			return false;
		if (sectionId != other.sectionId)
			return false;
		return true;
	}
	
	@Override
	public int compareTo(Product another) {
		return Integer.valueOf(sortOrder).compareTo(Integer.valueOf(another.sortOrder));
	}
}
