/*
 * Parses a caller-named notification asset into WikiNotification objects, each with a text, an app
 * part and a period turned into a 10:00 firing time. retrieveNotificationsList runs a
 * namespace-aware SAX parse with the inner DataHandler and returns the static list that handler
 * fills. Text is collected in characters under the current element's key and finished in
 * endElement.
 */
package ru.prirevex.android.xml;

import android.content.Context;

import com.stanko.tools.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import ru.prirevex.android.bean.WikiNotification;
import ru.prirevex.android.model.DataManager;

public class NotificationReader {

	/**
	 * Static and replaced at every parse start, so all readers share the latest parse's result,
	 * and a parse failing before it starts returns the previous list.
	 */
	private static ArrayList<WikiNotification> allNotifications;
	private Context context;
	private String fileName;
	
	private static final String PERIOD = "period";
	private static final String NOTIFICATION = "notification";
	private static final String TEXT = "text";
	private static final String APP_PART = "app_part";
	
	public NotificationReader(Context context, String fileName) {
		this.context = context;
		this.fileName = fileName;
	}
	
	public ArrayList<WikiNotification> retrieveNotificationsList() {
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
			Log.e(this, "SAX XML: sax parse error " + pce);
		} catch (SAXException se) {
			Log.e(this, "SAX XML sax error " + se);
		} catch (IOException ioe) {
			Log.e(this, "SAX XML sax parse io error " + ioe);
		}

		return allNotifications;
	}
	
	private class DataHandler extends DefaultHandler {
		private String currentKey;
		private WikiNotification notification;
		/**
		 * Holds the period's text until its end tag, where it is cleared whether or not it parses.
		 */
		private String digitChars = "";
		
		@Override
		public void startDocument() throws SAXException {
			allNotifications = new ArrayList<WikiNotification>();
		}

		@Override
		public void endDocument() throws SAXException {
			if (notification != null) {
				allNotifications.add(notification);
				notification = null;
			}
		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			if (localName.equals(NotificationReader.NOTIFICATION)) {
				notification = new WikiNotification();
			} else {
				currentKey = localName;
			}
		}

		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			// currentKey stays period after this tag, but later whitespace trims to nothing, so
			// digitChars stays empty until the next period.
			if (localName.equals(PERIOD)) {
				try {
					int period = Integer.valueOf(digitChars);
					notification.period = period;
					// Keeps the start date for the period but moves it to 10:00; seconds and
					// milliseconds from the returned value are left as they are.
					long date = DataManager.getStartDateForPeriod(period);
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(date);
					cal.set(Calendar.HOUR_OF_DAY, 10);
					cal.set(Calendar.MINUTE, 0);
					notification.date = cal.getTimeInMillis();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				digitChars = "";
			} else if (localName.equals(NotificationReader.NOTIFICATION)) {
				allNotifications.add(notification);
				notification = null;
			} else if (localName.equals(TEXT)) {
				// Text chunks are appended untrimmed, so the whole text is trimmed once here.
				notification.text = notification.text.trim();
				currentKey = null;
			}
			else
				currentKey = null;
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if (currentKey != null) {
				String chars = new String(ch, start, length);
				chars = chars.trim();
				if (currentKey.equals(PERIOD)) {
					digitChars += chars;
				} else if (currentKey.equals(TEXT)) {
					// Text takes the untrimmed chunk so spaces at chunk boundaries survive; period
					// and app part take trimmed chunks.
					notification.text += new String(ch, start, length);
				} else if (currentKey.equals(APP_PART)) {
					notification.appPart += chars;
				}
			}
		}

	}

}
