/*
 * Shows one message, or the whole conversation it belongs to, as a list with round icons, and lets
 * the user add replies to a doctor or mother thread. initView calls initData first. initData reads
 * the "message" argument and loads either the thread's messages from the database or a one-item
 * list. initView then builds icon bitmaps by category and binds the inner adapter, which reads the
 * shared messages list and the prepared bitmaps on every getView. A send click saves a new message
 * under the current threadId and appends it to that same list, so the adapter's refresh shows it.
 */
package ru.prirevex.android.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.stanko.image.ImageUtils;
import com.stanko.tools.ViewSizeHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ru.prirevex.android.R;
import ru.prirevex.android.activities.MainActivity;
import ru.prirevex.android.bean.Message;
import ru.prirevex.android.bean.User;
import ru.prirevex.android.db.MessagesDBTableHelper;
import ru.prirevex.android.views.BuebchenActionBar;

public class MessageDetailsFragment extends AbstractFragment implements
		View.OnClickListener {

	/**
	 * Border width in pixels for the ring drawn by getBitmapClippedCircle.
	 */
	private final static int CIRCLE_STROKE_WIDTH = 5;

	private int screenWidth;
	/**
	 * Icon side in pixels, scaled from the fragment width on a 640-wide base; it sizes the bitmaps
	 * and also sets the row margins and paddings.
	 */
	private int iconSize;
	private int grayColor, purpleColor;
	/**
	 * Rows shown by the adapter; the send handler appends to this same list, so it must be loaded
	 * before a reply is sent.
	 */
	private ArrayList<Message> messages;
	private ThreadListViewItemAdapter adapter;

	private Message message;

	private ListView listView;
	private BuebchenActionBar actionBar;
	private LinearLayout sendButtonContainer;

	/**
	 * Key shared by every message of a conversation; replies are saved under it, and it stays 0
	 * for categories that are not threaded.
	 */
	private int threadId;
	private EditText editText;
	private Button sendButton;
	/**
	 * These bitmaps are built once in initView and reused by every row; a category whose bitmap
	 * was not built shows no icon.
	 */
	private Bitmap roundedUserAvatar = null;
	private Bitmap roundedDoctorAvatar = null;
	private Bitmap resizedWikiIcon = null;

	/**
	 * Shared day/month/year formatter; the US locale keeps the output format independent of the
	 * device locale.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy",
			Locale.US);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return getOnCreateView(inflater, R.layout.fragment_message_details);
	}

	/**
	 * Must run before anything reads messages, threadId or iconSize, which is why initView calls
	 * it first.
	 */
	private void initData() {
		Bundle args = getArguments();

		MessagesDBTableHelper messagesHelper = new MessagesDBTableHelper(getActivity());
		message = (Message) args.getSerializable("message");

		// Threaded categories load the whole conversation; any other category is shown alone.
		if (message != null && (message.category == Message.DOCTOR_MESSAGE_CATEGORY || message.category == Message.MOTHER_MESSAGE_CATEGORY)) {
			// A root message has threadId 0, so its own id is the thread key and replies carry
			// that id; e.g. a root with id 12 and a reply with threadId 12 both give 12.
			threadId = message.threadId == 0 ? message.id : message.threadId;
			messages = messagesHelper.getBranchMessages(threadId);
		} else {
			messages = new ArrayList<Message>();
			messages.add(message);
		}

		grayColor = getResources().getColor(R.color.message_wiki_gray_border);
		purpleColor = getResources().getColor(
				R.color.message_wiki_purple_border);
		screenWidth = MainActivity.fragmentViewWidth;
		// Example: width 640 gives 84; width 1080 gives 1080*84/640 = 141 after integer division.
		iconSize = screenWidth * 84 / 640;
	}

	@Override
	protected void initView() {
		initData();

		View view = getView();

		actionBar = (BuebchenActionBar) view
				.findViewById(R.id.message_details_action_bar);
		actionBar.setBackButton(this);
		actionBar.disableRightButton();
		actionBar.setTitle(getString(message.categoryTitle));
		sendButtonContainer = (LinearLayout) view
				.findViewById(R.id.message_details_send_button_container);

		editText = (EditText) view.findViewById(R.id.message_details_edit_text);
		sendButton = (Button) view
				.findViewById(R.id.message_details_button_reply);
		sendButton.setOnClickListener(this);

		// Only threaded categories get the reply bar and the two avatar bitmaps; other categories
		// get only the wiki icon.
		if (message != null) {
			if (message.category == Message.MOTHER_MESSAGE_CATEGORY || message.category == Message.DOCTOR_MESSAGE_CATEGORY) {
				sendButtonContainer.setVisibility(View.VISIBLE);
				initUserThreadIcons();
			} else {
				initAutoMessageIcon();
			}

			listView = (ListView) view
					.findViewById(R.id.message_details_list_view);
			adapter = new ThreadListViewItemAdapter();
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Crops the avatar to a centred square before resizing so the circle is not stretched, e.g.
	 * 300x200 crops to 200x200 and then scales to iconSize. With no avatar, roundedUserAvatar
	 * stays null and mother rows show no icon.
	 */
	private void initUserThreadIcons() {
		Bitmap bitmap = User.getInstance().getAvatar();
		if (bitmap != null) {
			int cropSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
			bitmap = ImageUtils.getBitmapByCropFromCenterWithScaling(bitmap,
					cropSize, cropSize);
			bitmap = ImageUtils.getResizedBitmap(bitmap, iconSize, iconSize);
			roundedUserAvatar = getBitmapClippedCircle(bitmap, grayColor);
		}

		bitmap = ImageUtils.getResizedBitmapFromResources(getActivity(),
				R.drawable.messages_doctor_icon, iconSize, iconSize);
		// The doctor icon gets a purple ring, while the user's avatar gets a gray one.
		roundedDoctorAvatar = getBitmapClippedCircle(bitmap, purpleColor);
	}

	private void initAutoMessageIcon() {
		resizedWikiIcon = ImageUtils.getResizedBitmapFromResources(
				getActivity(), R.drawable.messages_w, iconSize, iconSize);
		// The rectangular resize is replaced by its circular copy.
		resizedWikiIcon = getBitmapClippedCircle(resizedWikiIcon, purpleColor);
	}

	private CharSequence getMessageDate(long time) {
		Date date = new Date(time);
		return formatter.format(date);
	}

	/**
	 * Returns a new ARGB bitmap of the same size, transparent outside the largest centred circle
	 * and ringed in borderColor; null in gives null out. Example: an 84x84 input gives radius 42
	 * centred at (42,42).
	 */
	private Bitmap getBitmapClippedCircle(Bitmap bitmap, int borderColor) {
		final Bitmap outputBitmap;

		if (bitmap == null) {
			outputBitmap = null;
		} else {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			outputBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			final int radius = Math.min(width, height) / 2;
			final Path path = new Path();
			path.addCircle(width / 2, height / 2, radius, Path.Direction.CCW);

			final Canvas canvas = new Canvas(outputBitmap);
			// The clip stays in force for the ring drawn below, so only the inner half of the
			// stroke lands inside the circle.
			canvas.clipPath(path);
			canvas.drawBitmap(bitmap, 0, 0, null);

			final Paint paint = new Paint();
			paint.setColor(borderColor);
			paint.setStrokeWidth(CIRCLE_STROKE_WIDTH);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(width / 2, height / 2, radius, paint);

		}

		return outputBitmap;
	}

	@Override
	public void onClick(View view) {
		// The reply is saved first; only a positive id from the database appends it and clears the
		// input, so a failed save leaves the typed text for another try.
		if (view == sendButton) {
			String text = editText.getText().toString();
			if (TextUtils.isEmpty(text)) {
				Toast.makeText(getActivity(),
						R.string.fragment_message_details_error,
						Toast.LENGTH_SHORT).show();
			} else {
				// Tagged with threadId so getBranchMessages returns it with the rest of the
				// conversation.
				Message newMessage = new Message(System.currentTimeMillis(),
						text, null, true, 0, threadId);
				MessagesDBTableHelper helper = new MessagesDBTableHelper(getActivity());
				int newMessageId = helper.save(newMessage);
				if (newMessageId > 0) {
					messages.add(newMessage);
					adapter.notifyDataSetChanged();
					editText.setText("");
				}
				// The keyboard is hidden whether or not the save succeeded.
				hideKeyboard();
			}
		}

	}

	/**
	 * Row adapter over the fragment's messages field; it reads the field on each call, so appended
	 * replies appear after notifyDataSetChanged.
	 */
	final class ThreadListViewItemAdapter extends BaseAdapter {
		private final LayoutInflater inflater = getActivity()
				.getLayoutInflater();

		public ThreadListViewItemAdapter() {
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; nothing here looks rows up by id.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Message currentMessage = messages.get(position);

			ViewHolder viewHolder;
			// Sizes, margins and paddings are set only when a row is first inflated; recycled rows
			// keep them and only get new content below.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.fragment_message_details_list_item, null);
				convertView.setPadding(10, 10, 10, 10);

				ImageView messageIconView = (ImageView) convertView
						.findViewById(R.id.message_wiki_details_image_view);
				RelativeLayout dateContainer = (RelativeLayout) convertView
						.findViewById(R.id.message_wiki_title_date_container);
				TextView titleView = (TextView) convertView
						.findViewById(R.id.message_wiki_details_title_text_view);
				TextView messageDateView = (TextView) convertView
						.findViewById(R.id.message_wiki_details_date_text_view);
				LinearLayout messageContainer = (LinearLayout) convertView
						.findViewById(R.id.message_wiki_text_container);
				TextView messageContentView = (TextView) convertView
						.findViewById(R.id.message_wiki_details_content_view);
				TextView messageContentClickable = (TextView) convertView
						.findViewById(R.id.message_wiki_details_content_clickable_view);

				ViewSizeHelper.setHeightAndWitdh(messageIconView, iconSize,
						iconSize);
				RelativeLayout.LayoutParams dateContainerParams = (RelativeLayout.LayoutParams) dateContainer
						.getLayoutParams();
				// Example with iconSize 84: the date block starts 84 px in and is 42 px tall, the
				// message box starts 42 px in, and its text is padded a further 47 px.
				dateContainerParams.setMargins(iconSize, 0, 0, 0);
				dateContainerParams.height = iconSize / 2;
				dateContainer.setLayoutParams(dateContainerParams);

				RelativeLayout.LayoutParams purpleContainerParams = (RelativeLayout.LayoutParams) messageContainer
						.getLayoutParams();
				purpleContainerParams.setMargins(iconSize / 2, 0, 0, 0);
				messageContainer.setLayoutParams(purpleContainerParams);

				titleView.setPadding(5, 0, 10, 0);
				messageContentView.setPadding(iconSize / 2 + 5, 0, 10, 5);
				messageContentClickable.setPadding(iconSize / 2 + 5, 0, 10, 5);

				viewHolder = new ViewHolder(messageIconView, dateContainer,
						titleView, messageDateView, messageContainer,
						messageContentView, messageContentClickable);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A category not matched below keeps background 0 and a null icon, which clears both
			// on a recycled row.
			int messageBackgroundRes = 0;
			Bitmap iconBitmap = null;

			// Action and wiki-mom rows share the wiki icon and purple background; doctor rows
			// share only the background.
			switch (currentMessage.category) {
			case Message.DOCTOR_MESSAGE_CATEGORY:
				messageBackgroundRes = R.drawable.messages_wiki_purple_bg;
				iconBitmap = roundedDoctorAvatar;
				break;
			case Message.MOTHER_MESSAGE_CATEGORY:
				messageBackgroundRes = R.drawable.messages_wiki_gray_bg;
				iconBitmap = roundedUserAvatar;
				break;
			case Message.ACTION_MESSAGE_CATEGORY:
				messageBackgroundRes = R.drawable.messages_wiki_purple_bg;
				iconBitmap = resizedWikiIcon;
				break;
			case Message.WIKI_MOM_MESSAGE_CATEGORY:
				messageBackgroundRes = R.drawable.messages_wiki_purple_bg;
				iconBitmap = resizedWikiIcon;
				break;
			}

			viewHolder.messageIconView.setImageBitmap(iconBitmap);
			viewHolder.messageContainer
					.setBackgroundResource(messageBackgroundRes);
			viewHolder.titleView.setText(currentMessage.label);
			viewHolder.messageDateView.setText(getMessageDate(currentMessage.date));
			viewHolder.messageContentView.setText(currentMessage.text);

			return convertView;
		}

	}

	/**
	 * Caches the row views that getView rebinds on each call, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public final ImageView messageIconView;
		public final TextView titleView;
		public final TextView messageDateView;
		public final LinearLayout messageContainer;
		public final TextView messageContentView;

		public ViewHolder(ImageView messageIconView,
				RelativeLayout dateContainer, TextView titleView,
				TextView messageDateView, LinearLayout messageContainer,
				TextView messageContentView, TextView messageContentClickable) {
			this.messageIconView = messageIconView;
			this.titleView = titleView;
			this.messageDateView = messageDateView;
			this.messageContainer = messageContainer;
			this.messageContentView = messageContentView;
		}

	}

}
