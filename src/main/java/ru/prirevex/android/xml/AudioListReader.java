/*
 * Loads the app's song catalogue from the bundled asset mediafiles.xml into AudioFile beans.
 * retrieveSongList runs a namespace-aware SAX parse, and the inner DataHandler writes into the
 * outer songs field that the method then returns. The handler starts a bean at each item element
 * and buffers text for the element being read. It converts that text when the element closes. File
 * names are mapped to raw resource ids through rawNameToResId.
 */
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
import ru.prirevex.android.bean.AudioFile;

public class AudioListReader {
    /**
     * Tag names are compared against localName, which works because the factory is
     * namespace-aware.
     */
    private static final String SONG_TAG = "item";
    private static final String SONG_ID = "id";
    private static final String SONG_SORT_ORDER = "sort_order";
    private static final String SONG_IS_KARAOKE = "is_karaoke";
    private static final String FILE_TAG = "file_name";
    private static final String MINUS_TAG = "file_name_minus";
    private static final String TITLE_TAG = "title";
    private static final String DURATION_TAG = "length";
    private static final String LYRICS_TAG = "lyrics";
    private static final String SONG_TYPE = "type";

    /**
     * Category labels in the XML type element, matched exactly after trimming to choose an
     * AudioFile type constant.
     */
    private static final String LULLABY = "Колыбельные";
    private static final String FAIRY_TALES = "Сказки";
    private static final String JOKES = "Потешки";
    private static final String MUSIC = "Музыка";

    /**
     * Name of the asset file, opened relative to the assets directory.
     */
    private String fileName = "mediafiles.xml";
    /**
     * Created in the handler's startDocument and returned by retrieveSongList. The field outlives
     * a call, so a later parse that fails before startDocument returns the list from the earlier
     * parse.
     */
    private ArrayList<AudioFile> songs;

    private Context context;

    public AudioListReader(Context context){
    	this.context = context;
    }

    /**
     * Returns all songs described in the xml file from the assets dir
     * @return ArrayList<AudioFile>, or null if parsing failed before the document started
     */
    public ArrayList<AudioFile> retrieveSongList()
    {

        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            DataHandler dataHandler = new DataHandler();
            xr.setContentHandler(dataHandler);
            
            
            // Text is read from the asset stream. The finally block closes the stream even when
            // parse throws.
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

        // A SAXException thrown mid-document is only logged, so callers can get a partial list
        // holding the songs finished before the error.
        return songs;
    }

    private class DataHandler extends DefaultHandler{

        /**
         * Song being built between an item start tag and its end tag. It is null outside an item.
         */
        private AudioFile song;
        /**
         * Name of the last element opened other than item. It is cleared only when an unhandled
         * element closes.
         */
        private String currentKey;
        /**
         * Buffer for text that is converted only at the end tag. SAX may deliver one element's
         * text in several characters calls. The buffer is reset after each conversion so the next
         * field starts empty.
         */
        private String digitChars = "";

        @Override
        public void startDocument() throws SAXException
        {
            songs = new ArrayList<AudioFile>();
        }

