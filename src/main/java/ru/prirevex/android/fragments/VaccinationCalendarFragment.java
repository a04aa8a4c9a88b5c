/*
 * Shows a vaccination calendar as a list in which each entry's text mixes plain strings with
 * tappable disease names. When the view is ready, initView loads diseases and vaccinations from
 * DataManager, turns each VaccinationItem's items into a styled SpannableString stored back on the
 * item, and binds the list to an adapter that reads the shared vaccinations field. getDeseaseById
 * searches the loaded disease list, so the diseases have to be loaded before any text is built.
 * Taps on disease links go to DeseaseClickableSpan with this fragment, and returning to the
 * fragment while the user is pregnant switches the content away.
 */
package ru.prirevex.android.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import ru.prirevex.android.R;
import ru.prirevex.android.activities.MainActivity;
import ru.prirevex.android.bean.Desease;
import ru.prirevex.android.bean.User;
import ru.prirevex.android.bean.VaccinationItem;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.utils.DeseaseClickableSpan;
import ru.prirevex.android.utils.DeseaseSpan;
import ru.prirevex.android.views.BuebchenActionBar;
import ru.prirevex.android.views.PeriodSelector;

public class VaccinationCalendarFragment extends AbstractFragment implements View.OnClickListener
{
	/**
	 * Loaded by initData and searched linearly by getDeseaseById; a null or empty list makes every
	 * disease id resolve to nothing.
	 */
	private ArrayList<Desease> diseases;	
	/**
	 * Все записи на вакцинации 
	 */
	private ArrayList<VaccinationItem> allVaccinations;	
	/**
	 * Вакцинации, отображаемые в списке
	 */
	private ArrayList<VaccinationItem> vaccinations;
	private ListView listView;
	private BuebchenActionBar actionBar;

	private PeriodSelector periodSelector;
	private Spinner periodSpinner;
	
