/*
 * Hosts the app's screens: one content frame whose fragment is swapped, and a sliding menu behind
 * it with a profile header and an expandable list built from XML menu resources. onCreate picks
 * the first fragment from the saved instance state, then from a class name stored in shared
 * preferences by closeAction, then falls back to AboutBuebchenFragment. Each onStart sets up the
 * menu, header and image fetcher again and starts a message sync that reschedules itself hourly
 * through mHandler. Menu and header clicks go through switchContent. Back first pops the back
 * stack, then opens the menu, then exits only on a second press within two seconds.
 */
package ru.prirevex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.stanko.image.ImageCache;
import com.stanko.image.ImageFetcher;
import com.stanko.image.ImageUtils;
import com.stanko.tools.DeviceInfo;
import com.stanko.tools.Log;
import com.stanko.tools.SharedPrefsHelper;
import com.stanko.tools.ViewSizeHelper;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

import ru.prirevex.android.App;
import ru.prirevex.android.Constants;
import ru.prirevex.android.R;
import ru.prirevex.android.bean.User;
import ru.prirevex.android.db.MessagesDBTableHelper;
import ru.prirevex.android.fragments.AboutBuebchenFragment;
import ru.prirevex.android.fragments.BirthPainsTimerFragment;
import ru.prirevex.android.fragments.CalendarFragment;
import ru.prirevex.android.fragments.ChildFragment;
import ru.prirevex.android.fragments.DynamicsBreastFeedingFragment;
import ru.prirevex.android.fragments.DynamicsGirthFragment;
import ru.prirevex.android.fragments.DynamicsHeightWeightFragment;
import ru.prirevex.android.fragments.DynamicsMotherWeightFragment;
import ru.prirevex.android.fragments.ExpertQuestionFragment;
import ru.prirevex.android.fragments.FAQFragment;
import ru.prirevex.android.fragments.FairyTalesFragment;
import ru.prirevex.android.fragments.FavoritesFragment;
import ru.prirevex.android.fragments.FeedingGrowthTableFragment;
import ru.prirevex.android.fragments.HoroscopeFragment;
import ru.prirevex.android.fragments.JokesFragment;
import ru.prirevex.android.fragments.LullabyFragment;
import ru.prirevex.android.fragments.MessagesFragment;
import ru.prirevex.android.fragments.MotherFragment;
import ru.prirevex.android.fragments.MusicFragment;
import ru.prirevex.android.fragments.PhotoAlbumFragment;
import ru.prirevex.android.fragments.PlacesFragment;
import ru.prirevex.android.fragments.ProductsFragment;
import ru.prirevex.android.fragments.VaccinationCalendarFragment;
import ru.prirevex.android.fragments.WeeklyFragment;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.model.ExpandableMenuAdapter;
import ru.prirevex.android.model.ExpandableMenuChildItem;
import ru.prirevex.android.model.ExpandableMenuParentItem;
import ru.prirevex.android.utils.APIHelper;

/**
 * Activity with a sliding menu. Main content area is changing by
 * replacing fragments inside the container. On 'back' press it pops the
 * recent fragment, then shows the menu, and exits on a quick second press
 * while the menu is shown.
 * 
 */
public class MainActivity extends SlidingFragmentActivity implements ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, View.OnClickListener
{
	/**
	 * Created with the activity, so it posts to the main looper. It carries only the hourly
	 * message check, which is why scheduleNewMessagesCheck and onDestroy can clear everything
	 * pending on it.
	 */
	private final Handler mHandler = new Handler();
	
	// top level menu items
	public static final int MAIN_MENU_GROUP_MOTHER_AND_KID = 0;
	/**
	 * Group values are positions in menuItems, which parseParentItemsXml fills in the order the
	 * item tags appear in the menu XML. onGroupClick and onChildClick compare against them, so
	 * reordering the XML changes which screen a tap opens. Groups 1 and 4 get empty child lists
	 * and are handled in onGroupClick.
	 */
	public static final int MAIN_MENU_GROUP_TIMER = 1;
	public static final int MAIN_MENU_GROUP_PROGRESS = 2;
	public static final int MAIN_MENU_GROUP_MEDIA = 3;
	public static final int MAIN_MENU_GROUP_PLACES = 4;
	public static final int MAIN_MENU_GROUP_REFERENCE_BOOK = 5;

	// second level menu items
	public static final int ZERO_GROUP_CHILD_ITEM_MOTHER = 0;
	/**
	 * Child values are positions inside one group's child list, in the order parseChildItemsXml
	 * reads the group's child XML.
	 */
	public static final int ZERO_GROUP_CHILD_ITEM_KID = 1;

