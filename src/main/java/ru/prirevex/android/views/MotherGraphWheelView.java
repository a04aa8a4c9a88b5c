/*
 * Shows a horizontally scrolling strip of 41 week columns over a single graph with kilogram
 * labels, where flings move a week or one plotted point at a time and lifting a finger snaps to a
 * point. initWheel inflates the layout, sizes the graph to 41 column widths and adds the week
 * titles. initGrapView must run afterwards: it has SingleGraphView compute the point, label and
 * details coordinates that the other methods read. currentGraphPointIndex is shared state: at -1
 * flings move by week, and otherwise they move by point and report each point to the graph point
 * listener. Deleting the latest measurement rebuilds everything through initGrapView.
 */
package ru.prirevex.android.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.stanko.tools.DeviceInfo;
import com.stanko.tools.Log;
import com.stanko.tools.ViewSizeHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

import ru.prirevex.android.R;
import ru.prirevex.android.bean.User;

public class MotherGraphWheelView extends HorizontalScrollView {

	/**
	 * Week titles keyed 0..40, where key 0 has an empty title; the size caps how far a week fling
	 * can go.
	 */
	protected SparseArray<String> mItems = null;
	protected GestureDetector mGestureDetector; 
	/**
	 * Index of the week column scrolled to; its scroll position is mActiveFeature * itemWidth.
	 */
	int mActiveFeature = 0;
    private int viewWidth;
    /**
     * One third of the shorter screen side, so three week columns fit across the view.
     */
    private int itemWidth;
    private float scale;
    private int sideItemMargin;
    private int currentPage = 0;
    private int verticalLabelHeight;
    /**
     * Stays -1 until goToNearestGraphPoint picks a point. After that it indexes
     * graphView.graphPoints and flings step between points instead of weeks.
     */
    private int currentGraphPointIndex = -1;
    
    /**
     * A fling counts only if it covers more than this many pixels horizontally and is faster than
     * SWIPE_THRESHOLD_VELOCITY pixels per second.
     */
    private static final int SWIPE_MIN_DISTANCE = 5;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;

    private AlertDialog.Builder alertDialog;
    public SingleGraphView graphView;
    
    private LinearLayout wheelView;
    private RelativeLayout container;
    private LinearLayout parameterDetailsView;
    private TextView parameterValueView;
    private TextView parameterDateView;
    private ImageButton deletePointButton;
    
    private TextView labelY_1;
    private TextView labelY_2;
    private TextView labelY_3;
    private TextView labelY_4;
    private TextView labelY_5;
    private TextView labelY_6;
    
