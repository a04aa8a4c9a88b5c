/*
 * Loads the pregnancy calendar from the bundled asset calendar_pregnancy.xml into a list of
 * CalendarEvent objects with a SAX parser. retrieveEventsList builds the parser, attaches the
 * inner DataHandler and parses the asset. The handler's callbacks fill the outer events field,
 * which is then returned. Each item element yields one automatic, uncompleted event: its week text
 * becomes the period, and its info text becomes the content and feeds the id. A static helper maps
 * a raw-resource name to its id by reflection.
 */
package ru.prirevex.android.xml;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import ru.prirevex.android.R;
import ru.prirevex.android.bean.CalendarEvent;

public class PregnancyCalendarEventReader implements CalendarReader {
	/**
	 * Written only by the handler, which replaces it with a new list at each document start, so
	 * each successful parse returns a fresh list.
	 */
	private ArrayList <CalendarEvent> events; 
	private Context context;
	private String fileName = "calendar_pregnancy.xml";
	
	public PregnancyCalendarEventReader(Context context) {
		this.context = context;
	}
	
	@Override
	public ArrayList <CalendarEvent> retrieveEventsList(){
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			DataHandler dataHandler = new DataHandler();
			xr.setContentHandler(dataHandler);

			BufferedInputStream buf = new BufferedInputStream(context.getAssets().open(fileName));
			InputSource inps = new InputSource(buf);

			xr.parse(inps);
			buf.close();
			
		} catch (ParserConfigurationException pce) {
			Log.e("SAX XML", "sax parse error", pce);

		} catch (SAXException se) {
			Log.e("SAX XML", "sax error", se);
		
		} catch (IOException ioe) {
			Log.e("SAX XML", "sax parse io error", ioe);
		
		}
		// If opening the asset or building the parser fails before startDocument runs, this
		// returns whatever events held before, which is null on the first call; a SAX error
		// part-way through returns the events collected so far.
		return events;
	}
	
	private class DataHandler extends DefaultHandler {
		private CalendarEvent event;
		/**
		 * Name of the most recently opened non-item element; characters uses it to route text, and
		 * endElement clears it for every element except week and item.
		 */
		private String currentKey;
		private String readedChars="";
		
		@Override
		public void startDocument() throws SAXException {
			events = new ArrayList<CalendarEvent>();
		}
		
		@Override
		public void endDocument() throws SAXException {
			if (event!=null) {
				events.add(event);
				event=null;
			}
		}

		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		 	if (localName.equals("item")) {
		 		event = new CalendarEvent();
		 		event.isAutoEvent = true;
		 		event.isCompleted = false;
		 		// Period starts at 0, so it stays 0 when week is missing or not a number.
		 		event.period=0;
		 	}else{
		 		currentKey = localName;
		 	}
		}
		
		@Override
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
			
			if (localName.equals("week")){
				try{
					// Text is collected in readedChars across characters calls; "12" gives period
					// 12, and a bad value is logged and keeps 0.
					event.period=Integer.valueOf(readedChars);
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
				readedChars="";
			}else if (localName.equals("item")) {
				events.add(event);
				event=null;
			}else{
				currentKey = null;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if(currentKey!=null){
				String chars = new String(ch, start, length);
				chars = chars.trim();
				if(currentKey.equals("week")){
					readedChars = readedChars + chars;
				}else if(currentKey.equals("info")){
					// The id relies on week having closed before info: week 12 gives the id
					// calendar_pregnancy.xml*12.
					event.id=fileName+"*"+event.period;
					event.content = event.content + chars; 
				}
			};	
		}
	}
	
	/**
	 * Reads the public static int field of R.raw with the given name by reflection; any failure,
	 * such as no field of that name, is logged and gives 0.
	 */
	public static int rawNameToResId(String name) {
  	int id = 0;
  	try {
  		id = R.raw.class.getField(name).getInt(null);
  		
  	} catch (Exception e) {
  		Log.e("MyTag", "Failure to get drawable id.", e);
  	}
  	return id;
	}
}