	/**
	 * Used only under MAIN_MENU_GROUP_PROGRESS (position 2).
	 */
	public static final int SECOND_GROUP_CHILD_ITEM_WEIGHT_GRAPHS = 0;
	public static final int SECOND_GROUP_CHILD_ITEM_BREAST_FEEDING = 1;
	public static final int SECOND_GROUP_CHILD_ITEM_CHEST_GRAPHS = 2;
	public static final int SECOND_GROUP_CHILD_ITEM_FEEDING_GROWTH = 3;
	public static final int SECOND_GROUP_CHILD_ITEM_VACCINATION = 4;
	public static final int SECOND_GROUP_CHILD_ITEM_CALENDAR = 5;
	public static final int SECOND_GROUP_CHILD_ITEM_ORGANIZER = 6;
	public static final int SECOND_GROUP_CHILD_ITEM_MOTHER_WEIGHT_GRAPHS = 7;

	/**
	 * Used only under MAIN_MENU_GROUP_MEDIA (position 3).
	 */
	public static final int THIRD_GROUP_CHILD_ITEM_LULLABIES = 0;
	public static final int THIRD_GROUP_CHILD_ITEM_FAIRY_TALES = 1;
	public static final int THIRD_GROUP_CHILD_ITEM_JOKES = 2;
	public static final int THIRD_GROUP_CHILD_ITEM_MUSIC = 3;
	public static final int THIRD_GROUP_CHILD_ITEM_HOROSCOPE = 4;
	public static final int THIRD_GROUP_CHILD_ITEM_PHOTOS = 5;

	/**
	 * Used only under MAIN_MENU_GROUP_REFERENCE_BOOK (position 5).
	 */
	public static final int FIFTH_GROUP_CHILD_ITEM_PRODUCTS = 0;
	public static final int FIFTH_GROUP_CHILD_ITEM_ABOUT = 1;
	public static final int FIFTH_GROUP_CHILD_ITEM_FAQ = 2;
	public static final int FIFTH_GROUP_CHILD_ITEM_QUESTION = 3;

	/**
	 * Request codes matched in onActivityResult. Results carrying either code are forwarded to the
	 * PhotoAlbumFragment found under its class-name tag.
	 */
	private static final int PHOTO_ALBUM_ACTION_PHOTO_FROM_CAMERA = 0;
	private static final int PHOTO_ALBUM_ACTION_PHOTO_FROM_GALLERY = 1;
	
	// image cache
	public static int fragmentViewWidth = 0;
	/**
	 * Both sizes are static, so every instance and every caller of getImageFetcher() sees the same
	 * values. Zero means not yet set. onStart fills them first from the display, then from the
	 * measured content frame.
	 */
	public static int fragmentViewHeight = 0;
	protected int mainPhotoContainerHeight, mainPhotoContainerWidth;
	private ImageFetcher mImageFetcher;
	
	private DisplayMetrics metrics;
	/**
	 * The fragment placed by onCreate or switchContent, saved under the key "mContent" in
	 * onSaveInstanceState. addFragmentToBackStack leaves it unchanged, so it keeps naming the
	 * screen beneath a pushed fragment.
	 */
	private Fragment mContent;
	private ExpandableMenuAdapter adapter;

	private ExpandableListView mExpandableList;
	/**
	 * Rebuilt by parseParentItemsXml and handed to the adapter; index i is group position i.
	 */
	private ArrayList<ExpandableMenuParentItem> menuItems;
	LinearLayout.LayoutParams listViewParameters, headerPanelParameters;
	FrameLayout.LayoutParams menuPanelParameters, slidingPanelParameters;

	private ImageView mainPhotoContainer;
	private RelativeLayout menuPanel;
	private User user;
	private TextView userNameView;
	/**
	 * Menu panel width, 85% of the display width and truncated; for example, 1080 px gives 918. It
	 * is set in initLayoutParams, which must run before initExpandadbleMenu reads it.
	 */
	private int panelWidth;
	private ImageView envelopView;
	private Button messagesCounterButton;
	/**
	 * Only the gearwheel button starts ProfileActivity with this code. The launch from onStart
	 * uses startActivity, so no result comes back for that one.
	 */
	private static final int PROFILE_ACTIVITY_START_REQUEST = 2;
	private TextView favoritsButton;
	private ImageButton gearwheelButton;
	/**
	 * Shared-preferences key holding a fully qualified fragment class name, written by closeAction
	 * and read in onCreate.
	 */
	private static final String LAST_STARTED_FRAGMENT_CLASS = "lastStartedFragment";
	/**
	 * Set by onCreate and switchContent. onCreate later recreates the class through
	 * Class.forName().newInstance(), so only classes with a public no-argument constructor can be
	 * restored.
	 */
	private String lastSwitchedToFragmentClassName;
	/**
	 * Starts at 0, so the first closeAction always falls outside the two-second window and shows
	 * the toast.
	 */
	private long lastTimeBackPressed;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// After a recreation, the fragment instance stored by onSaveInstanceState is recovered
		// under the same "mContent" key.
		if (savedInstanceState != null)
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		if (mContent == null)
		{
			// With no saved state, the class name remembered from the last double-back exit is
			// tried.
			String lastStartedFragmentClass = SharedPrefsHelper.getString(LAST_STARTED_FRAGMENT_CLASS);
			if (!TextUtils.isEmpty(lastStartedFragmentClass))
			{
				// Any failure is swallowed and leaves mContent null: an unknown class, a class
				// that is not a Fragment (the cast throws), or one without an accessible
				// no-argument constructor. The default screen then takes over.
				try
				{
					mContent = (Fragment) Class.forName(lastStartedFragmentClass).newInstance();
				}
				catch (Exception e)
				{
				}
			}
		}
		
