/*
 * Describes one article of a section: an id, a section title resource, a title and an ordered list
 * of ArticleItem pieces, plus two UI flags. As a Favoritable it reports title, color and section
 * to shared favorites code. Toggling its favorite flag adds it to or removes it from DataManager.
 * Equality and hashing use only id, so two Article objects with the same id count as the same
 * favorite.
 */
package ru.prirevex.android.bean;

import java.io.Serializable;
import java.util.ArrayList;

import ru.prirevex.android.R;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.model.Favoritable;

public class Article implements Favoritable, Serializable {

	private static final long serialVersionUID = -7129113862936352629L;

    public static final int YEAR_PERIOD_TYPE = 2;
    public static final int MONTH_PERIOD_TYPE = 1;
    public static final int WEEK_PERIOD_TYPE = 0;

    public static final String ARTICLE_EXTRAS = "article";
    public static final String JSON_IDENTIFIER_ARTICLE_ID = "articleId";
    public static final String JSON_IDENTIFIER_ARTICLE_SECTION_TITLE = "articleSectionTitle";

    public static final int SECTION_TITLE_MOTHER = R.string.weight_height_dynamics_format;
    public static final int SECTION_TITLE_CHILD = R.string.expert_message_db_error;
    public static final int SECTION_COLOR = R.color.menu_pink;

	public String id = "";
	public int sectionId = 3;
	public int sectionTitle = 0;
	public String title = "";
	public ArrayList<ArticleItem> infoItems = new ArrayList<ArticleItem>();
	public boolean isInfoExpanded = false;
	public boolean isFavorite = false;
	
	public Article(){}
	/**
	 * Fixes sectionId at 3, as the field default does, and starts with an empty item list and
	 * isFavorite true; the no-argument constructor leaves isFavorite false.
	 */
	public Article(String id, int sectionTitle, String title){
		this.id = id;
		this.sectionId = 3;
		this.sectionTitle = sectionTitle;
		this.title = title;
		this.infoItems = new ArrayList<ArticleItem>();
		this.isInfoExpanded = false;
		isFavorite = true;
	}
	
	@Override
	public String toString() {
		return "header " + title;
	}

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getSectionColor() {
        return SECTION_COLOR;
    }

    @Override
    public int getSectionTitle() {
        return sectionTitle;
    }

    @Override
    public int getSectionId() {
        return sectionId;
    }

    @Override
	public void changeFavoriteState() {
		// The flag is flipped before the branch, so its new value decides whether DataManager adds
		// or removes this article.
		isFavorite = !isFavorite;
		if (isFavorite) {
			DataManager.addFavoriteItem(this);
		} else {
			DataManager.removeFavoriteItem(this);
		}

	}

    @Override
    public void setFavoriteState(boolean state) {
        // Changes only the field and makes no DataManager call, unlike changeFavoriteState.
        isFavorite = state;
    }

	@Override
	public int hashCode() {
		// Gives 31 plus the id's hash, or 31 for a null id; this matches equals, which also
		// compares only id.
		return 31 + ((id == null) ? 0 : id.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Article other = (Article) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

}