    /**
     * Prints the day, the full month name in Russian and the year; the one static instance is
     * shared by every wheel.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("dd MMMMMM yyyy", new Locale("ru"));
    private OnPeriodChangedListener listener;
    private OnSingleGraphPointChangedListener graphPointListener;

    public interface OnPeriodChangedListener {
    	public abstract void periodDidChange(int period);
    }
    
    public interface OnSingleGraphPointChangedListener {
    	public abstract void graphPointDidChange(GraphPoint point);
    }

    public MotherGraphWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWheel();
    }
    
    public MotherGraphWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWheel();
    }

    public MotherGraphWheelView(Context context) {
        super(context);
        initWheel();
    }
    
    public int getViewWidth() {
    	return viewWidth;
    }
    
    /**
     * A leftward fling (finger moves toward smaller x) goes forward in time and a rightward one
     * goes back. Either one scrolls by a week or by a point, depending on currentGraphPointIndex.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        
    	@Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
		                       float velocityX, float velocityY) {
    		try {
		    	boolean result = false;
		    	
				if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE &&
						Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					
					if (currentGraphPointIndex < 0) {
						int featureWidth = itemWidth;
						// Clamped to the last title: with 41 items and mActiveFeature at 40, it
						// stays 40.
						mActiveFeature = (mActiveFeature < (mItems.size() - 1))? mActiveFeature + 1:mItems.size() -1;
						smoothScrollTo(mActiveFeature*featureWidth, 0);
						result  = true;
					} else {
						// Stays on the last point rather than passing it, yet still scrolls to it
						// and notifies the listener again.
						if (currentGraphPointIndex + 1 < graphView.graphPoints.length) {
							currentGraphPointIndex++;
						}
						// Scrolls so the point's offset from the graph start lies at the left edge
						// of the view.
						smoothScrollTo((int)(graphView.graphPoints[currentGraphPointIndex].coordX - graphView.getGraphStartX()), 0);
				        notifyOnGrapPointChanged();
						result  = true;
					}
					
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE &&
						Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					
					if (currentGraphPointIndex < 0) {
						int featureWidth = itemWidth;
						mActiveFeature = (mActiveFeature > 0)? mActiveFeature - 1:0;
						smoothScrollTo(mActiveFeature*featureWidth, 0);
						result  = true;
					} else {
						if (graphView.graphPoints.length >= 0) {
							// Never goes below the first point.
							if (currentGraphPointIndex > 0) {
								currentGraphPointIndex--;
							}
						}
						smoothScrollTo((int)(graphView.graphPoints[currentGraphPointIndex].coordX - graphView.getGraphStartX()), 0);
				        notifyOnGrapPointChanged();
						result  = true;
					}
					
				}
				return result;
    		} catch (Exception e) {
    			Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
    		}
    		return false;
        }

    }
    
    void initWheel(){
    	// Nothing is built in the layout editor, so every field stays null or zero there.
    	if (isInEditMode()) {
    		return;
    	}
    	
    	// Example: a 720x1280 screen gives viewWidth 720, itemWidth 240 and a graph width of 240 *
    	// 41 = 9840.
    	viewWidth = DeviceInfo.displayWidth < DeviceInfo.displayHeight ? DeviceInfo.displayWidth : DeviceInfo.displayHeight;
    	itemWidth = viewWidth / 3;
		sideItemMargin = 10;
		scale = 1;
		
		mGestureDetector = new GestureDetector(new MyGestureDetector());
		
		// Consumed flings return true. Other events return false so HorizontalScrollView still
		// handles dragging, except UP and CANCEL, which trigger the snap.
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (mGestureDetector.onTouchEvent(event)) {  
					return true; 
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					// snap to the graph point nearest to where scrolling stopped
					int scrollX = getScrollX();
			        goToNearestGraphPoint(scrollX);
					return true;
				}
				return false;
			}
		});
		
		alertDialog = new AlertDialog.Builder(getContext());
		container = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.wheel_dynamics_single, this, false);
		addView(container);
		labelY_1 = (TextView)container.findViewById(R.id.graph_label_text_view_1);
		
		// The label height arrives asynchronously. addLabels uses it to centre labels on their
		// lines and sees 0 if measurement has not yet happened.
		ViewSizeHelper.requestViewSize(labelY_1, new ViewSizeHelper.IViewSize() {
			
			@Override
			public void onGotViewSize(int height, int width) {
				verticalLabelHeight = height;
			}
		});
		
		labelY_2 = (TextView)container.findViewById(R.id.graph_label_text_view_2);
		labelY_3 = (TextView)container.findViewById(R.id.graph_label_text_view_3);
		labelY_4 = (TextView)container.findViewById(R.id.graph_label_text_view_4);
		labelY_5 = (TextView)container.findViewById(R.id.graph_label_text_view_5);
		labelY_6 = (TextView)container.findViewById(R.id.graph_label_text_view_6);
		graphView = (SingleGraphView)container.findViewById(R.id.singleGraphView);
		wheelView = (LinearLayout)container.findViewById(R.id.single_wheel_wrap1);
		wheelView.setPadding(sideItemMargin, 0, 0, 0);
		

		ViewGroup.LayoutParams lpGraphView = graphView.getLayoutParams();
		// One column for each week key from 0 through 40.
		lpGraphView.width= itemWidth*41;
		graphView.setLayoutParams(lpGraphView);
		
		// Must follow the wheelView lookup, because setPeriodItems adds the week labels into it.
		initValuesArray();
    }
    
    
    /**
     * Searches from index 1 for the first point whose offset from the graph start is greater than
     * scrollX, falling back to the last point. Example: with offsets 0, 240 and 480, a scrollX of
     * 300 gives index 2 and a scroll to 480.
     */
    void goToNearestGraphPoint(int scrollX) {
    	if (graphView != null && graphView.graphPoints != null && graphView.graphPoints.length != 0) {
    		int idx = graphView.graphPoints.length > 0 ? 0:-1;
    		if (graphView.graphPoints.length > 1) {
    			// first point lying to the right of the scroll position, or the last one
    			idx = 1;
    			while (idx < graphView.graphPoints.length) {
    		        
    				if (graphView.graphPoints[idx].coordX - graphView.getGraphStartX() > scrollX) {
    					break;
    				}
    				idx++;
    			}
    			if (idx == graphView.graphPoints.length) {
    				idx--;
    			}
    		}
    		
    		// With a single point idx stays 0, so nothing scrolls and the index is left unchanged.
    		if (idx > 0) {
    			currentGraphPointIndex = idx;
	    		smoothScrollTo((int)(graphView.graphPoints[currentGraphPointIndex].coordX - graphView.getGraphStartX()), 0);
		        
    			notifyOnGrapPointChanged();
    		}
    	}
    }
    
