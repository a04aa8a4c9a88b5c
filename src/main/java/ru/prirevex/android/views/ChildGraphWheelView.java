/*
 * Shows a child's feeding data as a horizontally scrolling SingleGraphView, with a row of hour
 * labels beneath it, six Y-axis labels placed at the graph's own coordinates, and a details panel
 * showing the feeding total and date plus a button that deletes the latest entry. The constructors
 * run initWheel, which inflates the layout and sizes the graph. initGrapView(child) must then be
 * called to load data, position labels, build the hour row and fill the details; it runs again
 * after each deletion. Touches go to a gesture detector: flings step between graph points or hour
 * columns, and a release snaps to a point. Both steps report the selection to the registered point
 * listener.
 */
package ru.prirevex.android.views;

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
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

import ru.prirevex.android.R;
import ru.prirevex.android.bean.Child;
import ru.prirevex.android.bean.User;

public class ChildGraphWheelView extends HorizontalScrollView {

	/**
	 * Formats the details date as day, full month name and year in Russian; getDateString bypasses
	 * it for 0.
	 */
	private final SimpleDateFormat formatter = new SimpleDateFormat("dd MMMMMM yyyy", new Locale("ru"));

	protected SparseArray<String> mItems = null;
	protected GestureDetector mGestureDetector;
	/**
	 * Index of the hour column that flings scroll to while no graph point is selected; the scroll
	 * target is mActiveFeature * itemWidth.
	 */
	int mActiveFeature = 0;

	private RelativeLayout container;
	private LinearLayout wheelView;
	public SingleGraphView graphView;

	private TextView labelY_1;
	private TextView labelY_2;
	private TextView labelY_3;
	private TextView labelY_4;
	private TextView labelY_5;
	private TextView labelY_6;

	private int currentPage = 0;
	/**
	 * -1 means no graph point is selected: flings then step by hour column, and
	 * notifyOnGrapPointChanged does nothing.
	 */
	private int currentGraphPointIndex = -1;
	private OnPeriodChangedListener listener;
	private OnSingleGraphPointChangedListener graphPointListener;

	/**
	 * The hour row gets itemsNumber + 1 labels and the graph is that many itemWidths wide.
	 */
	private int itemsNumber = 24;
	private int itemWidth;
	private int sideItemMargin;


	private float scale;
	private int viewWidth;
	/**
	 * Filled asynchronously once the first Y label is measured; until then it is 0 and addLabels
	 * places labels without centering them.
	 */
	private int verticalLabelHeight;

	/**
	 * Pixels the finger must travel and pixels per second it must exceed for onFling to act.
	 */
	private static final int SWIPE_MIN_DISTANCE = 5;
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;

	private Child child;

	private LinearLayout parameterDetailsView;
	private TextView parameterValueView;
	private TextView parameterDateView;
	private ImageButton deletePointButton;
	private AlertDialog.Builder alertDialog;


