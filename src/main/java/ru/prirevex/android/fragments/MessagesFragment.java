/*
 * Lists all stored messages with category icons, opens a detail screen on tap, and deletes a
 * message or thread through a long press, context menu and confirmation dialog. initView loads the
 * list and icons and starts a network exchange that uploads waiting user messages and saves the
 * replies. It then shows either the list or an empty-state image. onReturnToFragment reloads from
 * the database and refreshes the adapter; it runs on return and after the exchange succeeds.
 * itemPositionToEdit carries the long-pressed row through the menu and dialog to the deletion.
 */
package ru.prirevex.android.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.stanko.image.ImageUtils;
import com.stanko.tools.Log;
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
import ru.prirevex.android.utils.APIHelper;
import ru.prirevex.android.views.BuebchenActionBar;

public class MessagesFragment extends AbstractFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {
	
	BuebchenActionBar actionBar;
	
	private MessagesListViewItemAdapter adapter;

	private ListView listView;
	
	private ArrayList<Message> messages;
	private SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
	
	/**
	 * Row index of the last long press, or -1 before any; read later by the dialog check and by
	 * the deletion.
	 */
	private int itemPositionToEdit = -1;
	
	/**
	 * One builder reused for every confirmation; each showAlertDialog call overwrites its message
	 * and buttons.
	 */
	private AlertDialog.Builder alertDialog;
	
	private int iconSize;
	/**
	 * Created in initData; onReturnToFragment treats null here as meaning initData has not run.
	 */
	private MessagesDBTableHelper messagesHelper;
	private Bitmap roundedUserAvatar = null;
	private Bitmap roundedDoctorAvatar = null;
	private Bitmap resizedPromoIcon = null;
	private Bitmap resizedWikiIcon = null;
	
