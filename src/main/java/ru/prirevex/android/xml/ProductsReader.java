/*
 * Reads the product catalogue from the products.xml asset with a SAX parser, turning each item
 * element into a Product and grouping products into categories. retrieveProductsList empties the
 * caller's category list and keeps it in a static field, so createCategory can add the categories
 * found while parsing; afterwards the caller's list holds them. The inner DataHandler fills the
 * static products list. Numbers, category titles and image names are collected in one shared text
 * buffer and converted when their element closes, while brand, name and description text are
 * appended straight onto the product. Image file names are mapped to drawable ids by reflection.
 */
package ru.prirevex.android.xml;

import android.content.Context;

import com.stanko.tools.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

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
import ru.prirevex.android.bean.Product;

public class ProductsReader {
	
	/**
	 * Static, so the last parsed list is shared by all instances; each document start replaces it.
	 */
	private static ArrayList <Product> products;
	private static ArrayList <Category> productsCategories;
	private Context context;
	private static final String fileName = "products.xml";
	
	private static final String PRODUCT_BRAND = "brand";
	private static final String PRODUCT_CATEGORY_TITLE = "category";
	private static final String PRODUCT_TITLE = "name";
	private static final String PRODUCT_DESCRIPTION = "description";
	private static final String PRODUCT_IMAGE = "image";
	private static final String PRODUCT_SORT_ORDER = "sort_order";
	private static final String PRODUCT_ID = "id";
	
	public ProductsReader(Context context) {
		this.context = context;
	}
	
	public ArrayList <Product> retrieveProductsList(ArrayList <Category> categories){
		
		// The caller's list is cleared before parsing, so category ids are assigned from scratch
		// on each call, starting at 1.
		productsCategories=categories;
		productsCategories.clear();
		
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
		return products;
	}
	
	private class DataHandler extends DefaultHandler {
		private Product product;
		private String currentKey;
		/**
		 * Shared buffer for id, sort_order, category and image text; it is reset when each of
		 * those elements closes.
		 */
		private String digitChars = "";
		
		@Override
		public void startDocument() throws SAXException {
			products = new ArrayList<Product>();
		}
		
		@Override
		public void endDocument() throws SAXException {
			if (product!=null) {
				products.add(product);
				product=null;
			}
		}

		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		 	if (localName.equals("item")) {
		 		product = new Product();
		 	}else{
		 		currentKey = localName;
		 	}
		}
		
		@Override
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
			
			if (localName.equals(PRODUCT_ID)) {
				try{
					// The text is trimmed before parsing; a value that is not a number is logged
					// and leaves the product's id as it was.
					product.id=Integer.valueOf(digitChars.trim());
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
				digitChars="";
				
			}else if (localName.equals(PRODUCT_SORT_ORDER)) {
				try{
					product.sortOrder=Integer.valueOf(digitChars.trim());
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
				digitChars="";
				
			}else if (localName.equals(PRODUCT_CATEGORY_TITLE)) {
				// Resolves the title to an existing or newly created category; the product's
				// category is set only when one comes back.
				Category category = createCategory(digitChars.trim());
				if(category!=null){
					product.category=category;
				}
				digitChars="";
				
			}else if (localName.equals(PRODUCT_DESCRIPTION)) {
				// Description chunks are appended untrimmed, so inner spacing survives and only
				// the ends are trimmed here; currentKey is cleared so text after the element is
				// not added.
				product.description = product.description.trim();
				currentKey = null;
				
			}else if (localName.equals(PRODUCT_IMAGE)) {
				// Everything from the last dot on is dropped, so "cream.png" looks up
				// R.drawable.cream; an unknown name gives resource id 0.
				product.imageResource = imageNameToResId(digitChars.substring(0,digitChars.lastIndexOf(".")));
				digitChars="";
				
			}else if (localName.equals("item")) {
				products.add(product);
				product=null;
			}else{
				currentKey = null;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if(currentKey!=null){
				String chars = new String(ch, start, length);
				
				if(currentKey.equals(PRODUCT_ID)){	
					chars = chars.trim();
					digitChars = digitChars + chars; 
					
				}else if(currentKey.equals(PRODUCT_SORT_ORDER)){	
					chars = chars.trim();
					digitChars = digitChars + chars; 
					
				}else if(currentKey.equals(PRODUCT_BRAND)){
					chars = chars.trim();
					product.brand = product.brand + chars; 
					
				}else if(currentKey.equals(PRODUCT_CATEGORY_TITLE)){
					chars = chars.trim();
					digitChars = digitChars + chars;
					
				}else if(currentKey.equals(PRODUCT_TITLE)){
					chars = chars.trim();
					product.title = product.title + chars; 
					
				}else if(currentKey.equals(PRODUCT_DESCRIPTION)){
					product.description = product.description + chars; 
					
				}else if(currentKey.equals(PRODUCT_IMAGE)){
					chars = chars.trim();
					digitChars = digitChars + chars; 
				}
			};	
		}
	}
	
	/**
	 * Looks up the public static int field of R.drawable with the given name by reflection; any
	 * failure is logged with the name and gives 0.
	 */
	public int imageNameToResId(String name) {
		int id = 0;
		try {
			id = R.drawable.class.getField(name).getInt(null);
		} catch (Exception e) {
			Log.e(this, "Failed to get resource by name: "+name);
		}
		return id;
	}
	
	/**
	 * Needs productsCategories to have been set by retrieveProductsList. Titles match ignoring
	 * case, so "Cream" and "cream" share one category.
	 */
	public static Category createCategory(String title){
		
		int categoriesNumber = productsCategories.size();
		Category newCat;
		if (categoriesNumber>0) {
			Iterator<Category> iterator = productsCategories.iterator();
			while (iterator.hasNext()) {
				Category category = iterator.next();
				if(category.title.equalsIgnoreCase(title)){
					return category;
				}
			}
			//no such category exists - create new
			ArrayList <Category> sortedByIdCategories = new ArrayList<Category>(productsCategories);
			// The new id is one more than the id of the last category after sorting a copy by
			// Category's own ordering; if that ordering is by ascending id, ids 1, 2 and 5 give 6.
			// The shared list keeps its insertion order.
			Collections.sort(sortedByIdCategories);
			int newId = sortedByIdCategories.get(categoriesNumber-1).id+1;
			newCat = new Category(newId, title);
			productsCategories.add(newCat);
			return newCat;
			
		}else{
			// With no categories yet, the first one always gets id 1.
			newCat = new Category(1, title);
			productsCategories.add(newCat);
			return newCat;
		}
	}

}