	public ChildGraphWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWheel();
	}

	public ChildGraphWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWheel();
	}

	public ChildGraphWheelView(Context context) {
		super(context);
		initWheel();
	}

	public int getViewWidth () {
		return viewWidth;
	}

	/**
	 * Skipped in the layout editor. Width comes from the shorter display side, so columns keep the
	 * same size in either orientation; e.g. a 1080 px shorter side gives itemWidth 360 and a graph
	 * 360 * 25 = 9000 px wide.
	 */
	void initWheel() {
		if (!isInEditMode()) {
			viewWidth =  DeviceInfo.displayWidth < DeviceInfo.displayHeight ?
					DeviceInfo.displayWidth : DeviceInfo.displayHeight;
			itemWidth = viewWidth / 3;
			sideItemMargin = 10;
			scale = 1;

			mGestureDetector = new GestureDetector(new MyGestureDetector());
			// The detector gets each event first and a consumed fling returns true. Otherwise an
			// up or cancel snaps to a point and returns true, so the scroll view's own fling on
			// release is skipped; other events return false so normal dragging still scrolls.
			setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					boolean result = true;
					if (!mGestureDetector.onTouchEvent(event)) {
						// snap to a graph point once the touch ends
						if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL) {
							int scrollX = getScrollX();
							goToNearestGraphPoint(scrollX);
						} else {
							result = false;
						}
					}
					return result;
				}
			});

			alertDialog = new AlertDialog.Builder(getContext());

			container = (RelativeLayout) LayoutInflater.from(getContext())
					.inflate(R.layout.wheel_dynamics_single, this, false);
			addView(container);

			labelY_1 = (TextView) container.findViewById(R.id.graph_label_text_view_1);
			ViewSizeHelper.requestViewSize(labelY_1, new ViewSizeHelper.IViewSize() {
				@Override
				public void onGotViewSize(int height, int width) {
					verticalLabelHeight = height;
				}
			});
			labelY_2 = (TextView) container.findViewById(R.id.graph_label_text_view_2);
			labelY_3 = (TextView) container.findViewById(R.id.graph_label_text_view_3);
			labelY_4 = (TextView) container.findViewById(R.id.graph_label_text_view_4);
			labelY_5 = (TextView) container.findViewById(R.id.graph_label_text_view_5);
			labelY_6 = (TextView) container.findViewById(R.id.graph_label_text_view_6);

			graphView = (SingleGraphView) container.findViewById(R.id.singleGraphView);

			wheelView = (LinearLayout) container.findViewById(R.id.single_wheel_wrap1);
			// The same sideItemMargin is passed to the graph in initGrapView, so hour labels line
			// up with the graph's columns.
			wheelView.setPadding(sideItemMargin, 0, 0, 0);


			ViewGroup.LayoutParams lpGraphView = graphView.getLayoutParams();
			lpGraphView.width = itemWidth * (itemsNumber + 1);
			graphView.setLayoutParams(lpGraphView);
		}
	}

	/**
	 * The graph is initialised first because the clamp, addLabels and the details panel all read
	 * values it computes. The keys of feedingDynamicsMap are sorted ascending, so dates[0] is the
	 * earliest feeding. Its time is cut back to the start of its hour, e.g. 14:37:12.500 becomes
	 * 14:00:00.000, and that hour starts the label row. With no entries the current time is used
	 * and the panel is hidden.
	 */
	public void initGrapView(Child child) {
		this.child = child;

		graphView.initGraphView(child, 4, itemWidth, sideItemMargin, viewWidth);
		// a selection past the points left (e.g. after a deletion) moves to the last one
		if (currentGraphPointIndex >= graphView.graphPoints.length)
			currentGraphPointIndex = graphView.graphPoints.length - 1;
		initDetailsView();
		addLabels();
		long firstFeedingHour;
		Object[] dates = child.feedingDynamicsMap.keySet().toArray();
		if (dates.length > 0) {
			long firstFeedingTime = (Long)dates[0];

			Calendar cal = Calendar.getInstance();
			cal.clear();
			cal.setTimeInMillis(firstFeedingTime);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			firstFeedingHour = cal.getTimeInMillis();
		} else {
			firstFeedingHour = System.currentTimeMillis();
		}
		initValuesArray(firstFeedingHour);

		if (child.feedingDynamicsMap.size() > 0)
			setDetails(child);
		else
			disableDetails();

		refreshGraph();
	}

	/**
	 * Each of the six labels sits 10 px from the left with its top at the graph's Y coordinate
	 * minus half the label height, centering it on the grid line; e.g. coordinate 200 and height
	 * 30 give a top margin of 185.
	 */
	private void addLabels() {
		int halfVerticalLabelHeight = verticalLabelHeight / 2;

		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) labelY_1.getLayoutParams();
		params1.setMargins(10, graphView.labesYCoordinates[0] - halfVerticalLabelHeight, 0, 0);
		labelY_1.setLayoutParams(params1);

		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) labelY_2.getLayoutParams();
		params2.setMargins(10, graphView.labesYCoordinates[1] - halfVerticalLabelHeight, 0, 0);
		labelY_2.setLayoutParams(params2);

		RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) labelY_3.getLayoutParams();
		params3.setMargins(10, graphView.labesYCoordinates[2] - halfVerticalLabelHeight, 0, 0);
		labelY_3.setLayoutParams(params3);

		RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) labelY_4.getLayoutParams();
		params4.setMargins(10, graphView.labesYCoordinates[3] - halfVerticalLabelHeight, 0, 0);
		labelY_4.setLayoutParams(params4);

		RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) labelY_5.getLayoutParams();
		params5.setMargins(10, graphView.labesYCoordinates[4] - halfVerticalLabelHeight, 0, 0);
		labelY_5.setLayoutParams(params5);

		RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) labelY_6.getLayoutParams();
		params6.setMargins(10, graphView.labesYCoordinates[5] - halfVerticalLabelHeight, 0, 0);
		labelY_6.setLayoutParams(params6);

	}

	/**
	 * Builds itemsNumber + 1 labels, one per hour from the start hour, each showing "H:00" and a
	 * day part: 5–11 morning, 12–16 day, 17–21 evening, 22–4 night. E.g. start hour 21 gives
	 * "21:00 evening", "22:00 night", then "0:00 night" after the wrap.
	 */
	public void initValuesArray (long startDate) {
		SparseArray<String> periodList = new SparseArray<String>();

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startDate);
		int hour = cal.get(Calendar.HOUR_OF_DAY);

		String dayPart = "";
		for (int i = 0; i < (itemsNumber + 1); i++) {
			if (hour < 22 && hour >= 5) {
				if (hour >= 5 && hour < 12)
					dayPart = "утро";
				else if (hour >= 12 && hour < 17) {
					dayPart = "день";
				} else if (hour >= 17 && hour < 22) {
					dayPart = "вечер";
				}
			} else {
				dayPart = "ночь";
			}
			periodList.append(i, String.format("%d:00\n%s", hour, dayPart));
			// Increments the hour and wraps 24 back to 0.
			hour = ++hour == 24 ? 0 : hour;
		}

		setPeriodItems(periodList);
	}


	/**
	 * Replaces every label in the row. Each label is itemWidth wide, so label i starts at i *
	 * itemWidth, the same offset fling scrolling uses. Text is read by key i, so keys are expected
	 * to run 0 to size - 1.
	 */
	public void setPeriodItems(SparseArray<String> items) {
		mItems = items;
		wheelView.removeAllViews();
		for (int i=0; i < items.size(); i++) {
			TextView periodLabel = new TextView(getContext());
			periodLabel.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.FILL_PARENT));
			periodLabel.setWidth(itemWidth);
			periodLabel.setPadding(0, 0, 0, (int) (10 * scale));
			periodLabel.setGravity(Gravity.LEFT);
			periodLabel.setTextSize(11);
			periodLabel.setTextColor(Color.DKGRAY);
			periodLabel.setTypeface(periodLabel.getTypeface(), Typeface.BOLD);
			periodLabel.setText(mItems.get(i));
			wheelView.addView(periodLabel);
		}
	}

	/**
	 * Rebinds the panel views and a fresh delete listener on every initGrapView call. Delete asks
	 * for confirmation, then removes the last (latest) map key, saves through User, hides the
	 * panel if the map is now empty and rebuilds the whole view. The shared dialog builder gets
	 * its message and buttons reset before each show.
	 */
	private void initDetailsView() {
		parameterDetailsView = (LinearLayout) container.findViewById(R.id.single_first_details_view);
		parameterValueView = (TextView) container.findViewById(R.id.single_first_parameter_value_view);
		parameterDateView = (TextView) container.findViewById(R.id.single_first_parameter_date_view);
		deletePointButton = (ImageButton) container.findViewById(R.id.single_first_parameter_delete_view);
		deletePointButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (child != null) {
					final TreeMap<Long, Integer> map = child.feedingDynamicsMap;
					if (map != null && map.size() != 0) {
						alertDialog.setMessage(R.string.delete_dynamics_question);
						alertDialog.setPositiveButton(R.string.alert_dialog_positive, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Object[] keySet = map.keySet().toArray();
								long lastPointTime = (long)keySet[keySet.length - 1];
								map.remove(lastPointTime);
								User.getInstance().saveChildren();
								if (map.size() == 0) parameterDetailsView.setVisibility(View.GONE);
								initGrapView(child);
								invalidate();
							}
						});
						alertDialog.setNegativeButton(R.string.alert_dialog_negative, null);
						alertDialog.show();
					}
				}
			}
		});
		// Once the panel is measured, its left edge is set 10 px right of the graph's
		// detailsViewXCoord and it is vertically centered on detailsViewYCoord.
		ViewSizeHelper.requestViewSize(parameterDetailsView, new ViewSizeHelper.IViewSize() {
			@Override
			public void onGotViewSize(int height, int width) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parameterDetailsView.getLayoutParams();
				params.setMargins((int)graphView.detailsViewXCoord + 10, (int)graphView.detailsViewYCoord - height / 2, 0, 0);
				parameterDetailsView.setLayoutParams(params);
			}
		});
	}

	/**
	 * Shows the sum of every stored feeding value, skipping nulls, not only the latest; e.g. 120
	 * and 150 show "270" followed by the graph's unit. The date comes from the graph's
	 * parameterActualDate.
	 */
	private void setDetails(Child child) {
		int totalFeeding = 0;
		if (child.feedingDynamicsMap != null && child.feedingDynamicsMap.size() > 0) {
			Collection<Integer> feedingValues = child.feedingDynamicsMap.values();
			for (Integer value : feedingValues) {
				if (value != null) totalFeeding += value;
			}
		}
		parameterValueView.setText("" + String.valueOf(totalFeeding) + " " + graphView.graphMeasureItem);
		parameterDateView.setText(getDateString(graphView.parameterActualDate));
		parameterDetailsView.setVisibility(View.VISIBLE);
	}

	private void disableDetails() {
		parameterValueView.setText("");
		parameterDateView.setText("");
		parameterDetailsView.setVisibility(View.GONE);
	}

	/**
	 * A time of 0 is treated as "no date" and shown as empty text.
	 */
	private String getDateString (long time) {
		return time == 0 ? "" : formatter.format(new Date(time));
	}

	public void setHeightAndWidth(int height, int width) {
		graphView.setHeightAndWidth(height, width);
	}

	/**
	 * A leftward swipe (e1.x - e2.x > 5 px) moves forward and a rightward one moves back, both
	 * requiring over 300 px/s. With no point selected the column index moves, clamped to
	 * 0..mItems.size() - 1. With a point selected the index moves one point, clamped to the ends,
	 * and the view scrolls so that point's offset from the graph start is at the left edge. Any
	 * exception is logged and false is returned, so the touch listener then snaps on release.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							   float velocityY) {
			try {
				if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (currentGraphPointIndex < 0) {
						int featureWidth = itemWidth;
						mActiveFeature = (mActiveFeature < (mItems.size() - 1)) ? mActiveFeature + 1
								: mItems.size() - 1;
						smoothScrollTo(mActiveFeature * featureWidth, 0);
						return true;
					} else {
						if ((currentGraphPointIndex + 1) < graphView.graphPoints.length)
							currentGraphPointIndex += 1;
						smoothScrollTo((int) (graphView.graphPoints[currentGraphPointIndex].coordX
								- graphView.getGraphStartX()), 0);
						notifyOnGrapPointChanged();
						return true;
					}
				} else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (currentGraphPointIndex < 0) {
						int featureWidth = itemWidth;
						mActiveFeature = (mActiveFeature > 0) ? (mActiveFeature - 1) : 0;
						smoothScrollTo(mActiveFeature * featureWidth, 0);
						return true;
					} else {
						if (graphView.graphPoints.length >= 0
								&& currentGraphPointIndex > 0)
							currentGraphPointIndex -= 1;
						smoothScrollTo((int) (graphView.graphPoints[currentGraphPointIndex].coordX
								- graphView.getGraphStartX()), 0);
						notifyOnGrapPointChanged();
						return true;
					}
				}
			} catch (Exception e) {
				Log.e("Fling", "There was an error processing the Fling event:"
						+ e.getMessage());
			}
			return false;
		}
	}

	public void refreshGraph() {
		graphView.invalidate();
	}

	/**
	 * Picks the first point from index 1 on whose offset from the graph start exceeds scrollX, or
	 * the last point if none does. E.g. offsets 0, 300, 600 with scrollX 350 give index 2, and
	 * scrollX 700 also ends at 2. A selection and scroll happen only for an index above 0, so a
	 * graph with a single point never selects it here.
	 */
	void goToNearestGraphPoint(int scrollX) {
		if (graphView == null || graphView.graphPoints == null
				|| graphView.graphPoints.length == 0)
			return;
		int graphPointsCount = graphView.graphPoints.length;
		int pointIndex = -1;
		if (graphPointsCount > 0)
			pointIndex = 0;
		if (graphPointsCount > 1) {
			for (pointIndex = 1; pointIndex < graphPointsCount; pointIndex++) {
				if (graphView.graphPoints[pointIndex].coordX - graphView.getGraphStartX() > scrollX) {
					break;
				}
			}
			if (pointIndex == graphPointsCount)
				pointIndex -= 1;
		}
		if (pointIndex > 0) {
			currentGraphPointIndex = pointIndex;
			smoothScrollTo(
					(int) (graphView.graphPoints[currentGraphPointIndex].coordX - graphView.getGraphStartX()), 0);
			notifyOnGrapPointChanged();
		}
	}

	/**
	 * Passes currentPage to the period listener if one is set.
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

	public interface OnPeriodChangedListener {
		void periodDidChange(int currentPeriod);
	}

	/**
	 * Does nothing while no point is selected; otherwise hands the selected GraphPoint to the
	 * listener.
	 */
	void notifyOnGrapPointChanged() {
		if (currentGraphPointIndex == -1)
			return;
		GraphPoint point = graphView.graphPoints[currentGraphPointIndex];
		if (graphPointListener != null) {
			graphPointListener.graphPointDidChange(point);
		}
	}

	public void setOnGraphPointChangedListener(OnSingleGraphPointChangedListener listener) {
		this.graphPointListener = listener;
	}

	public interface OnSingleGraphPointChangedListener {
		void graphPointDidChange(GraphPoint point);
	}
}