		if (mContent == null)
			mContent = new AboutBuebchenFragment();
		// remembered by closeAction until a menu item switches the screen
		lastSwitchedToFragmentClassName = mContent.getClass().getName();
		
		// The layout must be set before the transaction, because the replace targets the
		// content_frame container inside it. The commit itself runs later on the main thread.
		setContentView(R.layout.content_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
	}

	@Override
	protected void onStart()
	{
		// Read on every start, so the header built by initComponents shows the latest profile
		// data, including after returning from ProfileActivity.
		user = User.getInstance();
		
		// The sizes are static and shared by all instances; the first onStart of each instance
		// makes its fetcher. The display size is used until the content frame is measured, then
		// the fetcher is resized to the measured frame.
		if (fragmentViewWidth == 0 || fragmentViewHeight == 0 || mImageFetcher == null)
		{
			fragmentViewWidth = DeviceInfo.displayWidth;
			fragmentViewHeight = DeviceInfo.displayHeight;
			// On the first pass this builds the fetcher at display size. If only the sizes were
			// zero and a fetcher already exists, it just resizes it.
			initImageFetcher();

			// refine the sizes once the content frame is measured
			ViewSizeHelper.requestViewSize(findViewById(R.id.content_frame), new ViewSizeHelper.IViewSize()
			{
				@Override
				public void onGotViewSize(int h, int w)
				{
					fragmentViewHeight = h;
					fragmentViewWidth = w;
					initImageFetcher();
				}
			});
		}
		// The menu layout is attached before initComponents, which looks up the menu's list, panel
		// and header views by id.
		setBehindContentView(R.layout.main_menu_frame);

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// With touch-above disabled, the menu opens only through code: showMenu in onBackPressed
		// and the calls in switchContent.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE); // no swipe opens the menu
		
		initComponents();

		// Launched without a request code. When the user returns, the next onStart re-reads the
		// User and rebuilds the header instead of onActivityResult handling it.
		if (!user.isProfileSet())
			startActivity(new Intent(this, ProfileActivity.class));

		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stores the current fragment so onCreate can get the same instance back through
		// getFragment with the matching key.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	/**
	 * This method switch fragment.
	 * 
	 * @param fragment
	 *            - instead of previous fragment
	 */
	public void switchContent(Fragment fragment)
	{
		mContent = fragment;
		FragmentManager fm = getSupportFragmentManager();
		// Pops every back-stack entry so that, after the switch, back goes straight to the menu
		// logic in onBackPressed. Each popBackStack call queues one pop; they run asynchronously
		// before the queued replace.
		int entryCount = fm.getBackStackEntryCount();
		for (int i = 0; i < entryCount; i++)
			fm.popBackStack();

		lastSwitchedToFragmentClassName = fragment.getClass().getName();
		// The class-name tag is what onActivityResult uses to find a PhotoAlbumFragment. Recording
		// the name here is what closeAction later persists.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, lastSwitchedToFragmentClassName).commit();
		// Closes the menu so the new screen is visible.
		getSlidingMenu().showContent();
	}

	/**
	 * This method switch fragment and save previous fragment to back stack.
	 * 
	 * @param fragment
	 */
	public void addFragmentToBackStack(Fragment fragment)
	{
		// Uses the same class-name tag as switchContent. addToBackStack lets onBackPressed pop
		// back to the previous screen. mContent and lastSwitchedToFragmentClassName are left as
		// they were.
		String fragmentTag = fragment.getClass().getName();
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, fragmentTag).addToBackStack(null).commit();
	}

	private void initComponents()
	{
		// Order matters: initLayoutParams computes panelWidth, which initExpandadbleMenu applies
		// to the menu panel.
		initLayoutParams();
		initExpandadbleMenu();
		initProfileContainer();
	}

