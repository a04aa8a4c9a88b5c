/*
 * Describes one audio track of a category given by the type constants (lullabies, fairy tales,
 * jokes, music), with a sort position, duration text, the fileRes and fileMinusRes resource ids,
 * and lyrics. Through Favoritable it reports title, color and section to favorites code, and
 * toggling its flag adds it to or removes it from DataManager. Identity is the triple id,
 * sectionId and type, while compareTo orders tracks by sortOrder alone.
 */
package ru.prirevex.android.bean;

import java.io.Serializable;

import ru.prirevex.android.R;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.model.Favoritable;

public class AudioFile implements Serializable, Favoritable, Comparable<AudioFile> {

	private static final long serialVersionUID = 6605755470704838L;

	public static final int LULLABIES = 1;
	public static final int FAIRY_TALES = 2;
	public static final int JOKES = 3;
    public static final int MUSIC = 4;

    public static final int SECTION_TITLE = R.string.activity_lullaby_title;
	public static final int SECTION_COLOR = R.color.menu_cyan;

    public static final String JSON_IDENTIFIER_AUDIO_ID = "id";
    public static final String JSON_IDENTIFIER_AUDIO_SORT_ORDER = "sortOrder";
    public static final String JSON_IDENTIFIER_AUDIO_TYPE = "type";
    public static final String JSON_IDENTIFIER_DURATION = "duration";
    public static final String JSON_IDENTIFIER_FILE_RES = "fileRes";
    public static final String JSON_IDENTIFIER_MINUS_RES = "minusRes";
    public static final String JSON_IDENTIFIER_LYRICS = "lyrics";
    public static final String JSON_IDENTIFIER_IS_KARAOKE = "isKaraokeFlag";

    public static final String SONG_EXTRAS = "song";
    public static final String SONG_POSITION = "songPosition";

	public int id = 0;
	public int sortOrder = 0;
	public int type = 0;
	public String duration = "";
	public String title = "";
    public int sectionId = 0;
	public int fileRes = 0;
	public int fileMinusRes = 0;
	public String lyrics = "";
	public boolean isKaraoke = false;
	public boolean isFavorite = false;
	
	public AudioFile(){}
	/**
	 * No parameter sets sectionId, so it stays 0; the track starts as a favorite, and songFileRes
	 * and songMinusRes are stored in fileRes and fileMinusRes.
	 */
	public AudioFile(int id, int sortOrder, int type, String duration, String title, int songFileRes, int songMinusRes, String lyrics, boolean isKaraoke){
		this.id = id;
		this.sortOrder = sortOrder;
		this.type = type;
		this.duration = duration;
		this.title = title;
		this.fileRes = songFileRes;
		this.fileMinusRes = songMinusRes;
		this.lyrics = lyrics;
		this.isKaraoke = isKaraoke;
		isFavorite = true;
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
		return SECTION_TITLE;
	}
	
	@Override
	public void changeFavoriteState() {
		// The flag is flipped before the branch, so a track that was not a favorite is added to
		// DataManager and one that was is removed.
		isFavorite = !isFavorite;
		if (isFavorite) {
			DataManager.addFavoriteItem(this);
		} else {
			DataManager.removeFavoriteItem(this);
		}

	}

    @Override
    public void setFavoriteState(boolean state) {
        // Changes only the field; DataManager's favorites are left as they are.
        isFavorite = state;
    }

	@Override
	public int getSectionId() {
		return sectionId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds id, sectionId and type in that order. For id 5, sectionId 0 and type 1: 31+5=36,
		// then 36*31=1116, then 1116*31+1=34597.
		result = prime * result + id;
		result = prime * result + sectionId;
		result = prime * result + type;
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
		AudioFile other = (AudioFile) obj;
		if (id != other.id)
			return false;
		if (sectionId != other.sectionId)
			return false;
		if (type != other.type)
			return false;
		return true;
	}
	@Override
	public int compareTo(AudioFile another) {
		// Orders ascending by sortOrder, giving -1, 0 or 1, and a null argument compares as equal.
		// Two tracks with the same sortOrder compare 0 even when equals says they differ.
		return (another == null) ? 0 :
			Integer.valueOf(this.sortOrder).compareTo(another.sortOrder);
	}

}
