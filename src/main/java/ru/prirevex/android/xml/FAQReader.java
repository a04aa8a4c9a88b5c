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

import ru.prirevex.android.bean.FAQuestion;

/**
 * Reads faq.xml. Each item becomes one FAQuestion, with the question text stored in title and the
 * answer in answer.
 */
public class FAQReader {

    private String fileName = "faq.xml";
    /**
     * This field is static, so all FAQReader instances share the list, and each parse replaces it
     * with a new one. If parsing fails before the document starts, the list from an earlier parse
     * by any instance is returned, or null if there was none.
     */
    private static ArrayList<FAQuestion> questions;

    private Context context;

    public FAQReader(Context context){
    	this.context = context;
    }

    /**
     * Returns all questions described in the xml file from the assets dir
     * @return ArrayList<FAQuestion>, or null if parsing failed before the document started
     */
    public ArrayList<FAQuestion> retrieveQuestionList()
    {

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

        return questions;
    }

    private class DataHandler extends DefaultHandler{

        private FAQuestion faq;
        private String currentKey;
        private String digitChars = "";

        @Override
        public void startDocument() throws SAXException
        {
            questions = new ArrayList<FAQuestion>();
        }

        @Override
        public void endDocument() throws SAXException
        {
        	// Adds a question whose item element was never closed, so it is not lost at the end of
        	// the document.
        	if(faq != null){
        	    questions.add(faq);
        	    faq = null;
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
                faq = new FAQuestion();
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
        public void endElement(String namespaceURI, String localName,
                               String qName)
        throws SAXException
        {

    			if (localName.equals("id"))
    			{
    				try {
    				      // There is no trim here because the chunks were already trimmed in
    				      // characters, so "12" parses. A non-numeric id is printed and the
    				      // default is kept.
    				      faq.id = Integer.valueOf(digitChars);
    				} catch (NumberFormatException e) {
    					e.printStackTrace();
    				}
            		digitChars = "";
    			}
    			else if (localName.equals("item"))
    			{
    			    questions.add(faq);
    			    faq = null;

    			}
    			else if (localName.equals("question"))
    			{
    			    // Question and answer chunks are appended untrimmed, so each whole text is
    			    // trimmed once here.
    			    faq.title = faq.title.trim();
    			    currentKey = null;
    			}
    			else if (localName.equals("answer"))
    			{
    			    faq.answer = faq.answer.trim();
    			    currentKey = null;
    			}
    			else {
                // Received key name was not in the usual list that we can handle,
                // so just ignore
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

                if (currentKey.equals("id"))
                {
                	// Trimming keeps the whitespace after a closed id tag, whose key is still
                	// current, out of digitChars.
                	digitChars += chars.trim();
                }
                else if (currentKey.equals("question"))
                {
                    faq.title += chars;
                }
                else if (currentKey.equals("answer"))
                {
                    faq.answer += chars;
               }
           }
        }

   }


}