	private void initProfileContainer()
	{
		// top main photo and name
		mainPhotoContainer = (ImageView) findViewById(R.id.user_photo_view);
		userNameView = (TextView) findViewById(R.id.name_text_view);
		setUserName(user);
		setUserImage(user);

		// wheel button
		gearwheelButton = (ImageButton) findViewById(R.id.gearwheel_button);
		gearwheelButton.setOnClickListener(this);

		// favorits button
		favoritsButton = (TextView) findViewById(R.id.menu_favorits_button);
		favoritsButton.setOnClickListener(this);
		updateFavoritesButtonText();

		// mail button
		envelopView = (ImageView) findViewById(R.id.envelop_view);
		envelopView.setOnClickListener(this);

		// messages count button
		messagesCounterButton = (Button) findViewById(R.id.mail_counter_button);
		messagesCounterButton.setOnClickListener(this);
		// The badge bitmap's width sets the counter's size. For a 40 px badge, the button becomes
		// 40x40, the envelope gets a 20 px top margin, and the counter a -20 px left margin, so
		// the badge overlaps the envelope by half its width.
		Bitmap counterIcon = ImageUtils.getBitmapFromRawResources(this, R.drawable.messages_counter_badge);
		int counterSize = counterIcon.getWidth();
		ViewSizeHelper.setHeightAndWitdh(messagesCounterButton, counterSize, counterSize);
		messagesCounterButton.setBackgroundResource(R.drawable.messages_counter_badge);

		LinearLayout.LayoutParams envelopParams = (LinearLayout.LayoutParams) envelopView.getLayoutParams();
		envelopParams.setMargins(0, counterSize / 2, 0, 0);
		envelopView.setLayoutParams(envelopParams);

		LinearLayout.LayoutParams counterParams = (LinearLayout.LayoutParams) messagesCounterButton.getLayoutParams();
		counterParams.setMargins(-counterSize / 2, 0, 0, 0);
		messagesCounterButton.setLayoutParams(counterParams);

		// Starts the sync chain. Because initComponents runs on every onStart, each start sends
		// immediately and restarts the hourly timer.
		processMessages();
	}

	/**
	 * INVISIBLE rather than GONE keeps the button's space, so the envelope does not shift. The
	 * count is persisted so processMessages can show it on the next start before the network
	 * answers.
	 */
	public void setMessagesCounter(int messagesCount)
	{
		// if zero, hide button and message counter, otherwise show it
		if(messagesCount == 0)
			messagesCounterButton.setVisibility(View.INVISIBLE);
		else
		{
			messagesCounterButton.setVisibility(View.VISIBLE);
			messagesCounterButton.setText(String.valueOf(messagesCount));
		}
		SharedPrefsHelper.save(Constants.WM_NEW_MESSAGES_COUNT, Integer.valueOf(messagesCount));
	}

