/*
 * Loads male or female name lists from property-list assets and caches each list statically.
 * readNames serves a cached list or parses the matching asset with a fresh NameReader as SAX
 * handler, which builds one Name per dict from the string that follows each key.
 */
package ru.prirevex.android.xml;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import ru.prirevex.android.bean.Name;

public class NameReader extends DefaultHandler {

	private int type;
	private List<Name> nameList;
	private Name currentName;
	private String tempVal;
	/**
	 * Empty at first, so a string seen before any key matches no field.
	 */
	private String currentKey = "";
	
	/**
	 * Shared by all callers; they stay null after a failed load, so the next call tries again.
	 */
	private static List<Name> maleNameList;
	private static List<Name> femaleNameList;
	
	public NameReader(int type) {
		nameList = new ArrayList<Name>();
		this.type = type;
	}
	
	public static List<Name> readNames(Context context, int type) {
		List<Name> list = null;
		if ((type == Name.MALE) && (maleNameList != null)) {
			list = maleNameList;
		} else if ((type == Name.FEMALE) && (femaleNameList != null)) {
			list = femaleNameList;
		} else {
			try {
				XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
				NameReader saxHandler = new NameReader(type);
				xr.setContentHandler(saxHandler);
				String fileName;
				// Any type other than MALE reads the female file, but only MALE and FEMALE results
				// are cached.
				if (type == Name.MALE) {
					fileName = "data/names_male.plist";
				} else {
					fileName = "data/names_female.plist";
				}
				InputStream in = context.getAssets().open(fileName);
				try {
					xr.parse(new InputSource(in));
				} finally {
					in.close();
				}
				list = saxHandler.getNames();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			if (type == Name.MALE) {
				maleNameList = list;
			} else if (type == Name.FEMALE) {
				femaleNameList = list;
			}
		}
		return list;
	}
	
	public List<Name> getNames(){
		return nameList;
	} 
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Reset at every element start, so whitespace before this element does not leak into its
		// text.
		tempVal = "";
		// Matches on qName because this factory is not namespace-aware, where localName may be
		// empty.
		if(qName.equals("dict")){
			currentName = new Name();
			currentName.type = type;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		tempVal += (new String(ch, start, length));
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (qName.equals("dict")) {
			nameList.add(currentName);
		} else if (qName.equals("key")) {
			currentKey = tempVal;
			tempVal = "";
		} else if (qName.equals("string")) {
			if (!currentKey.equals("type")) {
				if (currentKey.equals("name")) {
					// A string belongs to the latest key: key name then string X sets name to X
					// untrimmed, while description is trimmed.
					currentName.name = tempVal;
				} else if (currentKey.equals("description")) {
					currentName.description = tempVal.trim();
				}
			}
			tempVal = "";
		}
	}
}
