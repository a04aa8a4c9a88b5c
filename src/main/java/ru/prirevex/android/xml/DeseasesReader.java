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

import ru.prirevex.android.bean.Desease;

/**
 * Reads the deseases asset. Each item becomes one Desease with an id, name, description and url.
 */
public class DeseasesReader {
	private static final String ITEM = "item";
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String DESCRIPTION = "description";
	private static final String URL = "url";


	private String fileName = "deseases.xml";
	private ArrayList<Desease> deseases;

	private Context context;

	public DeseasesReader(Context context){
    	this.context = context;
    }

    /**
     * Returns all deseases described in the xml file from the assets dir
     * @return ArrayList<Desease>, or null if parsing failed before the document started
     */
    public ArrayList<Desease> retrieveList() {
    	// With no file name, an empty list is returned instead of null.
    	if(fileName == null){
    		return new ArrayList<Desease>();
    	}
        // Errors are only logged. A failure after the document has started returns the entries
        // read so far. A failure before that returns an earlier list, or null on the first call.
        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            DataHandler dataHandler = new DataHandler();
            xr.setContentHandler(dataHandler);


            BufferedInputStream buf = new BufferedInputStream( context.getAssets().open(fileName) );
            xr.parse(new InputSource(buf));
            buf.close();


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

        return deseases;
    }

    private class DataHandler extends DefaultHandler{

        private Desease desease;
        private String currentKey;
        private String digitChars = "";

        @Override
        public void startDocument() throws SAXException
        {
            deseases = new ArrayList<Desease>();
        }

        @Override
        public void endDocument() throws SAXException
        {
        	// Adds an entry whose item element was never closed, so it is not lost at the end of
        	// the document.
        	if(desease != null){
        		deseases.add(desease);
        		desease = null;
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
            if (localName.equals(ITEM))
            {
            	// A new item replaces an unclosed entry without adding it to the list.
            	desease = new Desease();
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
        	if (localName.equals(ID))
        	{
        	    try{
        	        // A non-numeric id is printed and the entry keeps its default id.
        	        desease.id =  Integer.valueOf(digitChars.trim());
        	    }catch (NumberFormatException e) {
					e.printStackTrace();
				}
                digitChars = "";
            }
        	else if (localName.equals(ITEM))
        	{
        		deseases.add(desease);
        		desease = null;
        	}
        	else if (localName.equals(NAME))
        	{
        		// Name and description chunks are appended untrimmed, so each whole text is
        		// trimmed once here.
        		desease.name = desease.name.trim();
        		currentKey = null;
        	}
        	else if (localName.equals(DESCRIPTION))
        	{
        		desease.description = desease.description.trim();
        		currentKey = null;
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

                if (currentKey.equals(ID))
                {
                	// Trimming keeps the whitespace after a closed id tag, whose key is still
                	// current, out of digitChars.
                	digitChars += chars.trim();
                }
                else if (currentKey.equals(NAME))
                {
                    // Name, description and url are appended chunk by chunk as they arrive. Only
                    // the id waits for its closing tag to be converted.
                    desease.name += chars;
                }
                else if (currentKey.equals(DESCRIPTION))
                {
                    desease.description += chars;
                }
                else if (currentKey.equals(URL))
                {
                    desease.url += chars.trim();
                }
           }
        }

   }
}
