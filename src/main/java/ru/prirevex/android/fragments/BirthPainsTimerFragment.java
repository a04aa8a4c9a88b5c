/*
 * Runs a birth-pain stopwatch. Checking the timer box starts a new pain in the current DataManager
 * session; unchecking it stamps the finish time and shows advice. When a finished pain leaves four
 * or more in the session, the session's computed phase picks the message and a fresh session
 * begins. A pain that BirthPain reports as having no interval instead shows a warning and resets
 * the session at once. The right action-bar button opens the journal, and state is saved through
 * DataManager when the fragment is destroyed.
 */
package ru.prirevex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import ru.prirevex.android.R;
import ru.prirevex.android.activities.MainActivity;
import ru.prirevex.android.bean.BirthPain;
import ru.prirevex.android.bean.BirthPainSession;
import ru.prirevex.android.bean.User;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.views.BuebchenActionBar;

/**
 * Fragment for timer: time between birth pains
 */
public class BirthPainsTimerFragment extends AbstractFragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	// Fields ==============================================

	private BirthPain pain;
	/**
	 * Re-fetched from DataManager after each reset in onCheckedChanged, so new pains go into the
	 * fresh session.
	 */
	private BirthPainSession session;
	/**
	 * Action bar
	 */
	private BuebchenActionBar actionBar;
	/**
	 * Timer button
	 */
	private CheckBox birthPainsButton;

	private TextView descriptionView;

	private TextView invitationView;

	// Overridden methods ==================================

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return getOnCreateView(inflater, R.layout.fragment_birth_pains);
	}

	@Override
	protected void initView() {
		session = DataManager.getBirthPainSession();
		// The last pain may still be running; initView uses it to restore the timer's checked
		// state.
		pain = session.getLastBirthPain();

		View view = getView();
		actionBar = (BuebchenActionBar) view
				.findViewById(R.id.birth_pains_action_bar);
		actionBar.setTitle(R.string.birth_pains_title);
		actionBar.setToggleButton(this);

		actionBar.setRightButton(this, R.drawable.button_timer_selector);

		invitationView = (TextView) view
				.findViewById(R.id.birth_pains_invitation_text_view);
		descriptionView = (TextView) view
				.findViewById(R.id.birth_pains_description_text_view);

		birthPainsButton = (CheckBox) view.findViewById(R.id.birth_pain_button);
		birthPainsButton.setOnCheckedChangeListener(this);

		// Checked only when a last pain exists and is not finished, so coming back to a running
		// pain keeps the timer on.
		boolean timerCheckedState = false;
		if (pain != null && !pain.isFinished()) {
			if (pain.isFinished()) {
				timerCheckedState = false;
			} else {
				timerCheckedState = true;
			}
		}
		// The listener is already attached, so a change to checked runs onCheckedChanged. Because
		// pain is set, that call only updates the texts and does not start a new pain.
		birthPainsButton.setChecked(timerCheckedState);
	}

	@Override
	public void onClick(View view) {
		// Only the right button opens the journal; other clicks are ignored.
		if (view == actionBar.rightButton) {
			startFragment(new BirthPainsJournalFragment());
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (isChecked) {

			// A null pain means nothing is running, so a new pain is added to the session and
			// timed from now. A pain restored in initView keeps its own start time.
			if (pain == null) {// startPain
				pain = new BirthPain();
				session.addBirthPain(pain);
				pain.painStart = System.currentTimeMillis();
			}

			invitationView
					.setText(R.string.birth_pains_invitation_finish);
			invitationView.setTextColor(getResources().getColor(
					R.color.birth_pains_text_blue));
			descriptionView
					.setText(R.string.birth_pains_description);

		} else {
			// Unchecking stops the running pain by stamping its finish with the current time.
			pain.painFinish = System.currentTimeMillis();
			// A pain flagged by isNoIntervalPain throws away the whole session. The session is
			// reinitialized and re-fetched so the next pain starts a new one.
			if(pain.isNoIntervalPain()){
				invitationView.setText(R.string.birth_pains_type_attention);
				invitationView.setTextColor(getResources().getColor(R.color.pink));
				descriptionView.setText(R.string.birth_pains_description_to_early_pains);
				pain = null;
				DataManager.initBirthPainSession();
				session = DataManager.getBirthPainSession();
			}else{
				// Clearing pain makes the next check create a new pain.
				pain = null;
	
				// after calculation
				invitationView.setText(R.string.birth_pains_invitation_start);
				invitationView
				.setTextColor(getResources().getColor(R.color.pink));
	
				// With fewer than four pains only the start prompt shows and the session
				// continues. At four or more, the phase is read and shown, and the session is then
				// reset.
				if (session.getSessionSize() >= 4) {
	
					int birthPainType = session.getBirthPainType();
	
					switch (birthPainType) {
					case BirthPainSession.FALSE_PHASE:
						invitationView.setText(R.string.birth_pains_type_false);
						descriptionView
								.setText(R.string.birth_pains_description_false_pains);
						break;
					case BirthPainSession.ACTIVE_PHASE:
						invitationView.setText(R.string.birth_pains_type_true);
						descriptionView
								.setText(R.string.birth_pains_description_ready_to_birth);
						break;
					case BirthPainSession.CALL_AMBULANCE_PHASE:
						invitationView.setText(R.string.birth_pains_type_true);
						descriptionView
								.setText(R.string.birth_pains_description_call_ambulance);
						break;
					case BirthPainSession.BABY_BIRTH_PHASE:
						invitationView.setText(R.string.birth_pains_type_true);
						descriptionView
								.setText(R.string.birth_pains_description_start_birth);
						break;
					case BirthPainSession.ABNORMAL_PHASE:
						invitationView
								.setText(R.string.birth_pains_type_attention);
						descriptionView
								.setText(R.string.birth_pains_description_to_early_pains);
						break;
					case BirthPainSession.NO_PHASE_COINCIDENCE:
						invitationView.setText(R.string.birth_pains_type_no);
						descriptionView
								.setText(R.string.birth_pains_description_no_type);
						break;
					// An unknown type leaves the start prompt set above.
					default:
						break;
					}
	
					// The reset comes after the message is chosen, because getBirthPainType reads
					// the old session.
					DataManager.initBirthPainSession();
					session = DataManager.getBirthPainSession();
	
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		// Saves the timer state before the fragment goes away, so a running pain can be restored
		// later.
		DataManager.savePainsTimerState();
		super.onDestroy();
	}

	@Override
	public void onReturnToFragment() {
		super.onReturnToFragment();
		User user = User.getInstance();
		// A user who is not pregnant, or whose getPregnancyTerms value is below 30, is moved to
		// the about screen and the pain session is reset.
		if (!user.isPregnant || user.getPregnancyTerms() < 30) {
			((MainActivity) getActivity())
					.switchContent(new AboutBuebchenFragment());
			DataManager.initBirthPainSession();
		}

	}

}
