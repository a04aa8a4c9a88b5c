/*
 * Builds the weekly screen for the current user from DataManager and User data: the articles for
 * the current period, photos grouped by day, a feeding-table picture for users who are not
 * pregnant, and growth graphs (the mother's weight, or each child's measurements). initView finds
 * the container layouts and calls setData, which loads the data through initData and then fills
 * each container. onReturnToFragment rebuilds everything if the pregnancy status has changed, and
 * otherwise refreshes only the photos and the product images. The action bar's right button
 * scrolls the page to the bottom, then renders the containers into an iText PDF and offers that
 * file through a share chooser.
 */
package ru.prirevex.android.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;
import com.stanko.image.ImageFetcher;
import com.stanko.image.ImageTask;
import com.stanko.image.ImageUtils;
import com.stanko.tools.DeviceInfo;
import com.stanko.tools.Log;
import com.stanko.tools.SDCardHelper;
import com.stanko.tools.ViewSizeHelper;
import com.stanko.view.RecyclingImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

import ru.prirevex.android.R;
import ru.prirevex.android.activities.MainActivity;
import ru.prirevex.android.activities.PhotoDetailActivity;
import ru.prirevex.android.bean.Article;
import ru.prirevex.android.bean.ArticleItem;
import ru.prirevex.android.bean.Child;
import ru.prirevex.android.bean.Photo;
import ru.prirevex.android.bean.User;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.model.SearchFragment;
import ru.prirevex.android.views.BuebchenActionBar;
import ru.prirevex.android.views.WeeklyChildGraphWheelView;
import ru.prirevex.android.views.WeeklyPregnantGraphWheelView;

public class WeeklyFragment extends AbstractFragment implements android.view.View.OnClickListener, SearchFragment {

	/**
	 * Graph type codes. They are passed to DataManager.isDynamicsForPeriod and initGraphView, and
	 * the child graph view receives them to choose which measurement to draw.
	 */
	public static final int GRAPH_TYPE_CHEAST_GIRTH = 3;
	public static final int GRAPH_TYPE_FEEDING = 4;
	public static final int GRAPH_TYPE_HEAD_GIRTH = 2;
	public static final int GRAPH_TYPE_HEIGHT = 0;
	public static final int GRAPH_TYPE_MOTHER_WEIGHT = 5;
	public static final int GRAPH_TYPE_WEIGHT = 1;

	/**
	 * Intent extra keys that onClick uses when it opens PhotoDetailActivity for a tapped weekly
	 * photo.
	 */
	public static final String IS_WEEKLY_ALBUM = "isWeeklyAlbum";
	public static final String PHOTO_FILE = "photoFile";

	private Locale locale = new Locale("ru");
	private BuebchenActionBar actionBar;

	public int graphWheelViewHeight = 0;
	public int graphWheelViewWeight = 0;

	private LayoutInflater inflater;

	private ArrayList<Article> infoList;
	private LinearLayout container;
	/**
	 * Groups photos by calendar day. Each key is the timestamp of the start of a day, as built by
	 * initPhotosMap. Because it is a TreeMap, initPhotosViews lays out the days in ascending date
	 * order.
	 */
	private TreeMap<Long, ArrayList<Photo>> albumMap = new TreeMap<Long, ArrayList<Photo>>();
	private LinearLayout photosContainer;
	private LinearLayout feedingTableContainer;
	private LinearLayout dynamicsContainer;
	private LinearLayout productsContainer;

	public static int mImageThumbSize;
	private ImageFetcher mImageFetcher;
	/**
	 * Shared by initPhotosViews for the day headers and by initPhotosMap, which formats and then
	 * parses a time to drop everything below the day. The pattern has no time fields, so a parse
	 * gives midnight of that day.
	 */
	private static final SimpleDateFormat formatter = new SimpleDateFormat("dd MMMMMMM yyyy, EEEEEEE", new Locale("ru"));

	private int period;
	private boolean isPregnant;
	/**
	 * Set by initPhotosViews and read by initPhotosMap, so initPhotosMap must run after it is
	 * assigned.
	 */
	public static ArrayList<Photo> photos;