	private ImageView noMessagesBgView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return getOnCreateView(inflater, R.layout.fragment_messages);
	}
	
	/**
	 * iconSize must be set before initIcons, since every icon is sized from it.
	 */
	private void initData() {
		messagesHelper = new MessagesDBTableHelper(getActivity());
		messages = messagesHelper.getAllMessages();
			
		int screenWidth = MainActivity.fragmentViewWidth;
		iconSize = (screenWidth * 84) / 640;
		initIcons();
	}
	
	private void initIcons() {
		resizedPromoIcon = ImageUtils.getResizedBitmapFromResources(getActivity(), R.drawable.messages_gift_icon, iconSize, iconSize);
		resizedWikiIcon = ImageUtils.getResizedBitmapFromResources(getActivity(), R.drawable.messages_wiki_icon, iconSize, iconSize);
		// The user avatar is clipped at its original size and then resized, while the doctor icon
		// is resized first and then clipped; neither gets a ring here.
		roundedUserAvatar = getBitmapClippedCircle(User.getInstance().getAvatar());
		roundedUserAvatar = ImageUtils.getResizedBitmap(roundedUserAvatar, iconSize, 0);
		roundedDoctorAvatar = ImageUtils.getResizedBitmapFromResources(getActivity(), R.drawable.messages_doctor_icon, iconSize, iconSize);
		roundedDoctorAvatar = getBitmapClippedCircle(roundedDoctorAvatar);
	}

	@Override
	protected void initView() {
		initData();
		processMessages();
		
		View view = getView();
		initActionBar(view);
		
		alertDialog = new AlertDialog.Builder(getActivity());

		listView = (ListView) view.findViewById(R.id.fragment_messages_list_view);
		noMessagesBgView = (ImageView) view.findViewById(R.id.fragment_messages_bg);
		
		((MainActivity)getActivity()).setMessagesCounter(0);
		if (listView != null) {
			// Clears any earlier adapter; initList sets a new one only when there are messages.
			listView.setAdapter(null);
		}
		
		if (messages == null || messages.size() == 0) {
			noMessagesBgView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			noMessagesBgView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			initList();
		}
	}

	private void initList() {
		adapter = new MessagesListViewItemAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}
	
	private void initActionBar(View view) {
		actionBar = (BuebchenActionBar) view.findViewById(R.id.fragment_messages_action_bar);
		actionBar.setTitle(R.string.fragment_messages_title);
		actionBar.setToggleButton(this);
		actionBar.disableRightButton();
	}
	
	/**
	 * Same circular clip as the detail screen but without a ring: pixels outside the largest
	 * centred circle become transparent, and null gives null.
	 */
	public Bitmap getBitmapClippedCircle(Bitmap bitmap) {
        final Bitmap outputBitmap;
        
        if (bitmap == null) {
        	outputBitmap = null;
        } else {
        	final int width = bitmap.getWidth();
        	final int height = bitmap.getHeight();
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final int radius = Math.min(width, height) / 2;
            final Path path = new Path();
            path.addCircle(width/2, height/2, radius, Path.Direction.CCW);
         
            final Canvas canvas = new Canvas(outputBitmap);
            canvas.clipPath(path);
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        
        return outputBitmap;
    }
	
	private CharSequence getMessageDate(long time){
		Date date = new Date(time);
		return formatter.format(date);
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View childView, int position,
			long id) {
        // MessageDetailsFragment reads the message back under the same "message" key.
        Message selectedMessage = messages.get(position);
        
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", selectedMessage);
        startFragment(new MessageDetailsFragment(), bundle);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> listView, View view, int position, long id) {
		// Registers the list for a context menu and returns false so the press is not consumed and
		// the list goes on to open that menu.
		itemPositionToEdit = position;
		registerForContextMenu(listView);
		
		return false;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		super.onCreateContextMenu(menu, v, menuInfo);
		getActivity().getLayoutInflater().inflate(R.layout.select_photo_option_menu_item, null);
		// Menu entries come from the messages menu resource and are handled in
		// onContextItemSelected.
		getActivity().getMenuInflater().inflate(R.menu.menu_messages_fragment_edite, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item){
		// Only the delete entry acts, but true is returned for every entry, so every selection
		// counts as handled.
		if(item.getItemId() == R.id.menu_messages_delete){
			showAlertDialog();
		}
		return true;
	}
	
	private void showAlertDialog(){
		
		// Guards against no long press yet (-1) and against a position past the end after the list
		// has shrunk.
		if(itemPositionToEdit != -1 && itemPositionToEdit < messages.size()){
			final Message messageToDelete = messages.get(itemPositionToEdit);
			
			int dialogStringRes;
			
			// Category 0 gets the thread-deletion wording; promo and tip items (no thread, -1) are
			// deleted alone.
			if (messageToDelete.category == Message.DOCTOR_MESSAGE_CATEGORY) {
				dialogStringRes = R.string.fragment_messages_delete_confirmation_dialog_thread;
			} else {
				dialogStringRes = R.string.fragment_messages_delete_confirmation_dialog;
			}
			
			alertDialog.setMessage(dialogStringRes);
			alertDialog.setPositiveButton(R.string.alert_dialog_positive, new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Same key rule as the detail screen: threadId 0 marks a thread root, so its
					// own id is used; e.g. id 7 with threadId 0 deletes thread 7.
					deleteThread(messageToDelete.threadId == 0 ? messageToDelete.id : messageToDelete.threadId);
				}
			});
			alertDialog.setNegativeButton(R.string.alert_dialog_negative, null);
			alertDialog.show();
		}
			
	}
	
	/**
	 * A key of -1 deletes the single stored message by its id, and any other key deletes the
	 * thread. On success only the long-pressed row leaves the list, and itemPositionToEdit is read
	 * at confirmation time.
	 */
	private void deleteThread(int threadId) {
		boolean isDeleted = threadId == -1 ? messagesHelper.deleteAutoMessage(messages.get(itemPositionToEdit).id)
				: messagesHelper.deleteThread(threadId);
		if (isDeleted) {
			messages.remove(itemPositionToEdit);
			adapter.notifyDataSetChanged();
			
			// When the last row goes, the empty-state image replaces the list.
			if (messages.size() == 0) {
				noMessagesBgView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			
		}
	}
	
	@Override
	protected void onReturnToFragment() {
		if (isAdded()) {
			MainActivity mainActivity = ((MainActivity)getActivity());
			if (mainActivity != null) {
				mainActivity.setMessagesCounter(0);
			}
			
			// If initData never ran, it loads messages and builds icons; otherwise only messages
			// are reloaded. The adapter reads the messages field on each call, so the new list
			// shows after notifyDataSetChanged.
			if (messagesHelper == null) {
				initData();				
			} else {
				messages = messagesHelper.getAllMessages();
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			} else {
				// No adapter exists if the list was empty at initView, so one is created now.
				initList();
			}
			noMessagesBgView.setVisibility(messages.size() == 0 ? View.VISIBLE : View.GONE);
			listView.setVisibility(messages.size() == 0 ? View.GONE : View.VISIBLE);
		}
	}
	
	/**
	 * The pending JSON is read once before the request; on success that same snapshot is marked
	 * sent, so messages queued later stay waiting. On failure nothing is marked and the error is
	 * only logged.
	 */
	private void processMessages() {
		// The application context outlives the activity, so the callback can still build a helper
		// after the fragment is gone.
		final Context context = getActivity().getApplicationContext();
		MessagesDBTableHelper helper = new MessagesDBTableHelper(context);
		final String messagesJson = helper.getWaitingUserMessages();
		
		APIHelper.sendAndGetMessages(context, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String serverAnswer) {
				Log.w(this, "processMessages() " + serverAnswer);
				MessagesDBTableHelper helper = new MessagesDBTableHelper(context);
				helper.updateMessagesStateAsSent(messagesJson);
				// Stores the server's reply messages; the returned count is only logged.
				int messagesCount = helper.saveAnswers(context, serverAnswer);
				Log.w(this, "processMessages().sendAndGetMessages().onSuccess().saveAnswers() messagesCount: " + messagesCount);
				// Reloads so the saved answers appear in the list.
				onReturnToFragment();
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.w(this, "AsyncHttp.onFailure(): " + error + "\nreason:" + content);
			}
		}, messagesJson);
	}
	
	/**
	 * Adapter over the messages field; onReturnToFragment may replace that list, and getCount and
	 * getView pick up the new one.
	 */
	final class MessagesListViewItemAdapter extends BaseAdapter {
		private final LayoutInflater inflater = getActivity().getLayoutInflater();
		
		public MessagesListViewItemAdapter() {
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
			// Every row reports id 0, including the id handed to the click and long-press
			// callbacks.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Message message = messages.get(position);
			
			ViewHolder viewHolder;
			// The icon is sized only on inflation; recycled rows keep the size.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.fragment_messages_list_item, null);
				convertView.setPadding(10, 10, 10, 10);
				
				ImageView categoryIcon = (ImageView) convertView.findViewById(R.id.message_icon_image_view);
				TextView categoryTitle = (TextView) convertView.findViewById(R.id.message_category_title_text_view);
				TextView messageDate = (TextView) convertView.findViewById(R.id.message_date_text_view);
				TextView messageContent = (TextView) convertView.findViewById(R.id.message_content_text_view);
				
				ViewSizeHelper.setHeightAndWitdh(categoryIcon, iconSize, iconSize);
				
				viewHolder = new ViewHolder(categoryIcon, categoryTitle, messageDate, messageContent);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Avatar icons fill the box; promo icons and the wiki icon get 10 px padding on top,
			// right and bottom, and the wiki icon also covers any category not named here.
			if (message.category == Message.DOCTOR_MESSAGE_CATEGORY) {
				viewHolder.categoryIcon.setImageBitmap(roundedDoctorAvatar);
				viewHolder.categoryIcon.setPadding(0, 0, 0, 0);
			} else if (message.category == Message.MOTHER_MESSAGE_CATEGORY) {
				viewHolder.categoryIcon.setImageBitmap(roundedUserAvatar);
				viewHolder.categoryIcon.setPadding(0, 0, 0, 0);
			} else if (message.category == Message.ACTION_MESSAGE_CATEGORY) {
				viewHolder.categoryIcon.setImageBitmap(resizedPromoIcon);
				viewHolder.categoryIcon.setPadding(0, 10, 10, 10);
			} else {
				viewHolder.categoryIcon.setImageBitmap(resizedWikiIcon);
				viewHolder.categoryIcon.setPadding(0, 10, 10, 10);
			}
			
			// label is a string resource id, resolved to text here.
			viewHolder.categoryTitle.setText(getString(message.label));
			viewHolder.messageDate.setText(getMessageDate(message.date));
			viewHolder.messageContent.setText(message.text);
			// Unread messages get the darker gray, read ones the lighter gray.
			viewHolder.messageContent.setTextColor(message.isReaded ? getResources().getColor(R.color.place_detailes_text_gray) : getResources().getColor(R.color.message_wiki_new_message_darkest_gray));
			
			return convertView;
		}
	}
	
	/**
	 * Caches the four row views that getView rebinds, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public final ImageView categoryIcon;
		public final TextView categoryTitle;
		public final TextView messageDate;
		public final TextView messageContent;
		
		public ViewHolder(ImageView categoryIcon, TextView categoryTitle, TextView messageDate, TextView messageContent) {
			this.categoryIcon = categoryIcon;
			this.categoryTitle = categoryTitle;
			this.messageDate = messageDate;
			this.messageContent = messageContent;
		}
		
	}
	
}
