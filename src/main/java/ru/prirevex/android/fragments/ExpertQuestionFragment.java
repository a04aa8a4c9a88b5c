/*
 * Lets the user write a question with an optional theme and store it as a new message thread, then
 * switches to a sent state that offers to start another message. initView looks up the views and
 * binds the send button to onClick. In edit mode, onClick checks the text, saves the message,
 * records the thread with its theme and asks MainActivity to process messages. The single flag
 * isEditMode then flips, and it drives the image, the button label and the visibility of both
 * input fields.
 */
package ru.prirevex.android.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.stanko.tools.ViewSizeHelper;

import ru.prirevex.android.R;
import ru.prirevex.android.activities.MainActivity;
import ru.prirevex.android.bean.Message;
import ru.prirevex.android.db.MessagesDBTableHelper;
import ru.prirevex.android.views.BuebchenActionBar;

public class ExpertQuestionFragment extends AbstractFragment implements View.OnClickListener {
	/**
	 * Starts true, so the first screen shows the input fields; it flips at the end of every
	 * onClick that does not return early.
	 */
	private boolean isEditMode = true;
	private MessagesDBTableHelper messageHelper;
	private BuebchenActionBar actionBar;
	private ImageView imageView;
	private EditText themeTitleView;
	private EditText messageView;
	private Button sendButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getOnCreateView(inflater, R.layout.activity_expert_question);
	}

	@Override
	protected void initView() {
		View view = getView();
		
		messageHelper = new MessagesDBTableHelper(getBaseContext());
		
		actionBar = (BuebchenActionBar)view.findViewById(R.id.expert_question_action_bar);
		actionBar.setToggleButton(this);
		actionBar.disableRightButton();
		actionBar.setTitle(R.string.expert_question_title);
		imageView = (ImageView)view.findViewById(R.id.expert_question_image);
		
		// The image is sized from the static fragment width kept by MainActivity, together with
		// the drawable it shows first.
		int width = MainActivity.fragmentViewWidth;
		ViewSizeHelper.fixHeight(imageView, R.drawable.expert_question_image, width);
		
		themeTitleView = (EditText)view.findViewById(R.id.message_theme_view);
		messageView = (EditText)view.findViewById(R.id.message_text_view);
		
		sendButton = (Button)view.findViewById(R.id.expert_send_button);
		sendButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Saving happens only in edit mode; a click in the sent state skips this block and just
		// toggles back to an empty form.
		if (v == sendButton && isEditMode) {
			String theme = themeTitleView.getText().toString();
			String text = messageView.getText().toString();
			
			// Empty text returns before the toggle, so the user stays in edit mode with the typed
			// theme kept; an empty theme is allowed.
			if (TextUtils.isEmpty(text)) {
				Toast.makeText(getBaseContext(), R.string.expert_empty_message_error, Toast.LENGTH_SHORT).show();
				messageView.requestFocus();
				return;
			}
			
			Message newMessage = new Message(System.currentTimeMillis(), text, null, true, 0, 0);
			
			// save returns the thread id, and 0 means it failed; returning here keeps the form in
			// edit mode so the user can retry.
			int threadId = messageHelper.save(newMessage);
			if (threadId == 0) {
				Toast.makeText(getBaseContext(), R.string.expert_message_db_error, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The theme is stored only after the message has its thread id, because saveNewThread
			// needs that id.
			messageHelper.saveNewThread(threadId, theme);
			((MainActivity)getActivity()).processMessages();
		}
		
		// Example: in edit mode with text, a successful save sets the flag to false, which shows
		// the sent image and the new message label and hides both fields; the next click sets it
		// back to true.
		isEditMode = !isEditMode;
		
		imageView.setImageResource(isEditMode 
							? R.drawable.expert_question_image 
							: R.drawable.expert_question_sent_image);
		
		sendButton.setText(isEditMode 
							? R.string.expert_send_button_label
							: R.string.expert_new_message_label);
		
		themeTitleView.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
		// Both fields are cleared on each transition, so a new message always starts empty.
		themeTitleView.setText("");
		
		messageView.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
		messageView.setText("");
	}
}