	int counter = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getOnCreateView(inflater, R.layout.fragment_weekly);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The period is taken from the current time. It selects the articles here and appears in the
	 * mother's graph header.
	 */
	private void initData() {
		isPregnant = User.getInstance().isPregnant;
		period = DataManager.getPeriodForDate(System.currentTimeMillis());

		infoList = DataManager.getArticlesList(isPregnant, period);

		inflater = LayoutInflater.from(getActivity());

		// The cast means the host activity must be a MainActivity, or this throws
		// ClassCastException.
		mImageFetcher = ((MainActivity) getActivity()).getImageFetcher();
		// A null article list becomes an empty list, so initArticlesViews can loop over it without
		// a null check.
		if (infoList == null) {
			infoList = new ArrayList<Article>();
		}
	}

	@Override
	protected void initView() {
		View view = getView();

		initActionBar(view);

		// Every builder that setData calls writes into these container fields, so they must be
		// looked up before setData runs.
		container = (LinearLayout) view.findViewById(R.id.weekly_articles_container);
		photosContainer = (LinearLayout) view.findViewById(R.id.weekly_photos_container);
		feedingTableContainer = (LinearLayout) view.findViewById(R.id.weekly_feeding_teble_container);
		dynamicsContainer = (LinearLayout) view.findViewById(R.id.weekly_dynamics_container);
		productsContainer = (LinearLayout) view.findViewById(R.id.weekly_products_container);

		setData(view);
	}

	private void setData(View view) {
		initData();

		// The builders run in a fixed order: the articles, then the photos, then the feeding
		// table, then the graphs. Only one of the two graph builders runs, chosen by the pregnancy
		// flag that initData has just read.
		initArticlesViews();
		initPhotosViews();
		manageFeedingTable(view);
		if (isPregnant) {
			initMotherWeightGraph(dynamicsContainer);
		}
		else {
			initChildDynamicsGraphs(dynamicsContainer);
		}
	}

	/**
	 * Shows the feeding-table picture only when the user is not pregnant. saveToPdf checks this
	 * container's visibility to decide whether the table goes into the report.
	 */
	private void manageFeedingTable(View view) {
		if (!isPregnant) {
			LinearLayout includeContainer = (LinearLayout) inflater.inflate(R.layout.weekly_fragment_feeding_table_item, null);
			ImageView imageView = (ImageView) includeContainer.findViewById(R.id.weekly_fragment_feeding_table_image_view);
			feedingTableContainer.setVisibility(View.VISIBLE);
			// This period comes from DataManager.getCurrentPeriod() and not from the period field.
			// Periods up to 15 use prikorm_4_6, 16 uses prikorm_7, 17 uses prikorm_8, and anything
			// above 17 uses prikorm_9_12. For example, period 16 gives prikorm_7.
			int period = DataManager.getCurrentPeriod();
			int resource = R.drawable.prikorm_4_6;
			if (period <= 15) {
				resource = R.drawable.prikorm_4_6;
			}
			else if (period == 16) {
				resource = R.drawable.prikorm_7;
			}
			else if (period == 17) {
				resource = R.drawable.prikorm_8;
			}
			else if (period > 17) {
				resource = R.drawable.prikorm_9_12;
			}
			// The image is scaled to the full display width before it is shown.
			BitmapDrawable bitmap = ImageUtils.getResizedRecyclingBitmapFromResources(imageView.getContext(), resource, 0, DeviceInfo.displayWidth, true);
			imageView.setImageDrawable(bitmap);
			feedingTableContainer.addView(includeContainer);
		}
		else {
			// Clearing the container as well as hiding it means the PDF export, which checks
			// visibility, leaves the table out.
			feedingTableContainer.removeAllViews();
			feedingTableContainer.setVisibility(View.GONE);
		}
	}

