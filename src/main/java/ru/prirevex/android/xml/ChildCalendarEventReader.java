package ru.prirevex.android.xml;

import android.content.Context;

import com.stanko.tools.Log;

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

/**
 * Reads the child calendar asset. Each item becomes one automatic event that is not yet completed.
 */
public class ChildCalendarEventReader implements CalendarReader {

    private String fileName = "calendar_child.xml";
    private ArrayList<CalendarEvent> events;

    private Context context;

    public ChildCalendarEventReader(Context context){
    	this.context = context;
    }


    /**
     * Returns all events described in the xml file from the assets dir
     * @return ArrayList<CalendarEvent>, or null if parsing failed before the document started
     */
    @Override
    public ArrayList<CalendarEvent> retrieveEventsList()
    {

        // Errors are only logged. A failure after the document has started returns the events read
        // so far. A failure before that returns an earlier list, or null on the first call.
        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            DataHandler dataHandler = new DataHandler();
            xr.setContentHandler(dataHandler);
            
            
            BufferedInputStream buf = new BufferedInputStream( context.getAssets().open(fileName) );
            try
            {
                xr.parse(new InputSource(buf));
            }
            finally
            {
                buf.close();
            }
            
            
        }

        catch (ParserConfigurationException pce)
        {
            Log.e(this,"SAX XML: sax parse error " + pce);
        }

        catch (SAXException se)
        {
            Log.e(this,"SAX XML sax error " + se);
        }

        catch (IOException ioe)
        {
            Log.e(this,"SAX XML sax parse io error " + ioe);
        }

        return events;
    }
    
    /**
     * Looks the name up in R.raw, not in drawables, and returns 0 when there is no such field.
     */
    public static int rawNameToResId(String name){
    	int resId = 0;
		
		try {
			Class res = R.raw.class;
			java.lang.reflect.Field field = res.getField(name);
			resId = field.getInt(null);
		}
		catch (Exception e) {
		    Log.e("MyTag", "Failure to get drawable id.", e);
		} 
		
		return resId;
    	
    }
    

    private class DataHandler extends DefaultHandler{

        private CalendarEvent event;
        private String currentKey;
        private String readedChars = "";

        @Override
        public void startDocument() throws SAXException
        {
            events = new ArrayList<CalendarEvent>();
        }

        @Override
        public void endDocument() throws SAXException
        {
        	if(event != null){
        		events.add(event);
        		event = null;
        	}

        }

        /** Gets be called on opening tags like:
         * <tag>
         * Can provide attribute(s), when xml was like:
         * <tag attribute="attributeValue">*/
        @Override
        public void startElement(String namespaceURI, String localName,
                                 String qName, Attributes atts) throws SAXException
        {
            if (localName.equals("item"))
            {
            	event = new CalendarEvent();
            	event.isAutoEvent = true;
            	event.isCompleted = false;
            }
            else 
            {
                // Save the key name for later, when we will receive value for this key
                currentKey = localName;
            }
        }


        /** Gets be called on closing tags like:
         * </tag> */
        @Override
        public void endElement(String namespaceURI, String localName, String qName)
        throws SAXException
        {
        	
        	// A week number is stored as the period directly.
        	if (localName.equals("week"))
            {
        		try {
					event.period = Integer.valueOf(readedChars);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
        		readedChars = "";
            }
        	else if (localName.equals("month"))
            {
        		// Defaults to 1, so a month that cannot be parsed gives period 10. For example,
        		// month 3 gives period 12.
        		int n = 1;
        		try {
					n = Integer.valueOf(readedChars);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
        		// months follow the weekly periods
        		event.period = n+9;
        		readedChars = "";
            }
        	else if (localName.equals("year"))
            {
        		// The text of the year element is ignored, and any year element sets period 21.
        		event.period = 21;
        		readedChars = "";
            }
            else if (localName.equals("item"))
            {
            	events.add(event);
            	event = null;
            }
            else
            {
                // Received key name was not in the usual list that we can handle, so just
                // ignore this key, don't care about its attributes and stuff
                currentKey = null;
            }
        }

		@Override
        public void characters(char[] ch, int start, int length)
        {

            // Only do when we are just inside some key that we remembered. Otherwise this
            // would be stray characters between keys or something like that, which we don't
            // care about
            if(currentKey != null)
            {
                // Get characters
                String chars = new String(ch, start, length);
                // Trimming keeps whitespace out of readedChars. That whitespace follows a closed
                // week, month or year tag, whose key is still current.
                chars = chars.trim();
                
                if (currentKey.equals("week"))
                {
                	readedChars += chars;
                }
                else if (currentKey.equals("month"))
                {
                    readedChars += chars;
                }
                else if (currentKey.equals("year"))
                {
                    readedChars += chars;
                }
                else if (currentKey.equals("info"))
                {
                    // The id uses the period read so far, so the period tag must come before info
                    // in each item. For example, month 3 gives the id "calendar_child.xml*12".
                    event.id = fileName+"*"+event.period;
                    // Chunks are trimmed before they are joined, so whitespace at chunk boundaries
                    // is dropped from the content.
                    event.content = event.content+chars; 
                }
           }
        }

    }
    
   
}
