/*
 * Reads the vaccination schedule from the vaccinations.xml asset with a SAX parser into a list of
 * VaccinationItem objects. retrieveList attaches the inner DataHandler, whose callbacks rebuild
 * the vaccinations field and add one item per item element. Within an item, period sets the item's
 * period, and each desease number and each description text is appended to the item's items list.
 * The period and disease digits are also concatenated into the item's numeric id.
 */
package ru.prirevex.android.xml;

import android.content.Context;
import android.text.TextUtils;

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

import ru.prirevex.android.bean.VaccinationItem;

public class VaccinationsReader {
	
	private ArrayList <VaccinationItem> vaccinations; 
	private Context context;
	private String fileName = "vaccinations.xml";
	
	private static final String ITEM = "item";
	private static final String PERIOD = "period";
	private static final String DESEASE = "desease";
	private static final String DESCRIPTION = "description";
	
	public VaccinationsReader(Context context) {
		this.context = context;
	}
	
	public ArrayList<VaccinationItem> retrieveList(){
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
			Log.e(this, "SAX XML: sax parse error " + pce);

		} catch (SAXException se) {
			Log.e(this, "SAX XML sax error " + se);
		
		} catch (IOException ioe) {
			Log.e(this, "SAX XML sax parse io error " + ioe);
		
		}
		// Returns the previous list, null on the first call, when the asset or parser fails before
		// startDocument runs.
		return vaccinations;
	}
	
	private class DataHandler extends DefaultHandler {
		private VaccinationItem vaccination;
		private String currentKey;
		/**
		 * Shared buffer for period, desease and description text; it is reset when each of those
		 * elements closes.
		 */
		private String digitChars = "";
		// item id is built by concatenating its period and disease numbers
		private String idString = "";
		
		@Override
		public void startDocument() throws SAXException {
			vaccinations = new ArrayList<VaccinationItem>();
		}
		
		@Override
		public void endDocument() throws SAXException {
			if (vaccination!=null) {
				vaccinations.add(vaccination);
				vaccination=null;
			}
		}

		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		 	if (localName.equals(ITEM)) {
		 		vaccination = new VaccinationItem();
		 	}else{
		 		currentKey = localName;
		 	}
		}
		
		@Override
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
 			if (localName.equals(PERIOD)){
				try{
					// The trimmed value is parsed and also appended to the id digits; a bad number
					// is logged and adds nothing to either.
					int periodNumber = Integer.valueOf(digitChars.trim());
					vaccination.period=periodNumber;
					idString+=digitChars.trim();
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
				digitChars="";
			}else if (localName.equals(DESEASE)){
				// A missing or unparsable number leaves 0, which is neither stored in items nor
				// added to the id.
				int deseaseId=0;
				try{
					deseaseId = Integer.valueOf(digitChars.trim()); 
					idString+=digitChars.trim();
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
				
				if(deseaseId>0){
					// items takes Integer disease numbers here and String descriptions below, in
					// document order.
					vaccination.items.add(Integer.valueOf(deseaseId));
				}
				digitChars="";
			}else if (localName.equals(DESCRIPTION)){
				if(!TextUtils.isEmpty(digitChars)){
					// Non-breaking spaces (U+00A0) become ordinary spaces; an empty description
					// adds nothing.
					vaccination.items.add( digitChars.replaceAll("\\u00a0", " ") ) ;
				}
				digitChars="";
			}else if (localName.equals(ITEM)) {
				try{
					// Period 3 followed by diseases 1 and 5 gives "315" and id 315; more digits
					// than an int holds, such as "3151617181", throw and leave id unchanged.
					// idString is reset in either case.
					vaccination.id=Integer.valueOf(idString);
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
				idString="";
				vaccinations.add(vaccination);
				vaccination=null;
			}else{
				currentKey = null;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if(currentKey!=null){
				String chars = new String(ch, start, length);
				// Each chunk is trimmed before it is appended, so text split across callbacks is
				// joined without the whitespace at the split.
				chars = chars.trim();
				if(currentKey.equals(PERIOD)){
					digitChars = digitChars + chars;
					
				}else if(currentKey.equals(DESEASE)){
					digitChars = digitChars + chars;
					
				}else if(currentKey.equals(DESCRIPTION)){
					digitChars = digitChars + chars; 
				}
			};	
		}
	}

}