	private void initArticlesViews() {
		// Each article view is added to the container only when the next non-empty article starts,
		// and the last one is added after the loop. Articles with no items are skipped completely.
		View articleView = null;
		for (Article article : infoList) {
			if (article.infoItems.size() != 0) {
				if (articleView != null) {
					container.addView(articleView);
				}
				articleView = inflater.inflate(R.layout.article_list_item, null);
				TextView sectionTitleView = (TextView) articleView.findViewById(R.id.article_header_text_view);
				sectionTitleView.setText(article.title);
				// These tags matter for saveToPdf. Text views carry their item type, and image
				// views carry their drawable resource id (an Integer). saveToPdf uses the tags to
				// decide between writing a text paragraph and reloading an image from resources.
				sectionTitleView.setTag(ArticleItem.ITEM_TYPE_HEADER);

				LinearLayout sectionContent = (LinearLayout) articleView.findViewById(R.id.article_content_container);
				ImageButton likeButton = (ImageButton) articleView.findViewById(R.id.article_like_button);
				// The tag holds the Article itself, so onClick can toggle that article's favourite
				// state when the heart is tapped.
				likeButton.setTag(article);
				likeButton.setImageResource(article.isFavorite ? R.drawable.heart_pink : R.drawable.heart_pink_empty);
				likeButton.setOnClickListener(this);
				Button moreBtn = (Button) articleView.findViewById(R.id.article_label_more_view);
				moreBtn.setVisibility(View.GONE);

				for (ArticleItem item : article.infoItems) {
					switch (item.type) {
						case ArticleItem.ITEM_TYPE_TEXT:
						TextView textView = (TextView) inflater.inflate(R.layout.article_text, sectionContent, false);
						textView.setText(item.value);
						textView.setTag(ArticleItem.ITEM_TYPE_TEXT);
						sectionContent.addView(textView);
						break;
						case ArticleItem.ITEM_TYPE_EXPANDABLE:
						TextView textViewExp = (TextView) inflater.inflate(R.layout.article_text, sectionContent, false);
						textViewExp.setText(item.value);
						textViewExp.setTag(ArticleItem.ITEM_TYPE_EXPANDABLE);
						sectionContent.addView(textViewExp);
						break;
						case ArticleItem.ITEM_TYPE_IMAGE:
						ImageView imageView = (ImageView) inflater.inflate(R.layout.article_image, sectionContent, false);
						imageView.setTag(item.imageResource);

						// Article images are loaded at four fifths of the display width. For
						// example, a 1080 px wide display gives 864.
						int imageWidth = DeviceInfo.displayWidth * 4 / 5;
						int imageRes = item.imageResource;
						mImageFetcher.loadImage(new ImageTask(imageRes, 0, imageWidth, false), imageView);

						sectionContent.addView(imageView);
						break;

						default:
						break;
					}
				}
			}
		}
		if (articleView != null) {
			container.addView(articleView);
		}
	}

	private void initPhotosViews() {
		// The result is stored in the static field first, because initPhotosMap reads the photos
		// from there.
		photos = DataManager.getWeeklyPhotoAlbum();
		if (photos == null || photos.size() == 0) {
			photosContainer.setVisibility(View.GONE);
			return;
		}
		initPhotosMap();

		if (albumMap.size() == 0) {
			photosContainer.setVisibility(View.GONE);
			return;
		}
		photosContainer.setVisibility(View.VISIBLE);

		Set<Long> keySet = albumMap.keySet();
		for (Long date : keySet) {
			// This local list holds only one day's photos, and it hides the static photos field
			// inside this loop.
			ArrayList<Photo> photos = albumMap.get(date);
			LinearLayout photosDayContainer = (LinearLayout) inflater.inflate(R.layout.weekly_photo_album_day_layout, photosContainer, false);
			TextView dayHeader = (TextView) photosDayContainer.findViewById(R.id.weekly_photos_day_header);
			String dateString = formatter.format(new Date(date));
			dayHeader.setText(dateString);

			LinearLayout photosRowsContainer = (LinearLayout) photosDayContainer.findViewById(R.id.weekly_photos_day_row);
			LinearLayout singleRow = (LinearLayout) inflater.inflate(R.layout.weekly_photos_single_row, photosRowsContainer, false);

			int photosNumber = photos.size();
			for (int i = 0; i < photosNumber; i++) {
				Photo photo = photos.get(i);
				// Each thumbnail's tag holds its Photo, which onClick passes to
				// PhotoDetailActivity.
				RecyclingImageView imageView = (RecyclingImageView) inflater.inflate(R.layout.activity_photo_album_photo_item, singleRow, false);

				imageView.setTag(photo);
				imageView.setOnClickListener(this);
				mImageFetcher.loadImage(photo.photoFile, imageView);

				singleRow.addView(imageView);
				//added 3 photos to row or got last position
				if (i == photosNumber - 1 || singleRow.getChildCount() == 3) {
					photosRowsContainer.addView(singleRow);

					singleRow = (LinearLayout) inflater.inflate(R.layout.weekly_photos_single_row, photosRowsContainer, false);
				}
			}
			photosContainer.addView(photosDayContainer);
		}
	}

