/*
 * A compound view that inflates period_selector into itself and keeps its text view so callers can
 * set the period title. In the layout editor nothing is inflated, so periodTextView stays null.
 */
package ru.prirevex.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.prirevex.android.R;

public class PeriodSelector extends RelativeLayout {

	public TextView periodTextView;
	
	public PeriodSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }
    
    public PeriodSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public PeriodSelector(Context context) {
        super(context);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {

    	if (isInEditMode()) {
    		return;
    	}
    	
		View view = null;

		LayoutInflater inflater = (LayoutInflater)context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);

		if (inflater != null) {
			// Inflating with this as the root attaches the layout and returns this view, so the
			// lookup below searches the inflated children.
			view = inflater.inflate(R.layout.period_selector, this);
		}
		
		if (view != null) {
			periodTextView = (TextView)view.findViewById(R.id.custom_selector_text_view);
		}

	}
    
    public void setTitle(CharSequence title) {
    	// Depends on inflateLayout having found the text view, which never happens in edit mode.
    	periodTextView.setText(title);
    }
}