	/**
	 * Used to lowercase disease names with Russian case rules rather than the device's default
	 * locale.
	 */
	private final Locale locale = new Locale("ru");
	private int period;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return getOnCreateView(inflater, R.layout.fragment_vaccination_calendar);
	}

	/**
	 * Order matters: diseases must be loaded before getVaccinationsForPeriod builds the spans,
	 * because each disease id is resolved against that list.
	 */
	private void initData(){
		diseases = DataManager.getDeseases();
		allVaccinations = DataManager.getVaccinations();
		vaccinations = getVaccinationsForPeriod(period);
	}	
	/**
	 * Подготавливает коллекцию вакцинаций с размеченным текстом (период не учитывается)
	 * @param period период
	 */
	private ArrayList<VaccinationItem> getVaccinationsForPeriod(int period){	
		// Writes the field directly as well as returning it, so the field already holds the new
		// list before initData assigns the same reference to it.
		vaccinations = new ArrayList<VaccinationItem>();
		// A null or empty source gives an empty list, which makes initView skip creating the
		// adapter.
		if (allVaccinations != null && allVaccinations.size() != 0){
			for(VaccinationItem item : allVaccinations){
				// The span is stored on the shared VaccinationItem object itself, so each rebuild
				// overwrites the previous span on the same instances.
				item.span = getSpannableString(item);
				vaccinations.add(item);
			}
		}
		return vaccinations;
	}
	
	/**
	 * Builds the text by appending each element of item.items in order: Integer elements are
	 * disease ids turned into linked names, String elements are appended as plain text, and any
	 * other type is skipped. Each append creates a new SpannableString from TextUtils.concat,
	 * which keeps the spans of Spanned arguments, so links added earlier survive the rebuild.
	 */
	private SpannableString getSpannableString(VaccinationItem item){
		SpannableString spannableString = new SpannableString("");
		for (Object obj : item.items) {
			// indexOf gives the first position of an equal element, so only an element equal to
			// the one at index 0 keeps its original case; all later names are lowercased.
			int objectIndex = item.items.indexOf(obj);
			if (obj instanceof Integer){
				int deseaseId = (Integer)obj;
				Desease des = getDeseaseById(deseaseId);
				// An unknown id adds nothing to the text, not even the padding.
				if (des != null){
					String desName = des.name;
					if (objectIndex != 0){
						desName = desName.toLowerCase(locale);
					}
					// The name is padded before and after with characters produced from HTML
					// character references, and the whole padded string becomes the link.
					desName = Html.fromHtml("&#0160;") + desName + Html.fromHtml("&#0160;&#8599&#0160;");
					// Taken before concatenation because the old length is where the new name
					// starts. For example, existing text of 7 characters plus a padded name of 10
					// gives spans over 7 to 17.
					int spanLastCharIndex = spannableString.length();
					int attachedLength = desName.length();
					
					spannableString = new SpannableString(TextUtils.concat(spannableString, desName));
				    // All three spans share one range with EXCLUSIVE_EXCLUSIVE, so text appended
				    // later directly after the name is neither coloured nor clickable.
				    spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), spanLastCharIndex, spanLastCharIndex+attachedLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    spannableString.setSpan(new DeseaseSpan(getActivity()), spanLastCharIndex, spanLastCharIndex+attachedLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    DeseaseClickableSpan clickableSpan = new DeseaseClickableSpan(this, des);
				    spannableString.setSpan(clickableSpan, spanLastCharIndex, spanLastCharIndex+attachedLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
			}else if (obj instanceof String){
				String text = (String)obj;
				spannableString = new SpannableString(TextUtils.concat(spannableString, text));
			}
		}
		
		return spannableString;
	}
	
	/**
	 * Linear search that returns the first disease with a matching id, or null when there is no
	 * match or the list is not loaded.
	 */
	private Desease getDeseaseById(int id){
		if (diseases == null || diseases.size() == 0) return null;
		for (Desease d : diseases) {
			if (d.id == id){
				return d;
			}
		}
		return null;
	}
	
	@Override
	protected void initView()
	{
		// initData has to come before the adapter is created, because the adapter reads the
		// vaccinations field on every call.
		initData();
		View v = getView();
		initActionBar(v);
        listView = (ListView) v.findViewById(R.id.vaccination_calendar_list_view);
        // Clears any previous adapter, so an empty result leaves the list blank instead of showing
        // old rows.
        if (listView != null) listView.setAdapter(null);
        if (vaccinations != null && vaccinations.size() != 0){
        	adapter = new VaccinationListViewItemAdapter();
        	listView.setAdapter(adapter);
        }
	}
	
	private void initActionBar(View v){
		actionBar = (BuebchenActionBar) v.findViewById(R.id.vaccination_calendar_action_bar);
		actionBar.setTitle(R.string.vaccination_calendar_title);
		// The fragment itself receives the toggle-button clicks through onClick.
		actionBar.setToggleButton(this);		
		actionBar.disableRightButton();
	}
	
	@Override
	public void onClick(View v)
	{
		// Clicks on the right action-bar button are ignored; a click on the period selector opens
		// the spinner's dropdown through performClick.
		if(v != actionBar.rightButton){
			if (v == periodSelector){
				periodSpinner.performClick();
			}
		}
	}
	
	@Override
	public void onReturnToFragment()
	{
		super.onReturnToFragment();
		User user = User.getInstance();
		// For a pregnant user the host activity replaces this screen with AboutBuebchenFragment;
		// the host must be a MainActivity for the cast to work.
		if(user.isPregnant){
			((MainActivity)getActivity()).switchContent(new AboutBuebchenFragment());
		}		
	}
	

	  
	    /**
	     * Serves rows from the outer fragment's vaccinations field, so it sees whatever list that
	     * field holds at the moment of each call.
	     */
	    final class VaccinationListViewItemAdapter extends BaseAdapter{
	        private final LayoutInflater inflater;
	        
	        public VaccinationListViewItemAdapter()
	        {
	            inflater = getActivity().getLayoutInflater();
	        }
	        
	        public int getCount()
	        {
	            return vaccinations.size();
	        }

	        public Object getItem(int position)
	        {
	            return vaccinations.get(position);
	        }

	        public long getItemId(int position)
	        {
	            // Every row reports id 0.
	            return 0;
	        }

	        public View getView(final int position, View convertView, ViewGroup parent)
	        {
	            final VaccinationItem item = vaccinations.get(position);
	            ViewHolder viewHolder;
	            
	            // New rows get a ViewHolder stored as the view tag; recycled rows reuse it and
	            // skip the findViewById lookup.
	            if (convertView == null) {
	                convertView = inflater.inflate(R.layout.fragment_vaccination_list_item, null);
	                
	                viewHolder = new ViewHolder(convertView);
	                convertView.setTag(viewHolder);
	            } else {
	                viewHolder = (ViewHolder)convertView.getTag();
	            }
	            
	            // When span is null the TextView keeps its existing text, which for a recycled row
	            // is the text of an earlier item.
	            if (item.span != null) 	viewHolder.vaccinationContentView.setText(item.span);
	            return convertView;
	        }
	    }
	    
	    private static class ViewHolder{
	        public final TextView vaccinationContentView;
	        
	        public ViewHolder(View convertView){
	        	vaccinationContentView = (TextView)convertView.findViewById(R.id.vaccination_content_text_view);
	        	// LinkMovementMethod is required for the DeseaseClickableSpan links in the text to
	        	// receive taps.
	        	vaccinationContentView.setMovementMethod(LinkMovementMethod.getInstance());
	        }

	    }
	    /**
	     * Assigned in initView only when there is at least one entry.
	     */
	    VaccinationListViewItemAdapter adapter;
}