	private void initMotherWeightGraph(LinearLayout dynamicsContainer) {
		User user = User.getInstance();
		// Nothing is added when the user has no dynamics entries.
		if (user.dynamicsMap == null || user.dynamicsMap.size() == 0) return;
		long startPeriodDate = DataManager.getStartWeeklyDate();
		long finishPeriodDate = DataManager.getFinishtWeeklyDate();
		ArrayList<Long> datesForGraph = new ArrayList<Long>();
		Set<Long> dateKeys = user.dynamicsMap.keySet();
		for (Long date : dateKeys) {
			// Only entries in the half-open range from the week's start (inclusive) to its finish
			// (exclusive) count. The name header and the graph appear only if at least one entry
			// falls inside that range.
			if (date >= startPeriodDate && date < finishPeriodDate) {
				datesForGraph.add(date);
			}
		}
		if (datesForGraph.size() != 0) {
			LinearLayout nameContainer = (LinearLayout) inflater.inflate(R.layout.weekly_dynamics_child_name, dynamicsContainer, false);
			TextView nameView = (TextView) nameContainer.findViewById(R.id.weekly_graph_item_child_name);
			TextView dynamicsDetails = (TextView) nameContainer.findViewById(R.id.weekly_graph_item_child_details);
			dynamicsContainer.addView(nameContainer);
			nameView.setText(user.name);
			dynamicsDetails.setText(String.format("%d неделя", period));

			//setup graph wheels
			LinearLayout graphWheelContainer = (LinearLayout) inflater.inflate(R.layout.weekly_pregnant_graph_wrapper_item, dynamicsContainer, false);
			final WeeklyPregnantGraphWheelView graphWheelView = (WeeklyPregnantGraphWheelView) graphWheelContainer.findViewById(R.id.weekly_pregnant_graph_item);
			// The graph cannot be sized until it has been laid out, so setup waits for the
			// ViewSizeHelper callback. It receives the measured size first and is then initialised
			// with the user's data.
			ViewSizeHelper.requestViewSize(graphWheelView.findViewById(R.id.weekly_pregnant_graph_view), new ViewSizeHelper.IViewSize() {
				public void onGotViewSize(int height, int width) {
					graphWheelView.setHeightAndWidth(height, width);
					graphWheelView.invalidate();
					graphWheelView.initGrapView(User.getInstance());
				}
			});
			dynamicsContainer.addView(graphWheelContainer);
		}
	}