	public void processMessages()
	{
		// set local messages count if exists
		int messagesCount = SharedPrefsHelper.getInt(Constants.WM_NEW_MESSAGES_COUNT, 0);
		// Only a positive stored count is applied; a zero leaves the button in whatever state the
		// layout or an earlier call set.
		if(messagesCount > 0)
			setMessagesCounter(messagesCount);
		
		final Context context = getApplicationContext();
		MessagesDBTableHelper helper = new MessagesDBTableHelper(context);
		// The JSON read here is both the request payload and, in onSuccess, the list marked as
		// sent. Messages queued after this read are not marked and wait for the next cycle.
		final String messagesJson = helper.getWaitingUserMessages();
		
		// Both callbacks call scheduleNewMessagesCheck, so the hourly chain continues after
		// network errors as well as after successes.
		APIHelper.sendAndGetMessages(context, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String serverAnswer)
			{
				Log.w(this, "processMessages() " + serverAnswer);
				// after success, mark the sent messages as sent
				MessagesDBTableHelper helper = new MessagesDBTableHelper(context);
				helper.updateMessagesStateAsSent(messagesJson);
				// save answers
				int messagesCount = helper.saveAnswers(context, serverAnswer);
				Log.w(this, "processMessages().sendAndGetMessages().onSuccess().saveAnswers() messagesCount: " + messagesCount);
				if (messagesCount > 0)
					setMessagesCounter(messagesCount);

				scheduleNewMessagesCheck();
			};

			@Override
			public void onFailure(Throwable error, String reason)
			{
				super.onFailure(error, reason);
				Log.w(this, "AsyncHttp.onFailure(): " + error + "\nreason:" + reason);
				scheduleNewMessagesCheck();
			}
		}, messagesJson);
	}
	
	/**
	 * Runs processMessages again after 1000 * 60 * 60 = 3,600,000 ms; a check already waiting is
	 * replaced, so one chain runs however often processMessages is called.
	 */
	protected void scheduleNewMessagesCheck()
	{
		mHandler.removeCallbacksAndMessages(null);
		// The delay is posted on mHandler. The inner runOnUiThread makes sure processMessages
		// touches the views on the UI thread.
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// run in UI thread
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						processMessages();
					}
				});
			}
		}, 1000 * 60 * 60);	// once an hour
	}

	protected void setUserImage(User user)
	{
		Bitmap avatarBitmap = user.getAvatar();
		mainPhotoContainer.setImageBitmap(avatarBitmap);
	}

	private void setUserName(User user)
	{
		// Produces "surname name" with a single space; for surname X and name Y, the text is "X
		// Y". StringBuffer.append writes "null" for a null field.
		StringBuffer userName = new StringBuffer();
		userName.append(user.surName).append(" ").append(user.name);
		userNameView.setText(userName);
	}

	private void initLayoutParams()
	{
		metrics = new DisplayMetrics();
		// Fills metrics from the default display, and panelWidth is derived from its widthPixels.
		// For example, 720 px gives 612.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		panelWidth = (int) (metrics.widthPixels * 0.85);
	}
	
	public void hideKeyboard()
	{
		Log.w(this, "hideKeyboard()");
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focusedView = getCurrentFocus();

		// With no focused view there is no window token. toggleSoftInput flips the keyboard state,
		// so it is guarded by isAcceptingText to avoid opening a keyboard that is already hidden.
		if (focusedView == null)
		{
			if (inputMethodManager.isAcceptingText())
				inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
		}
		else
		{
			// re-set the text of a focused EditText
			if (focusedView instanceof EditText)
			{
				EditText editText = (EditText) focusedView;
				// Replacing the content with a plain String copy of the same text drops any spans
				// attached to it before the keyboard is hidden.
				editText.setText(editText.getText().toString());
			}
			inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	private void initExpandadbleMenu()
	{
		menuPanel = (RelativeLayout) findViewById(R.id.menuPanel);
		ViewSizeHelper.setWidth(menuPanel, panelWidth);
		mExpandableList = (ExpandableListView) findViewById(R.id.expand_list);

		// The list's built-in arrow and dividers are removed. Each parent item carries its own
		// indicator drawables, set in parseParentItemsXml.
		mExpandableList.setGroupIndicator(null);
		mExpandableList.setDivider(null);
		mExpandableList.setDividerHeight(0);

		// menuItems is reassigned by this call, so it must run before the adapter is created with
		// it.
		parseParentItemsXml(R.layout.expand_menu_parent_items);
		adapter = new ExpandableMenuAdapter(MainActivity.this, menuItems);

		mExpandableList.setAdapter(adapter);
		mExpandableList.setOnGroupExpandListener(this);
		mExpandableList.setOnGroupClickListener(this);
		mExpandableList.setOnChildClickListener(this);
	}

	private void parseParentItemsXml(int menu)
	{
		menuItems = new ArrayList<ExpandableMenuParentItem>();
		try
		{
			// In a compiled XML resource, attributes that reference resources read back as "@"
			// followed by the decimal id. Stripping "@" and parsing turns, for example, "@123"
			// into 123.
			XmlResourceParser xpp = getResources().getXml(menu);
			// Moves past START_DOCUMENT so the loop begins at the root element. Only item tags
			// produce entries.
			xpp.next();
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				if (eventType == XmlPullParser.START_TAG)
				{
					if (xpp.getName().equals("item"))
					{
						String textId = xpp.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
						String iconId = xpp.getAttributeValue("http://schemas.android.com/apk/res/android", "icon");
						String resId = xpp.getAttributeValue("http://schemas.android.com/apk/res/android", "id");

						ExpandableMenuParentItem item = new ExpandableMenuParentItem();
						item.id = 0;
						try
						{
							// A bad number is logged and leaves id at 0. A missing attribute makes
							// resId null, and that exception is caught only by the outer handler,
							// which stops parsing with the items gathered so far.
							item.id = Integer.valueOf(resId.replace("@", ""));
						}
						catch (NumberFormatException e)
						{
							e.printStackTrace();
						}

						item.setTitle(resourceIdToString(textId));

						int iconRes = 0;
						try
						{
							iconRes = Integer.valueOf(iconId.replace("@", ""));
						}
						catch (NumberFormatException e)
						{
							e.printStackTrace();
						}
						item.setIcon(iconRes);

						// The item's id picks its child list and styling. Groups with children use
						// the "down" and "up_selected" chevrons; the childless timer and places
						// groups use the plain and "selected" ones. An id outside these cases
						// keeps the defaults and no child list.
						switch (item.id)
						{
						case R.id.expand_menu_parent0:
							item.mArrayChildren = parseChildItemsXml(R.layout.expand_menu_0_child_items);
							item.setIndicator(R.drawable.chevron_pink_down);
							item.setIconPressed(R.drawable.menu_icon_mother_selected);
							item.setIndicatorPressed(R.drawable.chevron_up_selected);
							item.setBackgroundColor(this.getResources().getColor(R.color.menu_pink));
							break;

						case R.id.expand_menu_parent1:
							item.mArrayChildren = new ArrayList<ExpandableMenuChildItem>();
							item.setIndicator(R.drawable.chevron_pink);
							item.setIconPressed(R.drawable.menu_icon_timer_selected);
							item.setIndicatorPressed(R.drawable.chevron_selected);
							item.setBackgroundColor(this.getResources().getColor(R.color.menu_pink));
							break;

						case R.id.expand_menu_parent2:
							item.mArrayChildren = parseChildItemsXml(R.layout.expand_menu_2_child_items);
							item.setIndicator(R.drawable.chevron_green_down);
							item.setIconPressed(R.drawable.menu_icon_progress_selected);
							item.setIndicatorPressed(R.drawable.chevron_up_selected);
							item.setBackgroundColor(this.getResources().getColor(R.color.menu_green));
							break;

						case R.id.expand_menu_parent3:
							item.mArrayChildren = parseChildItemsXml(R.layout.expand_menu_3_child_items);
							item.setIndicator(R.drawable.chevron_cyan_down);
							item.setIconPressed(R.drawable.menu_icon_media_selected);
							item.setIndicatorPressed(R.drawable.chevron_up_selected);
							item.setBackgroundColor(this.getResources().getColor(R.color.menu_cyan));
							break;

						case R.id.expand_menu_parent4:
							item.mArrayChildren = new ArrayList<ExpandableMenuChildItem>();
							item.setIndicator(R.drawable.chevron_orange);
							item.setIconPressed(R.drawable.menu_icon_places_selected);
							item.setIndicatorPressed(R.drawable.chevron_selected);
							item.setBackgroundColor(this.getResources().getColor(R.color.menu_orange));
							break;

						case R.id.expand_menu_parent5:
							item.mArrayChildren = parseChildItemsXml(R.layout.expand_menu_5_child_items);
							item.setIndicator(R.drawable.chevron_purple_down);
							item.setIconPressed(R.drawable.menu_icon_reference_selected);
							item.setIndicatorPressed(R.drawable.chevron_up_selected);
							item.setBackgroundColor(this.getResources().getColor(R.color.menu_purple));
							break;
						}

						// Items are appended in document order, which is what makes the
						// MAIN_MENU_GROUP values line up with list positions.
						menuItems.add(item);
					}
				}
				eventType = xpp.next();
			}
			xpp.close();
		}
		catch (Exception e)
		{
			// On any exception the menu is built from whatever items were added before the
			// failure.
			e.printStackTrace();
		}
	}

	private ArrayList<ExpandableMenuChildItem> parseChildItemsXml(int resource)
	{
		ArrayList<ExpandableMenuChildItem> childItems = new ArrayList<ExpandableMenuChildItem>();
		try
		{
			XmlResourceParser xpp = getResources().getXml(resource);
			xpp.next();
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				if (eventType == XmlPullParser.START_TAG)
				{
					if (xpp.getName().equals("item"))
					{
						String textId = xpp.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
						String resId = xpp.getAttributeValue("http://schemas.android.com/apk/res/android", "id");

						ExpandableMenuChildItem item = new ExpandableMenuChildItem();
						item.id = 0;
						try
						{
							item.id = Integer.valueOf(resId.replace("@", ""));
						}
						catch (NumberFormatException e)
						{
							e.printStackTrace();
						}
						item.title = resourceIdToString(textId);

						childItems.add(item);
					}
				}
				eventType = xpp.next();
			}
			xpp.close();
			return childItems;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return childItems;
	}

	// if string contains "@", resolves it as a string resource id
	private String resourceIdToString(String text)
	{
		if (text.contains("@"))
		{
			String id = text.replace("@", "");
			int res = 0;
			try
			{
				res = Integer.valueOf(id);
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
			text = getResources().getString(res);
		}
		return text;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// pass the result to the active Facebook session
		Session session = Session.getActiveSession();
		if (session != null)
			session.onActivityResult(this, requestCode, resultCode, data);

		// nothing to do for cancelled activities
		if (resultCode == RESULT_CANCELED)
			return;
		
		Fragment fragment;
		switch (requestCode)
		{
		case PHOTO_ALBUM_ACTION_PHOTO_FROM_CAMERA:
			// The photo album is found through the class-name tag set by switchContent or
			// addFragmentToBackStack. If it is not in the manager, the result is dropped.
			fragment = getSupportFragmentManager().findFragmentByTag(PhotoAlbumFragment.class.getName());
			if (fragment != null)
				fragment.onActivityResult(requestCode, resultCode, data);
			break;

		case PHOTO_ALBUM_ACTION_PHOTO_FROM_GALLERY:
			fragment = getSupportFragmentManager().findFragmentByTag(PhotoAlbumFragment.class.getName());
			if (fragment != null)
				fragment.onActivityResult(requestCode, resultCode, data);
			break;

		case PROFILE_ACTIVITY_START_REQUEST:
			// Reads the extra from the returned Intent; the avatar bitmap is reloaded only when
			// ProfileActivity reports a change.
			boolean isAvatarChanged = data.getBooleanExtra(ProfileActivity.IS_AVATAR_CHANGED_FLAG, false);
			User user = User.getInstance(); // get again for make sure there is
											// fresh data
			setUserName(user);
			if (isAvatarChanged)
				setUserImage(user);
			// Redraws the menu list so rows reflect any changed data.
			resetMenuItems();
			break;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		// The timer and places groups have no branch here because they have no children and are
		// handled in onGroupClick. Unknown positions do nothing.
		switch (groupPosition)
		{
		case MAIN_MENU_GROUP_MOTHER_AND_KID:
			switch (childPosition)
			{
			case ZERO_GROUP_CHILD_ITEM_MOTHER:
				switchContent(new MotherFragment());
				break;

			case ZERO_GROUP_CHILD_ITEM_KID:
				switchContent(new ChildFragment());
				break;
			}
			break;

		case MAIN_MENU_GROUP_PROGRESS:
			switch (childPosition)
			{
			case SECOND_GROUP_CHILD_ITEM_WEIGHT_GRAPHS:
				switchContent(new DynamicsHeightWeightFragment());
				break;

			case SECOND_GROUP_CHILD_ITEM_BREAST_FEEDING:
				switchContent(new DynamicsBreastFeedingFragment());
				break;

			case SECOND_GROUP_CHILD_ITEM_CHEST_GRAPHS:
				switchContent(new DynamicsGirthFragment());
				break;

			case SECOND_GROUP_CHILD_ITEM_FEEDING_GROWTH:
				switchContent(new FeedingGrowthTableFragment());
				break;

			case SECOND_GROUP_CHILD_ITEM_VACCINATION:
				switchContent(new VaccinationCalendarFragment());
				break;

			case SECOND_GROUP_CHILD_ITEM_CALENDAR:
				switchContent(new CalendarFragment());
				break;

			case SECOND_GROUP_CHILD_ITEM_ORGANIZER:
				switchContent(new WeeklyFragment());
				break;

			case SECOND_GROUP_CHILD_ITEM_MOTHER_WEIGHT_GRAPHS:
				switchContent(new DynamicsMotherWeightFragment());
				break;
			}
			break;

		case MAIN_MENU_GROUP_MEDIA:
			switch (childPosition)
			{
			case THIRD_GROUP_CHILD_ITEM_LULLABIES:
				switchContent(new LullabyFragment());
				break;

			case THIRD_GROUP_CHILD_ITEM_FAIRY_TALES:
				switchContent(new FairyTalesFragment());
				break;

			case THIRD_GROUP_CHILD_ITEM_JOKES:
				switchContent(new JokesFragment());
				break;

			case THIRD_GROUP_CHILD_ITEM_MUSIC:
				switchContent(new MusicFragment());
				break;

			case THIRD_GROUP_CHILD_ITEM_HOROSCOPE:
				switchContent(new HoroscopeFragment());
				break;

			case THIRD_GROUP_CHILD_ITEM_PHOTOS:
				switchContent(new PhotoAlbumFragment());
				break;
			}
			break;

		case MAIN_MENU_GROUP_REFERENCE_BOOK:
			switch (childPosition)
			{
			case FIFTH_GROUP_CHILD_ITEM_PRODUCTS:
				switchContent(new ProductsFragment());
				break;

			case FIFTH_GROUP_CHILD_ITEM_ABOUT:
				switchContent(new AboutBuebchenFragment());
				break;

			case FIFTH_GROUP_CHILD_ITEM_FAQ:
				switchContent(new FAQFragment());
				break;
			case FIFTH_GROUP_CHILD_ITEM_QUESTION:
				switchContent(new ExpertQuestionFragment());
				break;
			}
			break;
		}
		// Returning false leaves the click unconsumed by this listener.
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
	{
		switch (groupPosition)
		{
		case MAIN_MENU_GROUP_TIMER:
			switchContent(new BirthPainsTimerFragment());
			break;

		case MAIN_MENU_GROUP_PLACES:
			switchContent(new PlacesFragment());
			break;
		}
		// Returning false lets the list run its default expand or collapse for every group,
		// including the two that switch screens here.
		return false;
	}

	@Override
	public void onClick(View v)
	{
		if (v == gearwheelButton)
		{
			startActivityForResult(new Intent(this, ProfileActivity.class), PROFILE_ACTIVITY_START_REQUEST);
		}
		else if (v == favoritsButton)
		{
			switchContent(new FavoritesFragment());
		}
		else if (v == envelopView || v == messagesCounterButton)
		{
			switchContent(new MessagesFragment());
		}
	}

	@Override
	public void onGroupExpand(int groupPosition)
	{
		// Keeps at most one group open. With six groups, expanding position 3 collapses 0, 1, 2, 4
		// and 5.
		int groupCount = adapter.getGroupCount();
		for (int i = 0; i < groupCount; i++)
		{
			if (i != groupPosition)
				mExpandableList.collapseGroup(i);
		}
	}

	public void updateFavoritesButtonText()
	{
		int favoritsNumber = DataManager.getFavoritesNumber();
		// Zero favorites shows an empty label instead of "0".
		favoritsButton.setText(favoritsNumber > 0 ? String.valueOf(favoritsNumber) : "");
	}

	public void resetMenuItems()
	{
		// Only notifies the adapter; menuItems itself is not rebuilt.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed()
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		int intBackStackEntryCount = fragmentManager.getBackStackEntryCount();
		// The back stack holds only fragments pushed by addFragmentToBackStack, because
		// switchContent empties it. Those are popped first through the default back handling.
		if (intBackStackEntryCount > 0)
		{
			super.onBackPressed();
		}
		else
		{
			SlidingMenu slidingMenu = getSlidingMenu();
			if (slidingMenu.isMenuShowing())
			{
				Log.w(this, "Menu is showing -> closeActiovn()");
				closeAction();
			}
			else
			{
				Log.w(this, "Menu is not showing -> showMenu()");
				slidingMenu.showMenu();
			}
		}
	}

	private void closeAction()
	{
		// Two presses within 2000 ms exit. For example, a press at 10,000 ms stores the time and
		// shows the toast; a press at 11,500 ms (difference 1,500) saves the screen's class name
		// for the next onCreate and finishes; a press at 12,500 ms instead would show the toast
		// again and restart the window.
		if (System.currentTimeMillis() - lastTimeBackPressed <= 2000L)
		{
			SharedPrefsHelper.save(LAST_STARTED_FRAGMENT_CLASS, lastSwitchedToFragmentClassName);
			finish();
		}
		else
		{
			lastTimeBackPressed = System.currentTimeMillis();
			Toast.makeText(this, R.string.toast_exit_msg, Toast.LENGTH_SHORT).show();
		}
	}

	protected void initImageFetcher()
	{
		if (mImageFetcher != null)
		{
			// An existing fetcher is only resized, and only when both sizes are positive, so a
			// zero measurement never shrinks it.
			if (fragmentViewWidth > 0 && fragmentViewHeight > 0)
				mImageFetcher.setImageSize(fragmentViewWidth, fragmentViewHeight);
		}
		else
		{
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(0.3f); // Set memory cache to 30% of mem class
			// The first fetcher takes the current static sizes. Its cache is registered with this
			// activity's fragment manager.
			mImageFetcher = new ImageFetcher(this, fragmentViewWidth, fragmentViewHeight);
			mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
			mImageFetcher.setImageFadeIn(true);
		}
	}

	public ImageFetcher getImageFetcher()
	{
		// Every call resets the one shared fetcher to the frame size, undoing any size set through
		// getImageFetcher(int). The size applies to all later loads until the next call.
		mImageFetcher.setImageSize(fragmentViewWidth, fragmentViewHeight);
		return mImageFetcher;
	}
	
	public ImageFetcher getImageFetcher(int maxSideSize)
	{
		// Sets the size on the same shared fetcher, so it affects every user of it until the next
		// call changes it.
		mImageFetcher.setImageSize(maxSideSize);
		return mImageFetcher;
	}
	
	@Override
	protected void onDestroy()
	{
		// mImageFetcher is created in onStart, so it may be null if the activity never started.
		if (mImageFetcher != null)
			mImageFetcher.closeCache();
		// Drops the pending hourly check so processMessages never runs after the activity is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	protected void onRestart()
	{
		Log.w(this, "onRestart()");
		// onRestart comes before onStart, so the app helpers are re-initialized before onStart
		// uses SharedPrefsHelper, the User and the fetcher.
		App.initHelpers(getApplicationContext());
		super.onRestart();
	}
}