    public void setCurrentWeek(int currentWeek) {
    	// Accepts values up to mItems.size(), and does nothing before the week titles exist.
    	if (mItems != null && currentWeek <= mItems.size()) {
    		
    		currentPage = currentWeek;
    		mActiveFeature = currentWeek;
    		// Posted, so it runs on a later pass of the UI thread, after layout and after
    		// initGrapView has finished computing the points it snaps to.
    		post(new Runnable() {
				public void run() {
					int scrollX = itemWidth * currentPage;
					smoothScrollTo(scrollX, 0);
					goToNearestGraphPoint(scrollX);
				}
			});
    	}
    }
    
    public void initValuesArray() {
		SparseArray<String> periodList = new SparseArray<String>();
		
		// Builds keys 0 through 40; key 0 gets an empty title.
		for (int i = 0; i <= 40; i++) {
			if (i == 0) {
				periodList.append(i, "");	
			} else {
				periodList.append(i, titleForItemIndex(i));
			}
		}
		setPeriodItems(periodList);
	}
    
	@SuppressLint("DefaultLocale")
	private String titleForItemIndex(int index) {
		// The week number is inserted into the localized nth_week format string.
		return String.format(getContext().getString(R.string.nth_week), index);
	}
	
    /**
     * Order matters here. initGraphView fills labesYCoordinates and the details coordinates that
     * addLabels and initDetailsView read. Details are shown only when a measurement is plotted.
     */
    public void initGrapView(User user) {
    	// The scroll this posts runs only after initGrapView returns, so the point coordinates
    	// exist by then.
    	setCurrentWeek(user.getPregnancyTerms());
    	graphView.initGraphView(user, 4, itemWidth, sideItemMargin, viewWidth);
	    initDetailsView();
	    addLabels();
       	if(graphView.graphPoints.length>0){
      		setDetails(user);
       	}
	    refreshGraph();
    }
    
    /**
     * Places five labels for 0, 5, 10, 15 and 20 kg. Each top margin is its graph line's y minus
     * half the label height, which centres the text on the line, and the sixth label is hidden.
     * labesYCoordinates needs at least five entries.
     */
    private void addLabels() {
    	labelY_1.setVisibility(View.VISIBLE);
    	RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)labelY_1.getLayoutParams();
    	params1.setMargins(sideItemMargin, graphView.labesYCoordinates[0] - verticalLabelHeight/2, 0, 0);
    	labelY_1.setLayoutParams(params1);
    	labelY_1.setText(String.valueOf(0) + "кг");
    	
