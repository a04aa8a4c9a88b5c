/*
 * Parses the places.xml asset into Place objects and builds the categories they belong to.
 * retrievePlacesList points the static placesCategories at the caller's list, clears it, and runs
 * a SAX parse with the inner DataHandler. Each format element goes through createPlaceCategory,
 * which finds or adds a category in that list. Numeric fields pass through a shared digitChars
 * buffer and text fields go straight onto the current Place.
 */
package ru.prirevex.android.xml;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import ru.prirevex.android.R;
import ru.prirevex.android.bean.Category;
import ru.prirevex.android.bean.Place;

public class PlacesReader {

	private Context context;

	private ArrayList<Place> places;

	private static final String PLACE_ID = "id";
	private static final String PLACE_TITLE = "description";
	private static final String PLACE_TYPE = "format";
	private static final String PLACE_ADDRESS = "address";
	private static final String PLACE_PHONE = "phone";
	private static final String PLACE_LATITUDE = "latitude";
	private static final String PLACE_LONGITUDE = "longitude";
	private static final String PLACE_REGION = "region";
	private static final String PLACE_CITY = "city";
	private static final String PLACE_CONTACT_PERSON = "contact_person";
	private static final String PLACE_SORT_ORDER = "sort_order";

	/**
	 * Points at the caller's list from the last retrievePlacesList call, so categories are added
	 * into that list itself; createPlaceCategory needs it set first.
	 */
	private static ArrayList<Category> placesCategories;

	private static final String fileName = "places.xml";

	public PlacesReader(Context context) {
		this.context = context;
	}

	public ArrayList<Place> retrievePlacesList(
			ArrayList<Category> currentCategories) {
		// The caller's list is emptied here and refilled during parsing, so on return it holds the
		// categories named by the parsed places.
		placesCategories = currentCategories;
		placesCategories.clear();
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			DataHandler dataHandler = new DataHandler();
			xr.setContentHandler(dataHandler);
			BufferedInputStream buf = new BufferedInputStream(context
					.getAssets().open(fileName));
			xr.parse(new InputSource(buf));
			buf.close();
		} catch (ParserConfigurationException pce) {
			Log.e("SAX XML", "sax parse error", pce);
		} catch (SAXException se) {
			Log.e("SAX XML", "sax error", se);
		} catch (IOException ioe) {
			Log.e("SAX XML", "sax parse io error", ioe);
		}

		// Null on a fresh instance if the parse fails before the document starts; a failure
		// part-way returns the places completed so far.
		return places;
	}

	/**
	 * Looks up the named field of R.raw by reflection; any failure, such as an unknown name, is
	 * logged and gives 0.
	 */
	public static int rawNameToResId(String name) {
		try {
			Field field = R.raw.class.getField(name);
			return field.getInt(null);
		} catch (Exception e) {
			Log.e("MyTag", "Failure to get drawable id.", e);
		}
		return 0;
	}

	public static Category createPlaceCategory(String title) {
		int categoriesNumber = placesCategories.size();
		// Titles match ignoring case, so Cafe and CAFE share one category.
		if (categoriesNumber > 0) {
			for (Category category : placesCategories) {
				if (category.title.equalsIgnoreCase(title))
					return category;
			}
		} else {
			Category category = new Category(1, title);
			placesCategories.add(category);
			return category;
		}

		// new id is one above the highest existing id
		ArrayList<Category> sortedByIdCategories = new ArrayList<Category>(
				placesCategories);
		Collections.sort(sortedByIdCategories);

		// The copy is sorted by Category's own ordering and the new id is the last element's id
		// plus one; with ids 1, 2 and 5 sorted ascending, the new id is 6. Sorting a copy leaves
		// the shared list in insertion order.
		int newId = sortedByIdCategories.get(categoriesNumber - 1).id + 1;
		Category category = new Category(newId, title);
		placesCategories.add(category);
		return category;
	}

	private class DataHandler extends DefaultHandler {
		private Place place;
		private String currentKey;
		/**
		 * One buffer serves id, sort order, format, latitude and longitude; each of their end tags
		 * reads it and resets it to empty.
		 */
		private String digitChars = "";

		@Override
		public void startDocument() throws SAXException {
			places = new ArrayList<Place>();
		}

		@Override
		public void endDocument() throws SAXException {
			if (place != null) {
				places.add(place);
				place = null;
			}
		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			if (localName.equals("item")) {
				place = new Place();
			} else {
				currentKey = localName;
			}
		}

		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			if (localName.equals("item")) {
				places.add(place);
				place = null;
			} else if (localName.equals(PLACE_TYPE)) {
				// currentKey is not cleared after these numeric tags, but later whitespace trims
				// to nothing, so the buffer stays empty for the next field.
				Category category = createPlaceCategory(digitChars.trim());
				if (category != null)
					place.category = category;
				digitChars = "";
			} else if (localName.equals(PLACE_ID)) {
				try {
					// A value that does not parse is logged and leaves the field unchanged.
					place.id = Integer.valueOf(digitChars.trim());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				digitChars = "";
			} else if (localName.equals(PLACE_SORT_ORDER)) {
				try {
					place.sortOrder = Integer.valueOf(digitChars.trim());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				digitChars = "";
			} else if (localName.equals(PLACE_LONGITUDE)) {
				try {
					place.location.setLongitude(Double.valueOf(
							digitChars.trim()));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				digitChars = "";
			} else if (localName.equals(PLACE_LATITUDE)) {
				try {
					place.location.setLatitude(Double.valueOf(digitChars.trim()));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				digitChars = "";
			} else if (localName.equals(PLACE_TITLE)) {
				// Title and address chunks are appended untrimmed, so each whole text is trimmed
				// once here.
				place.title = place.title.trim();
				currentKey = null;
			} else if (localName.equals(PLACE_ADDRESS)) {
				place.address = place.address.trim();
				currentKey = null;
			} else {
				currentKey = null;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if (currentKey != null) {
				String chars = new String(ch, start, length);
				chars = chars.trim();
				if (currentKey.equals(PLACE_ID)) {
					digitChars += chars;
				} else if (currentKey.equals(PLACE_SORT_ORDER)) {
					digitChars += chars;
				} else if (currentKey.equals(PLACE_REGION)) {
					place.region += chars;
				} else if (currentKey.equals(PLACE_CITY)) {
					place.city += chars;
				} else if (currentKey.equals(PLACE_TYPE)) {
					digitChars += chars;
				} else if (currentKey.equals(PLACE_ADDRESS)) {
					// Address and title take the untrimmed chunk so spaces at chunk boundaries
					// survive; the other fields append trimmed chunks.
					place.address += new String(ch, start, length);
				} else if (currentKey.equals(PLACE_LONGITUDE)) {
					digitChars += chars;
				} else if (currentKey.equals(PLACE_LATITUDE)) {
					digitChars += chars;
				} else if (currentKey.equals(PLACE_PHONE)) {
					place.phone += chars;
				} else if (currentKey.equals(PLACE_CONTACT_PERSON)) {
					place.contactPerson += chars;
				} else if (currentKey.equals(PLACE_TITLE)) {
					place.title += new String(ch, start, length);
				}
			}
		}
	}
}
