/*
 * Reads an XML asset of article content into a list of Article objects using a SAX parser.
 * retrieveInfoList opens the asset and feeds it to the inner DataHandler, which writes into the
 * reader's infoList field that retrieveInfoList then returns. Each "type" element names the kind
 * of the "value" element that follows it, and that kind is kept in the handler between the two
 * elements. A "header" type starts a new Article, and the items that follow are appended to it
 * until the next header or the end of the document.
 */
package ru.prirevex.android.xml;

import android.content.Context;

import com.stanko.tools.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import ru.prirevex.android.R;
import ru.prirevex.android.bean.Article;
import ru.prirevex.android.bean.ArticleItem;

public class ArticlesReader {

	/**
	 * Type of element "value" parameter.
	 */
	private static final String TYPE = "type";
	/**
	 * Element holding the item value.
	 */
	private static final String VALUE = "value";
	/**
	 * Article title.
	 */
	private static final String HEADER = "header";
	/**
	 * Text paragraph.
	 */
	private static final String TEXT = "text";
	/**
	 * Text paragraph with link type.
	 */
	private static final String DETAILS = "details";
	/**
	 * Article image.
	 */
	private static final String IMAGE = "image";

	/**
	 * Prefix for image depending is-pregnant.
	 */
	private String imagePrefix;

	/**
	 * Asset file name of xml
	 */
	private String fileName;
	/**
	 * List of parsed article ex. headers, contents.
	 */
	private ArrayList<Article> infoList;

	/**
	 * Application context.
	 */
	private Context context;

	/**
	 * Section title key.
	 */
	private int sectionTitle;

	/**
	 * isPregnant picks both the section title stamped on every article and the prefix used to turn
	 * image names into drawable resource names.
	 */
	public ArticlesReader(Context context, String fileName, boolean isPregnant) {
		super();
		this.context = context;
		this.fileName = fileName;
		if (isPregnant) {
			sectionTitle = Article.SECTION_TITLE_MOTHER;
			imagePrefix = "mother_";
		} else {
			sectionTitle = Article.SECTION_TITLE_CHILD;
			imagePrefix = "child_";
		}
	}

	/**
	 * Parse errors are logged, not thrown, so the caller gets whatever list the handler had built
	 * by then, which is null if parsing failed before startDocument ran.
	 */
	public ArrayList<Article> retrieveInfoList() {
		if (fileName == null)
			return new ArrayList<Article>();
		try {

			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace awareness makes SAX fill localName, which DataHandler compares against the
			// element names.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			DataHandler dataHandler = new DataHandler();
			xr.setContentHandler(dataHandler);

			BufferedInputStream buf = new BufferedInputStream(context.getAssets().open(fileName));
			try {
				xr.parse(new InputSource(buf));
			} finally {
				buf.close();
			}
		} catch (ParserConfigurationException pce) {
			Log.e(this, "SAX XML: sax parse error " + pce);
		} catch (SAXException se) {
			Log.e(this, "SAX XML sax error " + se);
		} catch (IOException ioe) {
			Log.e(this, "SAX XML sax parse io error " + ioe);
		}

		return infoList;
	}

	/**
	 * Parses article items from xml.
	 */
	private class DataHandler extends DefaultHandler {
		/**
		 * articleItemType carries the kind read from a "type" element over to the next "value"
		 * element.
		 */
		private Article article;
		private String currentKey;
		/**
		 * Collects text across several characters() callbacks, since SAX may split one text node
		 * into pieces.
		 */
		private StringBuffer readedChars = new StringBuffer();
		private ArticleItem articleItem;
		private int articleItemType;

		@Override
		public void startDocument() throws SAXException {
			infoList = new ArrayList<Article>();
		}

		@Override
		public void endDocument() throws SAXException {
			if (article != null) {
				infoList.add(article);
				article = null;
			}
		}

		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
			currentKey = localName;
		}

		@Override
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