        @Override
        public void endDocument() throws SAXException
        {
        	// Saves a song that was started but never added at an item end tag.
        	if(song != null){
        		songs.add(song);
        		song = null;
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
            // A new item replaces song without touching currentKey.
            if (localName.equals(SONG_TAG))
            {
            	song = new AudioFile();
            }
            else 
            {
                // Save song's key name for later, when we will receive value for this key
                currentKey = localName;
            }
        }


        /** Gets be called on closing tags like:
         * </tag> */
        @Override
        public void endElement(String namespaceURI, String localName, String qName)
        throws SAXException
        {
        	
        	// Only numeric text is accepted. A non-number leaves song.id unchanged and only prints
        	// the stack trace.
        	if (localName.equals(SONG_ID))
            {
        		try{
        			song.id = Integer.valueOf(digitChars.trim());
        		}catch (NumberFormatException e) {
					e.printStackTrace();
				}
                digitChars = "";
            }
            else if (localName.equals(SONG_SORT_ORDER))
            {
                try{
        			song.sortOrder = Integer.valueOf(digitChars.trim());
        		}catch (NumberFormatException e) {
					e.printStackTrace();
				}
                digitChars = "";
            }
            else if (localName.equals(FILE_TAG))
            {

                // Strips the last extension and adds the audio_ prefix to build the raw resource
                // field name. For example, "track01.mp3" becomes "audio_track01". If no field
                // matches, the id is 0.
                song.fileRes = rawNameToResId("audio_" + digitChars.trim().substring(0, digitChars.lastIndexOf("." )) );
                digitChars = "";
            }
            else if (localName.equals(MINUS_TAG))
            {
            	// Empty text means the song has no minus track, so fileMinusRes keeps its default.
            	if(!digitChars.trim().equals("")) 
            		song.fileMinusRes = rawNameToResId("audio_" + digitChars.trim().substring(0, digitChars.lastIndexOf(".")));
                digitChars = "";
            }
            else if (localName.equals(SONG_IS_KARAOKE))
            {
            	try{
            		// The value 1 gives true and any other integer gives false. Non-numeric text
            		// leaves the flag unchanged.
            		song.isKaraoke = (Integer.valueOf(digitChars.trim()) == 1) ? true : false;
        		}catch (NumberFormatException e) {
					e.printStackTrace();
				}
                digitChars = "";
            }
            else if (localName.equals(SONG_TYPE))
            {
            	digitChars = digitChars.trim();
            	// An unknown label leaves song.type unchanged.
            	if(digitChars.equals(LULLABY)){
            		song.type = AudioFile.LULLABIES;
            	}else if(digitChars.equals(FAIRY_TALES)){
            		song.type = AudioFile.FAIRY_TALES;
            	}else if(digitChars.equals(JOKES)){
            		song.type = AudioFile.JOKES;
            	}else if(digitChars.equals(MUSIC)){
            		song.type = AudioFile.MUSIC;
            	}
                digitChars = "";
                
            }
            else if (localName.equals(SONG_TAG))
            {
            	// Adds the finished song. It is nulled so endDocument does not add it a second
            	// time.
            	songs.add(song);
            	song = null;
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
                
                // Each chunk is trimmed before it is appended. This means whitespace-only chunks
                // between tags add nothing to the buffer.
                if (currentKey.equals(SONG_ID))
                {
                	digitChars += chars.trim();
                }
                else if (currentKey.equals(SONG_SORT_ORDER))
                {
                	digitChars += chars.trim();
                }
                else if (currentKey.equals(SONG_TYPE))
                {
                    digitChars += chars.trim();
                }
                else if (currentKey.equals(TITLE_TAG))
                {
                    song.title += chars.trim();
                }
                else if (currentKey.equals(DURATION_TAG))
                {
                    song.duration += chars.trim();
                }
                else if (currentKey.equals(FILE_TAG))
                {
                    digitChars += chars.trim();
                }
                else if (currentKey.equals(MINUS_TAG))
                {
                    digitChars += chars.trim();
                }
                else if (currentKey.equals(LYRICS_TAG))
                {
                    // Lyrics are appended untrimmed, which keeps their line breaks and spacing.
                    song.lyrics += chars;
                }
                else if (currentKey.equals(SONG_IS_KARAOKE))
                {
                	digitChars += chars.trim();
                }
           }
        }

    }
    
    /**
     * Looks up a public static int field of R.raw by name through reflection and returns its value
     * as the resource id. A missing or inaccessible field is logged and gives 0.
     */
    public int rawNameToResId(String name){
    	int resId = 0;
    	
    	try {
			Class res = R.raw.class;
			java.lang.reflect.Field field = res.getField(name);
			resId = field.getInt(null);
		} catch (Exception e) {
			Log.e(this, "Failed to get resource by name: " + name);
		} 
    	
    	return resId;
    }
}