	private void initChildDynamicsGraphs(LinearLayout dynamicsContainer) {
		ArrayList<Child> children = User.getInstance().children;
		if (children == null || children.size() == 0) return;

		for (Child currentChild : children) {
			// Null entries in the children list are skipped.
			if (currentChild == null) continue;
			boolean isHeightGraph = DataManager.isDynamicsForPeriod(currentChild, GRAPH_TYPE_HEIGHT);
			boolean isWeightGraph = DataManager.isDynamicsForPeriod(currentChild, GRAPH_TYPE_WEIGHT);
			boolean isHeadGraph = DataManager.isDynamicsForPeriod(currentChild, GRAPH_TYPE_HEAD_GIRTH);
			boolean isChestGraph = DataManager.isDynamicsForPeriod(currentChild, GRAPH_TYPE_CHEAST_GIRTH);

			// A child gets a name header only if at least one of the four measurements has data
			// for the period. Each measurement that has data then gets its own graph, in the order
			// height, weight, head girth, chest girth.
			if (isHeightGraph || isWeightGraph || isHeadGraph || isChestGraph) {

				LinearLayout childNameContainer = (LinearLayout) inflater.inflate(R.layout.weekly_dynamics_child_name, dynamicsContainer, false);
				TextView childNameView = (TextView) childNameContainer.findViewById(R.id.weekly_graph_item_child_name);
				TextView childDynamicsDetails = (TextView) childNameContainer.findViewById(R.id.weekly_graph_item_child_details);
				dynamicsContainer.addView(childNameContainer);
				childNameView.setText(currentChild.name);
				int childPeriod = DataManager.getCurrentPeriod(currentChild);
				String formattedString = null;
				//set week and month string
				if (childPeriod <= 12) {
					formattedString = "%d неделя";
				}
				else {
					childPeriod = childPeriod - 9;
					formattedString = "%d месяц";
				}
				childDynamicsDetails.setText(String.format(formattedString, childPeriod));

				if (isHeightGraph) initGraphView(currentChild, dynamicsContainer, GRAPH_TYPE_HEIGHT);
				if (isWeightGraph) initGraphView(currentChild, dynamicsContainer, GRAPH_TYPE_WEIGHT);
				if (isHeadGraph) initGraphView(currentChild, dynamicsContainer, GRAPH_TYPE_HEAD_GIRTH);
				if (isChestGraph) initGraphView(currentChild, dynamicsContainer, GRAPH_TYPE_CHEAST_GIRTH);
			}
		}
	}

	/**
	 * init each graph_item view
	 * @param child
	 * @param dynamicsContainer
	 * @param graphType
	 */
	private void initGraphView(final Child child, LinearLayout dynamicsContainer, final int graphType) {
		//get weekly_graph_wrapper_item from xml
		LinearLayout graphWheelContainer = (LinearLayout) inflater.inflate(R.layout.weekly_graph_wrapper_item, dynamicsContainer, false);
		final WeeklyChildGraphWheelView graphWheelView = (WeeklyChildGraphWheelView) graphWheelContainer.findViewById(R.id.weekly_child_graph_item);
		//request content size for view
		ViewSizeHelper.requestViewSize(graphWheelView.findViewById(R.id.weekly_splitted_graph_view), new ViewSizeHelper.IViewSize() {
			public void onGotViewSize(int height, int width) {
				graphWheelView.setHeightAndWidth(height, width);
				graphWheelView.invalidate();
				graphWheelView.initGrapView(child, graphType);
			}
		});
		dynamicsContainer.addView(graphWheelContainer);
	}

	private void initPhotosMap() {
		// A fresh map is built on each call, so reloading the photos does not add to the old
		// groups.
		albumMap = null;
		albumMap = new TreeMap<Long, ArrayList<Photo>>();

		for (Photo photo : photos) {
			Date date = new Date(photo.lastModified);
			//remove hours:minutes
			String dateString = formatter.format(date);
			try {
				// Formatting and then parsing the date removes the time of day, so photos taken on
				// the same day share one key. If the parse fails, the original timestamp is kept,
				// and that photo gets a group of its own.
				date = formatter.parse(dateString);
			}
			catch (ParseException e) {
				e.printStackTrace();
			}
			Long time = date.getTime();
			if (!albumMap.containsKey(time)) {
				ArrayList<Photo> datedPhotosGroup = new ArrayList<Photo>();
				datedPhotosGroup.add(photo);
				albumMap.put(time, datedPhotosGroup);
			}
			else {
				ArrayList<Photo> datedPhotosGroup = albumMap.get(time);
				datedPhotosGroup.add(photo);
			}
		}
	}

	private void initActionBar(View view) {
		actionBar = (BuebchenActionBar) view.findViewById(R.id.weekly_fragment_action_bar);
		actionBar.setTitle(R.string.fragment_weekly_title);
		actionBar.setToggleButton(this);
		// The right action-bar button starts the PDF export.
		actionBar.setRightButton(new View.OnClickListener() {
			public void onClick(View v) {
				makePdf();
			}
		}, R.drawable.button_to_pdf_selector);
	}