			// A type text that matches none of the four kinds leaves articleItemType and the
			// buffer as they were.
			if (localName.equals(TYPE)) {
				if (readedChars.toString().trim().equals(HEADER)) {
					// add previous article
					if (article != null)
						infoList.add(article);
					// The index is the number of articles already added, so the first article of
					// "a.xml" gets id "a.xml*0".
					int articleIndex = 0;
					if (infoList != null)
						articleIndex = infoList.size();
					article = new Article();
					article.id = fileName + "*" + articleIndex;
					article.sectionTitle = sectionTitle;
					articleItemType = ArticleItem.ITEM_TYPE_HEADER;
					readedChars.setLength(0);
				} else if (readedChars.toString().trim().equals(TEXT)) {
					readedChars.setLength(0);
					articleItemType = ArticleItem.ITEM_TYPE_TEXT;
				} else if (readedChars.toString().trim().equals(DETAILS)) {
					// a link to more articlaw
					readedChars.setLength(0);
					articleItemType = ArticleItem.ITEM_TYPE_EXPANDABLE;
				} else if (readedChars.toString().trim().equals(IMAGE)) {
					readedChars.setLength(0);
					articleItemType = ArticleItem.ITEM_TYPE_IMAGE;
				}
			} else if (localName.equals(VALUE)) {
				// A value seen before any header has no article to add to.
				switch (articleItemType) {
				case ArticleItem.ITEM_TYPE_HEADER:
					article.title = readedChars.toString().trim();
					break;
				case ArticleItem.ITEM_TYPE_IMAGE:
					articleItem = new ArticleItem();
					articleItem.type = articleItemType;
					//get image name from xml
					String imageName = readedChars.toString().trim().replaceAll("-", "_").toLowerCase(Locale.US);
					// Example: "Week-12.PNG" becomes "week_12.png", then "week_12", then
					// "mother_week_12" for the pregnant prefix.
					imageName = imageName.substring(0, imageName.lastIndexOf("."));
					if (imageName.indexOf(imagePrefix) != 0) {
						imageName = imagePrefix + imageName;
					}
					articleItem.imageResource = imageNameToResId(imageName);
					articleItem.value = readedChars.toString().trim();
					article.infoItems.add(articleItem);
					break;
				case ArticleItem.ITEM_TYPE_TEXT:
					//if article contains link in the end
					String[] splittedText = readedChars.toString().trim().split("\\[cut\\]");
					// Example: "Intro [cut] More" splits into "Intro " and " More", giving a
					// trimmed text item "Intro" and an expandable item " More". Only the part
					// after the first marker becomes the expandable item.
					if (splittedText.length > 1) {
						articleItem = new ArticleItem();
						articleItem.type = articleItemType;
						splittedText[0] = splittedText[0].replace("[cut]", "").trim();
						articleItem.value = splittedText[0];
						article.infoItems.add(articleItem);

						ArticleItem newArticleItem = new ArticleItem();
						newArticleItem.type = ArticleItem.ITEM_TYPE_EXPANDABLE;
						newArticleItem.value = splittedText[1];
						article.infoItems.add(newArticleItem);
					} else {
						articleItem = new ArticleItem();
						articleItem.type = articleItemType;
						articleItem.value = readedChars.toString().trim();
						article.infoItems.add(articleItem);
					}
					break;
				case ArticleItem.ITEM_TYPE_EXPANDABLE:
					articleItem = new ArticleItem();
					articleItem.type = articleItemType;
					articleItem.value = readedChars.toString().trim();
					article.infoItems.add(articleItem);
					break;
				default:
					break;
				}
				// Clearing here keeps whitespace and text between elements out of the next value.
				readedChars.setLength(0);
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			// currentKey is set by the first startElement and never cleared, so after that every
			// text callback, including whitespace between tags, is buffered. The trim calls remove
			// it.
			if (currentKey != null) {
				String chars = new String(ch, start, length);
				// начали зачитывать новое значение
				readedChars.append(chars);
			}
		}
	}

	/**
	 * Converts string with image resouce name into int resouce id.
	 *
	 * @param resouceName
	 * @return int Resource id.
	 */
	public int imageNameToResId(String resouceName) {
		// Looks up a public static field of R.drawable by name through reflection. If there is no
		// such field, the error is logged and 0 is returned.
		Class<R.drawable> res = R.drawable.class;
		Field field;
		int resId = 0;// temporary
		try {
			field = res.getField(resouceName);

			resId = field.getInt(null);
		} catch (Exception e) {
			Log.e(this, "Failed to get resource by name: " + resouceName);
		}
		return resId;
	}
}
