/*
 * Reads the current month's horoscope asset into a list of HoroscopeMonth objects, each holding
 * HoroscopeItem entries for the signs. retrieveHoroscopeList picks the asset by the two-digit
 * current month and runs a namespace-aware SAX parse with the inner DataHandler. The handler fills
 * the outer horoscope field and tracks the month and sign being built, plus the element whose text
 * is being read. Text is gathered in characters and finished in endElement, where each sign's date
 * range also yields its zodiac sign.
 */
package ru.prirevex.android.xml;

import android.content.Context;

import com.stanko.tools.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import ru.prirevex.android.bean.HoroscopeItem;
import ru.prirevex.android.bean.HoroscopeMonth;
import ru.prirevex.android.model.DataManager;

public class HoroscopeReader {

	private Context context;
	
	/**
	 * Replaced by a new list at the start of every parse; stays null if no parse on this instance
	 * reaches the document start.
	 */
	private ArrayList<HoroscopeMonth> horoscope;

	public HoroscopeReader(Context context) {
		this.context = context;
	}

	public ArrayList<HoroscopeMonth> retrieveHoroscopeList() {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			DataHandler dataHandler = new DataHandler();
			xr.setContentHandler(dataHandler);
			BufferedInputStream buf = new BufferedInputStream(context
					.getAssets().open(getFileName()));
			// Parse errors are logged and swallowed, so a failure part-way returns the months
			// completed before it.
			xr.parse(new InputSource(buf));
			buf.close();
		} catch (ParserConfigurationException pce) {
			Log.e(this, "SAX XML: sax parse error " + pce);
		} catch (SAXException se) {
			Log.e(this, "SAX XML sax error " + se);
		} catch (IOException ioe) {
			Log.e(this, "SAX XML sax parse io error " + ioe);
		}

		return horoscope;
	}
	
	/**
	 * In March the month formats as "03", giving horoscope_month_03.xml.
	 */
	private String getFileName() {
		String formattedString = "horoscope_month_%s.xml";
		SimpleDateFormat formatter = new SimpleDateFormat("MM", Locale.US);
		return String.format(formattedString, formatter.format(new Date()));
	}
	
	private class DataHandler extends DefaultHandler {
		private HoroscopeMonth horoscopeMonth;
		private HoroscopeItem horoscopeItem;
		private String currentKey;
		/**
		 * Set false at month and true at sign, and not reset when a sign closes, so a name element
		 * counts as the month name only before that month's first sign.
		 */
		private boolean isChildElement;
		/**
		 * The pattern has no year, so parsed dates fall in 1970 and only month and day matter.
		 */
		private SimpleDateFormat formatter  = new SimpleDateFormat("MM.dd", Locale.US);
		
		@Override
		public void startDocument() throws SAXException {
			horoscope = new ArrayList<HoroscopeMonth>();
		}

		@Override
		public void endDocument() throws SAXException {
			if ((horoscopeMonth != null) && (horoscopeItem != null)) {
				horoscopeMonth.signes.add(horoscopeItem);
				horoscope.add(horoscopeMonth);
				horoscopeMonth = null;
				horoscopeItem = null;
			}
		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			if (localName.equals("month")) {
				isChildElement = false;
				horoscopeMonth = new HoroscopeMonth();
			}
			else if (localName.equals("sign")) {
				isChildElement = true;
				horoscopeItem = new HoroscopeItem();
			}
			else {
				// Any other element becomes the key characters() appends text for; closing text
				// elements clear it so whitespace between elements is not added.
				currentKey = localName;
			}
		}

		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			// Elements outside a month are ignored.
			if (horoscopeMonth != null) {
				if (localName.equals("date_to")) {
					if (horoscopeItem != null) {
						// Needs the date_from text to be complete before date_to closes; otherwise
						// parsing fails and zodiacSign stays unset.
						try {
							long dateFrom = formatter.parse(
									horoscopeItem.dateFrom).getTime();
							long dateTo = formatter.parse(horoscopeItem.dateTo)
									.getTime();
							// range wraps over the new year
							if (dateTo < dateFrom) {
								// Adding 365 days carries the end into the next year: for 12.22 to
								// 01.20 the end becomes 20 January 1971, and the midpoint is 5
								// January at noon.
								dateTo += 365 * 24 * 60 * 60 * 1000L;
							}
							// The lookup gets the range's midpoint rather than a boundary day.
							horoscopeItem.zodiacSign = DataManager.getZodiacSign((dateFrom + dateTo) / 2);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					currentKey = null;
				} else if (localName.equals("sign")) {
					if (horoscopeItem != null) {
						horoscopeMonth.signes.add(horoscopeItem);
					}
					horoscopeItem = null;
				} else if (localName.equals("month")) {
					horoscope.add(horoscopeMonth);
					horoscopeMonth = null;
				} else if (localName.equals("name") && !isChildElement) {
					// Text chunks are appended untrimmed, so each text value is trimmed once here.
					horoscopeMonth.monthName = horoscopeMonth.monthName.trim();
					currentKey = null;
				} else if (localName.equals("info")) {
					horoscopeMonth.info = horoscopeMonth.info.trim();
					currentKey = null;
				} else if (localName.equals("name") && isChildElement) {
					horoscopeItem.signName = horoscopeItem.signName.trim();
					currentKey = null;
				} else if (localName.equals("child")) {
					horoscopeItem.childHoroscope = horoscopeItem.childHoroscope.trim();
					currentKey = null;
				} else if (localName.equals("mother")) {
					horoscopeItem.parentHoroscope = horoscopeItem.parentHoroscope.trim();
					currentKey = null;
				} else
					currentKey = null;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if (currentKey != null) {
				String chars = new String(ch, start, length);
				// SAX may split one text node into several calls, so values are appended rather
				// than assigned. Only the dates are trimmed per chunk.
				if (currentKey.equals("name") && !isChildElement) {
					horoscopeMonth.monthName += chars;
				}
				else if (currentKey.equals("info")) {
					horoscopeMonth.info +=chars;
				}
				else if (currentKey.equals("name") && isChildElement) {
					horoscopeItem.signName += chars;
				}
				else if (currentKey.equals("date_from")) {
					horoscopeItem.dateFrom += chars.trim();
				}
				else if (currentKey.equals("date_to")) {
					horoscopeItem.dateTo += chars.trim();
				}
				else if (currentKey.equals("child")) {
					horoscopeItem.childHoroscope += chars;
				}
				else if (currentKey.equals("mother")) {
					horoscopeItem.parentHoroscope += chars;
				}
			}
		}

	}

}