    	labelY_2.setVisibility(View.VISIBLE);
    	RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)labelY_2.getLayoutParams();
    	params2.setMargins(sideItemMargin, graphView.labesYCoordinates[1] - verticalLabelHeight/2, 0, 0);
    	labelY_2.setLayoutParams(params2);
    	labelY_2.setText(String.valueOf(5) + "кг");
    	
    	labelY_3.setVisibility(View.VISIBLE);
    	RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams)labelY_3.getLayoutParams();
    	params3.setMargins(sideItemMargin, graphView.labesYCoordinates[2] - verticalLabelHeight/2, 0, 0);
    	labelY_3.setLayoutParams(params3);
    	labelY_3.setText(String.valueOf(10) + "кг");
    	
    	labelY_4.setVisibility(View.VISIBLE);
    	RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams)labelY_4.getLayoutParams();
    	params4.setMargins(sideItemMargin, graphView.labesYCoordinates[3] - verticalLabelHeight/2, 0, 0);
    	labelY_4.setLayoutParams(params4);
    	labelY_4.setText(String.valueOf(15) + "кг");
    	
    	labelY_5.setVisibility(View.VISIBLE);
    	RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams)labelY_5.getLayoutParams();
    	params5.setMargins(sideItemMargin, graphView.labesYCoordinates[4] - verticalLabelHeight/2, 0, 0);
    	labelY_5.setLayoutParams(params5);
    	labelY_5.setText(String.valueOf(20) + "кг");
    	
    	labelY_6.setVisibility(View.INVISIBLE);
    }
    
	/**
	 * Appends one fixed-width label per item without removing earlier ones. Text is looked up by
	 * key i, so keys are expected to run 0..size-1, as initValuesArray builds them.
	 */
	public void setPeriodItems(SparseArray<String> items) {
		mItems = items;
		
		for (int i = 0; i < items.size(); i++) {
			TextView weekNumberLabel = new TextView(getContext());
			weekNumberLabel.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
			weekNumberLabel.setWidth(itemWidth);
			weekNumberLabel.setPadding(0, 0, 0, (int)(10*scale));
			weekNumberLabel.setGravity(Gravity.LEFT);
			weekNumberLabel.setTextSize(11);
			weekNumberLabel.setTextColor(Color.DKGRAY);
			weekNumberLabel.setTypeface(weekNumberLabel.getTypeface(), Typeface.BOLD);
			weekNumberLabel.setText(mItems.get(i));
			wheelView.addView(weekNumberLabel);
		}
    }
    
    
    /**
     * Runs on every initGrapView call and replaces the delete click listener each time. It also
     * queues another size request that repositions the details panel.
     */
    private void initDetailsView(){
    	
	    parameterDetailsView = (LinearLayout)container.findViewById(R.id.single_first_details_view);
	    parameterValueView = (TextView)container.findViewById(R.id.single_first_parameter_value_view);
	    
	    parameterDateView = (TextView)container.findViewById(R.id.single_first_parameter_date_view);
	    deletePointButton = (ImageButton)container.findViewById(R.id.single_first_parameter_delete_view);
	    deletePointButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final User user = User.getInstance();
				final TreeMap<Long, Float> map = user.dynamicsMap;
				// Without any stored measurements the button does nothing and shows no dialog.
				if(map == null || map.size() == 0) return;
				

				alertDialog.setMessage(R.string.delete_dynamics_question);
				alertDialog.setPositiveButton(R.string.alert_dialog_positive, new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int which)  {
	                	  // remove the most recent measurement
	                	  Object[] keys = map.keySet().toArray();
	                	  long lastPointTime = (Long)keys[keys.length -1];
	                	  map.remove(lastPointTime);
	                      user.updateUserDynamics();
	                      if(map.size() == 0){
	    				      parameterDetailsView.setVisibility(View.GONE);
	                      }
	                      // Rebuilds the graph, labels and details from the shortened map.
	                      initGrapView(user);
	                   }
	            });
				alertDialog.setNegativeButton(R.string.alert_dialog_negative, null);
				alertDialog.show();
			}
		});
	    
	    ViewSizeHelper.requestViewSize(parameterDetailsView, new ViewSizeHelper.IViewSize() {
			
			@Override
			public void onGotViewSize(int height, int width) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)parameterDetailsView.getLayoutParams();
				// Puts the panel 10px right of the graph's details x and centres it vertically on
				// the details y, once its height is known.
				params.setMargins(10 + (int)graphView.detailsViewXCoord, (int)graphView.detailsViewYCoord - height/2, 0, 0);
				parameterDetailsView.setLayoutParams(params);
			}
		});
	    
    }
    
    /**
     * Shows the actual value minus user.weight, floored at 0. Example: 63.5 against a weight of 60
     * prints "3.5" followed by the graph's unit.
     */
    private void setDetails(User user) {
	    float parameterInitValue = 0;
		if ((Float)graphView.parameterActualValue > user.weight) {
	    	parameterInitValue = (Float)graphView.parameterActualValue - user.weight;
	    } 
	    parameterValueView.setText(String.format("%.1f %s", parameterInitValue, graphView.graphMeasureItem));

	    parameterDateView.setText(getDateString(graphView.parameterActualDate));
	    parameterDetailsView.setVisibility(View.VISIBLE);
    }
    
    private String getDateString(long time) {
    	// A time of 0 means no date and prints as empty text.
    	if (time == 0) {
    		return "";
    	}
    	return formatter.format(new Date(time));
    }
    
    public void setHeightAndWidth(int height, int width) {
    	graphView.setHeightAndWidth(height, width);
    }
    
    
    public void refreshGraph() {
    	graphView.invalidate();
    }
    
    /**
     * Reports currentPage, which only setCurrentWeek changes; flings move mActiveFeature instead.
     */
    void notifyOnPeriodChanged() {
        int period = currentPage;
        if (listener != null) {
        	listener.periodDidChange(period);
        }
    }
    
    public void setOnPeriodChangedListener(OnPeriodChangedListener listener) {
    	this.listener = listener;
    }
    
    void notifyOnGrapPointChanged() {
        // Does nothing while no point is selected or no listener is set.
        if (currentGraphPointIndex != -1) {
        	GraphPoint point = graphView.graphPoints[currentGraphPointIndex];
	        if (graphPointListener != null) {
	        	graphPointListener.graphPointDidChange(point);
	        }
        }
    }
    
    public void setOnGraphPointChangedListener(OnSingleGraphPointChangedListener listener) {
    	this.graphPointListener = listener;
    }
}