	public void onClick(View view) {
		// Taps are told apart by view type. ImageButtons are the article like buttons, tagged with
		// an Article. RecyclingImageViews are the photo thumbnails, tagged with a Photo.
		if (view instanceof ImageButton) {
			Article article = (Article) view.getTag();
			if (article != null) {
				article.changeFavoriteState();
				((ImageButton) view).setImageResource(article.isFavorite ? R.drawable.heart_pink : R.drawable.heart_pink_empty);

				MainActivity mainActivity = (MainActivity) getActivity();
				// The main activity refreshes its favourites button text after each toggle.
				mainActivity.updateFavoritesButtonText();
			}
		}
		else if (view instanceof RecyclingImageView) {
			Photo photo = (Photo) view.getTag();
			//start PhotoDetailActivity
			Intent intent = new Intent(getActivity(), PhotoDetailActivity.class);
			intent.putExtra(PHOTO_FILE, photo);
			intent.putExtra(IS_WEEKLY_ALBUM, true);
			startActivity(intent);
		}
	}

	//////////////////////////////////////   SEARCH /////////////////////////////////////////////////////////
	public void performSearch(String keyWord) {
		keyWord.toLowerCase(locale);
	}

	@Override
	public void onReturnToFragment() {
		super.onReturnToFragment();
		User user = User.getInstance();

		//refresh all content if pregnant status changed
		if (isPregnant != user.isPregnant) {
			if (container != null) container.removeAllViews();
			if (dynamicsContainer != null) dynamicsContainer.removeAllViews();
			if (productsContainer != null) productsContainer.removeAllViews();
			if (photosContainer != null) photosContainer.removeAllViews();
			setData(getView());
		}
		else {
			///refresh photos only
			if (photosContainer != null) photosContainer.removeAllViews();
			initPhotosViews();
			///refresh images in products from their tags
			if (productsContainer != null) {
				// Each product item is expected to be a LinearLayout whose first child is a
				// LinearLayout whose first child is an ImageView tagged with a Bitmap. Any other
				// structure makes these casts throw. The stored bitmap is set on the image view
				// again.
				int childrenCount = productsContainer.getChildCount();
				for (int i = 0; i < childrenCount; i++) {
					LinearLayout productItemLayout = (LinearLayout) productsContainer.getChildAt(i);
					LinearLayout productDetailsLayout = (LinearLayout) productItemLayout.getChildAt(0);
					ImageView imageView = (ImageView) productDetailsLayout.getChildAt(0);
					Bitmap bitmap = (Bitmap) imageView.getTag();
					imageView.setImageBitmap(bitmap);
				}
			}

		}
	}

	protected void makePdf() {
		final ScrollView scrollview = (ScrollView) getView().findViewById(R.id.weekly_content_scroll_view);

		// The scroll is posted so it runs on the UI thread after pending layout work. saveToPdf
		// then runs 777 ms after the scroll is requested, so the views are captured after the
		// scroll has been handled.
		scrollview.post(new Runnable() {
			public void run() {
				scrollview.fullScroll(ScrollView.FOCUS_DOWN);

				scrollview.postDelayed(new Runnable() {
					public void run() {
						saveToPdf();
					}
				}, 777);
			}
		});
	}

	protected void saveToPdf() {
		// Without external storage the user only sees a toast, and no file is written.
		if (!SDCardHelper.isExternalStorageAvailable()) {
			Toast.makeText(getActivity(), getString(R.string.sd_card_error), Toast.LENGTH_LONG).show();
		}

		else {
			// The file is named by the day's date, for example 05-03-2024.pdf. A second report on
			// the same day deletes and replaces the first one.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", new Locale("ru"));
			String dateString = sdf.format(new Date());
			File file = new File(Environment.getExternalStorageDirectory() + "/Prirevex/Reports/" + dateString + ".pdf");
			File fileDir = new File(file.getParent());
			if (fileDir != null && !fileDir.exists()) {
				fileDir.mkdirs();
			}

			try {
				file.delete();
				file.createNewFile();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			View view = getView();

			try {
				// The bundled font is embedded with the CP1251 encoding, so Cyrillic text in the
				// paragraphs can be rendered.
				BaseFont base = BaseFont.createFont("/assets/fonts/proxima_nova_reg.ttf", "CP1251", true);
				Font font = new Font(base, 20F);

				Document document = new Document();
				PdfWriter pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(file));
				pdfWriter.setStrictImageSequence(true);
				document.open();
				addMetaData(document);
				Rectangle rect = document.getPageSize();
				// The usable content width and height come from the default page size minus the
				// border width and the document margins. Images are scaled to this width.
				int maxWidth = (int) (rect.getWidth() - rect.getBorderWidth() - document.leftMargin() - document.rightMargin());
				int maxHeight = (int) (rect.getHeight() - rect.getBorderWidth() - document.topMargin() - document.bottomMargin());

				Log.i(this, "document maxWidth: " + maxWidth + " maxHeight: " + maxHeight);

				ViewGroup articles = (ViewGroup) view.findViewById(R.id.weekly_articles_container);
				int articleCount = articles.getChildCount();
				for (int articleIndex = 0; articleIndex < articleCount; articleIndex++) {
					ViewGroup articleView = (ViewGroup) articles.getChildAt(articleIndex);
					int articleViewId = articleView.getId();
					String articleViewTag = String.valueOf(articleView.getTag());

					Log.i(this, "childView: " + articleView.getClass().getName() + " childViewTag: " + articleViewTag + " childViewId: " + articleViewId);

					View articleHeader = articleView.findViewById(R.id.article_header_text_view);
					// Each article header is captured as an image of the on-screen view.
					if (articleHeader != null) {
						addViewAsImage(document, articleHeader, maxWidth);
					}

					ViewGroup articleContent = (ViewGroup) articleView.findViewById(R.id.article_content_container);
					if (articleHeader != null) {
						int articleContentCount = articleContent.getChildCount();
						for (int articleContentIndex = 0; articleContentIndex < articleContentCount; articleContentIndex++) {
							View articleContentView = articleContent.getChildAt(articleContentIndex);
							String articleContentViewTag = String.valueOf(articleContentView.getTag());
							int articleContentViewId = articleContentView.getId();

							Log.i(this, "articleContentView: " + articleContentView.getClass().getName() + " articleContentViewTag: " + articleContentViewTag + " articleContentViewId: " + articleContentViewId);
							// Text and expandable items become real PDF paragraphs in the embedded
							// font, not screenshots.
							if (articleContentView instanceof TextView && ((Integer) articleContentView.getTag() == ArticleItem.ITEM_TYPE_TEXT || (Integer) articleContentView.getTag() == ArticleItem.ITEM_TYPE_EXPANDABLE)) {
								//we got  text
								document.add(new Paragraph(((TextView) articleContentView).getText().toString(), font));

								Log.i(this, "articleContentView added text is: " + ((TextView) articleContentView).getText().toString());
							}
							else {
								//we got image - check on tag to get resource id
								Object imageViewTag = articleContentView.getTag();
								// An Integer tag holds a drawable resource id. The image is
								// decoded from resources, not captured from the screen, and it is
								// scaled to four fifths of the content width to match its
								// on-screen proportion.
								if (imageViewTag != null && imageViewTag instanceof Integer) {
									// make bitmap and add to pdf
									Bitmap screenShot = ImageUtils.getBitmapFromResources(getActivity(), (Integer) imageViewTag);

									addImage(document, screenShot, maxWidth * 4 / 5);

									if (screenShot != null) screenShot.recycle();
								}
								else {
									// Any other content view is captured from the screen as it is
									// drawn.
									addViewAsImage(document, articleContentView, maxWidth);
								}
							}
						}
					}
				}
				View photos = view.findViewById(R.id.weekly_photos_container);
				// The whole photo album goes in as one screenshot, and only when it is visible.
				if (photos.getVisibility() == View.VISIBLE) addViewAsImage(document, photos, maxWidth);

				ViewGroup charts = (ViewGroup) view.findViewById(R.id.weekly_dynamics_container);
				if (charts.getVisibility() == View.VISIBLE || charts.getChildCount() == 0) {

					int chartsContentCount = charts.getChildCount();
					for (int chartsContentIndex = 0; chartsContentIndex < chartsContentCount; chartsContentIndex++) {
						View chartsContentView = charts.getChildAt(chartsContentIndex);
						String chartsContentViewTag = String.valueOf(chartsContentView.getTag());
						int chartsContentViewId = chartsContentView.getId();

						Log.i(this, "chartsContentView: " + chartsContentView.getClass().getName() + " chartsContentViewTag: " + chartsContentViewTag + " chartsContentViewId: " + chartsContentViewId);

						// Each name header starts a new PDF page, so each person's graphs begin on
						// a fresh page after that header.
						if (chartsContentViewId == R.id.weekly_dynamics_child_name) {
							document.newPage();
						}
						addViewAsImage(document, chartsContentView, maxWidth);
					}
				}

				//add feeding table pic
				View feedTbl = view.findViewById(R.id.weekly_feeding_teble_container);
				// A visible feeding table is placed on a page of its own at the end.
				if (feedTbl.getVisibility() == View.VISIBLE) {
					document.newPage();
					addViewAsImage(document, feedTbl, maxWidth);
				}

				document.close();
				// The share chooser opens only after the document has been closed, so the file is
				// complete.
				sendEmail(file);
			}
			catch (Exception e) {
				Log.e(this, e);
				Toast.makeText(getActivity(), "PDF creation Error", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Takes a bitmap screenshot of the view, passes it to addImage for scaling and insertion, and
	 * then frees the bitmap.
	 */
	private void addViewAsImage(Document document, View view, int maxWidth) {
		Bitmap screenShot = ImageUtils.getScreenShotOfView(view);
		Log.i(this, "addViewAsImage() screenShot h: " + screenShot.getHeight() + " w: " + screenShot.getWidth());
		addImage(document, screenShot, maxWidth);
		if (screenShot != null) screenShot.recycle();
	}

	/**
	 * iText reads the image from a file path, so the bitmap is scaled to maxWidth, written to a
	 * temporary file, and then loaded into an iText Image that is centred on the page. A null
	 * bitmap adds nothing.
	 */
	private void addImage(Document document, Bitmap screenShot, int maxWidth) {
		if (screenShot != null) {
			//resize image to fit PDF page - maxWidth!
			Bitmap resizedBitmap = ImageUtils.getResizedBitmap(screenShot, maxWidth, 0);
			File imageTempFile = SDCardHelper.getTempFile();
			ImageUtils.saveBitmapToFile(resizedBitmap, imageTempFile, 0);
			Log.i(this, "addImage() screenShot h: " + resizedBitmap.getHeight() + " w: " + resizedBitmap.getWidth());
			// The scaled bitmap is freed once it has been saved, because only the file is used
			// from here on.
			resizedBitmap.recycle();
			try {
				Image image = Image.getInstance(imageTempFile.getAbsolutePath());
				image.setAlignment(Image.ALIGN_CENTER);

				document.add(image);
			}
			catch (BadElementException e) {
				e.printStackTrace();
			}
			catch (MalformedURLException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			catch (DocumentException e) {
				e.printStackTrace();
			}
			//delete temp file after using it
			imageTempFile.deleteOnExit();
		}
	}

	private void addMetaData(Document document) {
		// Sets the PDF's title, subject, keywords, author and creator from the app's string
		// resources.
		document.addTitle(getActivity().getString(R.string.app_name) + " PDF отчет");
		document.addSubject(getActivity().getString(R.string.expand_menu_2_6_child_title));
		document.addKeywords("Java, PDF, iText");
		document.addAuthor(getActivity().getString(R.string.app_name) + " using iText");
		document.addCreator(getActivity().getString(R.string.app_name));
	}

	private void sendEmail(File pdf) {
		// Builds an ACTION_SEND intent with no recipients, an empty subject and empty body text,
		// and the PDF attached as a file Uri. It is wrapped in a chooser so the user can pick an
		// app to send it.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "");
		emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf));
		emailIntent.setType("application/pdf");
		startActivity(Intent.createChooser(emailIntent, getString(R.string.share_via_email_client)));
	}
}
