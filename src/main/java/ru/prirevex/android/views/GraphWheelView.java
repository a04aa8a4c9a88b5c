/*
 * A horizontal scroll wheel that lays 21 period labels (a blank slot, weeks 1–12, then months)
 * over a GraphView drawn 21 item widths wide, and snaps scrolling to the graph's points. A fling
 * moves by a whole label while currentGraphPointIndex is -1; otherwise it steps one point in
 * graphView.firstGraphPoints. Lifting the finger snaps to the nearest point and reports it to
 * OnGraphPointChangedListener. initGrapView must be called after construction to bind a Child and
 * graph type; it scrolls to the child's period and places the labels and value boxes from
 * GraphView's computed coordinates. The delete buttons confirm, remove the child's latest
 * measurement, save, and rebuild through initGrapView.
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
import ru.prirevex.android.bean.Child;
import ru.prirevex.android.bean.User;
import ru.prirevex.android.model.DataManager;

public class GraphWheelView extends HorizontalScrollView {
	/**
	 * Russian-locale pattern of day, full month name and year, shared by all instances and used
	 * only by getDateString for the value boxes' dates.
	 */
	private static final SimpleDateFormat formatter = new SimpleDateFormat("dd MMMMMM yyyy",
			new Locale("ru"));
	/**
	 * A fling counts only when the horizontal travel exceeds this many pixels and the horizontal
	 * speed exceeds SWIPE_THRESHOLD_VELOCITY pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 5;
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;

	protected SparseArray<String> mItems = null;
	protected GestureDetector mGestureDetector;

	/**
	 * Index of the period label scrolled to when no point is selected; onFling keeps it within 0
	 * to mItems.size() - 1.
	 */
	int mActiveFeature = 0;
	private float scale;
	/**
	 * itemWidth is a third of viewWidth, so three labels fit on screen; sideItemMargin pads the
	 * label row on the left and is passed to GraphView so both line up.
	 */
	private int itemWidth, sideItemMargin;
	/**
	 * The shorter display side, so the sizes are the same in either orientation.
	 */
	private int viewWidth;

	private RelativeLayout container;
	private LinearLayout wheelView;
	public GraphView graphView;
	private TextView firstParameterLabelView, secondParameterLabelView;

	private LinearLayout firstParameterDetailsView;
	private TextView firstParameterValueView;
	private TextView firstParameterDateView;
	private ImageButton firstDeleteButton;
	private LinearLayout secondParameterDetailsView;
	private TextView secondParameterValueView;
	private TextView secondParameterDateView;
	private ImageButton secondDeleteButton;
	
	private Child child;

	private int currentPage = 0;
	/**
	 * Index into graphView.firstGraphPoints of the selected point; -1 means none, and flings then
	 * move by whole labels.
	 */
	private int currentGraphPointIndex = -1;

	private int graphType;
	private OnPeriodChangedListener listener;
	/**
	 * Measured height of the first value box, used to centre both boxes vertically on their
	 * points; 0 until ViewSizeHelper reports it.
	 */
	private int detaisViewHeight;

	private AlertDialog.Builder alertDialog;
	private OnGraphPointChangedListener graphPointListener;

	/**
	 * Handles various events related to Fling.
	 * 
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// e1 to the right of e2 means a leftward swipe, which moves forward to a later
				// label or point.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (currentGraphPointIndex < 0) {
						// With itemWidth 240 and mActiveFeature 3, the index becomes 4 and the
						// scroll goes to 960; at the last label it stays put.
						int featureWidth = itemWidth;
						mActiveFeature = (mActiveFeature < (mItems.size() - 1)) ? mActiveFeature + 1
								: mItems.size() - 1;
						smoothScrollTo(mActiveFeature * featureWidth, 0);
					} else {
						// At the last point the index stays, but the view still scrolls back to it
						// and the listener is notified again.
						if ((currentGraphPointIndex + 1) < graphView.firstGraphPoints.length) {
							currentGraphPointIndex++;
						}
						smoothScrollTo(
								(int) (graphView.firstGraphPoints[currentGraphPointIndex].coordX - graphView
										.getGraphStartX()), 0);
						notifyOnGrapPointChanged();
					}
					return true;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (currentGraphPointIndex < 0) {
						int featureWidth = itemWidth;
						mActiveFeature = (mActiveFeature > 0) ? mActiveFeature - 1 : 0;
						smoothScrollTo(mActiveFeature * featureWidth, 0);
					} else {
						// Only the index > 0 test limits the step, so the first point stays
						// selected on further rightward swipes.
						if (graphView.firstGraphPoints.length >= 0 && (currentGraphPointIndex > 0)) {
							currentGraphPointIndex--;
						}
						smoothScrollTo(
								(int) (graphView.firstGraphPoints[currentGraphPointIndex].coordX - graphView
										.getGraphStartX()), 0);
						notifyOnGrapPointChanged();
					}
					return true;
				}
			} catch (Exception e) {
				// Any exception from the arrays or the listener is logged and the fling is
				// reported as unhandled.
				Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
			}
			return false;
		}
	}

	public GraphWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWheel();
	}

	public GraphWheelView(Context context) {
		super(context);
		initWheel();
	}

	public GraphWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWheel();
	}

	public int getViewWidth() {
		return viewWidth;
	}

	void initWheel() {
		// In the layout editor nothing is built, so every view field stays null there.
		if (this.isInEditMode()) {
			return;
		}
		viewWidth = DeviceInfo.displayWidth < DeviceInfo.displayHeight ? DeviceInfo.displayWidth
				: DeviceInfo.displayHeight;
		itemWidth = viewWidth / 3;
		sideItemMargin = 10;
		scale = 1.0f;

		mGestureDetector = new GestureDetector(new MyGestureDetector());
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The detector sees every event first; if it consumed a fling, nothing else runs.
				if (mGestureDetector.onTouchEvent(event)) {
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					// OnTouch is initiated by ScrollView then it must go in
					// the correct place
					int scrollX = GraphWheelView.this.getScrollX();
					goToNearestGraphPoint(scrollX);
					// Returning true keeps HorizontalScrollView from handling the up or cancel
					// event, so its own fling never starts and the snap to the nearest point takes
					// its place.
					return true;
				}
				return false;
			}
		});
		
		alertDialog = new AlertDialog.Builder(getContext());

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated without attaching and then added as the one child a HorizontalScrollView holds.
		container = (RelativeLayout) inflater.inflate(R.layout.wheel_dynamics, this, false);
		this.addView(container);

		graphView = (GraphView) container.findViewById(R.id.graphView);
		wheelView = (LinearLayout) container.findViewById(R.id.wheel_wrap1);
		wheelView.setPadding(sideItemMargin, 0, 0, 0);
		ViewGroup.LayoutParams lpGraphView = graphView.getLayoutParams();
		// The graph is as wide as the 21 labels built by initValuesArray, so scroll offsets match
		// label and point positions.
		lpGraphView.width = itemWidth * 21;
		graphView.setLayoutParams(lpGraphView);

		firstParameterLabelView = (TextView) container.findViewById(R.id.first_parameter_label_text_view);
		secondParameterLabelView = (TextView) container.findViewById(R.id.second_parameter_label_text_view);
		
		firstParameterDetailsView = (LinearLayout) container.findViewById(R.id.first_details_view);
		firstParameterValueView = (TextView) container.findViewById(R.id.first_parameter_value_view);
		firstParameterDateView = (TextView) container.findViewById(R.id.first_parameter_date_view);
		firstDeleteButton = (ImageButton) container.findViewById(R.id.first_parameter_delete_view);
		firstDeleteButton.setOnClickListener(deleteButtonClicked);
		// The box's height is known only after layout; the callback stores it and repositions both
		// boxes with it.
		ViewSizeHelper.requestViewSize(firstParameterDetailsView, new ViewSizeHelper.IViewSize() {
			
			@Override
			public void onGotViewSize(int height, int width) {
				detaisViewHeight = height;
				initDetailsViews();
			}
		});
		
		secondParameterDetailsView = (LinearLayout) container.findViewById(R.id.second_details_view);
		secondParameterValueView = (TextView) container.findViewById(R.id.second_parameter_value_view);
		secondParameterDateView = (TextView) container.findViewById(R.id.second_parameter_date_view);
		secondDeleteButton = (ImageButton) container.findViewById(R.id.second_details_delete_view);
		secondDeleteButton.setOnClickListener(deleteButtonClicked);

		initValuesArray();
	}

	public void setCurrentWeek(int currentWeek) {
		// currentWeek equal to mItems.size() passes this check.
		if (mItems == null || currentWeek > mItems.size()) {
			return;
		}
		currentPage = currentWeek;
		mActiveFeature = currentWeek;
		// Posted so the scroll runs after pending layout; with itemWidth 240 and week 5 it scrolls
		// to 1200, and goToNearestGraphPoint then moves on to the nearest point.
		this.post(new Runnable() {
			@Override
			public void run() {
				int scrollX = itemWidth * currentPage;
				GraphWheelView.this.smoothScrollTo(scrollX, 0);
				goToNearestGraphPoint(scrollX);
			}
		});
	}

	public void initValuesArray() {
		SparseArray<String> periodList = new SparseArray<String>();
		// Keys 0 to 20; setPeriodItems reads labels back by these keys.
		for (int i = 0; i < 21; i++) {
			periodList.append(i, titleForItemIndex(i));
		}
		this.setPeriodItems(periodList);
	}

	@SuppressLint("DefaultLocale")
	private String titleForItemIndex(int index) {
		// Index 0 gives an empty title, 1–12 the week number, and 13–20 a month number of index -
		// 9, so 13 shows 4 and 20 shows 11.
		return (index == 0) ? "" : ((index <= 12) ? String.format(
				getContext().getString(R.string.nth_week), index) : String.format(
				getContext().getString(R.string.nth_month), index - 9));
	}

	public void setPeriodItems(SparseArray<String> items) {
		this.mItems = items;
		// Each label is itemWidth wide, so label i starts i * itemWidth after the left padding,
		// the same offsets onFling scrolls to.
		for (int i = 0; i < items.size(); i++) {
			TextView periodLabel = new TextView(getContext());
			periodLabel.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT));
			periodLabel.setWidth(itemWidth);
			periodLabel.setPadding(0, 0, 0, (int) (10.0f * scale));
			periodLabel.setGravity(Gravity.LEFT);
			periodLabel.setTextSize(10);
			periodLabel.setTextColor(Color.DKGRAY);
			periodLabel.setTypeface(periodLabel.getTypeface(), Typeface.BOLD);
			periodLabel.setText(mItems.get(i));
			wheelView.addView(periodLabel);
		}
	}

	public void initGrapView(Child child, int graphType) {
		this.child = child;
		this.graphType = graphType;

		// The child's current period is set first; GraphView is then initialised, and its
		// graphStartY and graphMiddle are read below to place the two axis labels.
		setCurrentWeek(DataManager.getCurrentPeriod(child));
		graphView.initGraphView(child, 4, graphType, itemWidth, sideItemMargin, viewWidth);
		refreshGraph();
		initDetailsViews();
		switch (graphType) {
		case GraphView.GRAPH_TYPE_HEIGHT_WEIGHT: // weight and height
			firstParameterLabelView.setText(getResources().getString(R.string.weight_dynamics_label));
			RelativeLayout.LayoutParams paramsF = (RelativeLayout.LayoutParams) firstParameterLabelView
					.getLayoutParams();
			paramsF.setMargins(10, (int) graphView.graphStartY + 10, 0, 0);
			firstParameterLabelView.setLayoutParams(paramsF);

			secondParameterLabelView.setText(getResources().getString(R.string.height_dynamics_label));
			RelativeLayout.LayoutParams paramsS = (RelativeLayout.LayoutParams) secondParameterLabelView
					.getLayoutParams();
			paramsS.setMargins(10, (int) graphView.graphMiddle + 10, 0, 0);
			secondParameterLabelView.setLayoutParams(paramsS);
			// The value boxes appear only if the child has height-and-weight entries; otherwise
			// they are emptied and hidden.
			if (child.heightDynamicsMap.size() > 0) {
				initDetailsViews();
			} else {
				disableDetails();
			}
			break;

		case GraphView.GRAPH_TYPE_GIRTH_HEAD_BREAST: // head and breast girth
			firstParameterLabelView.setText(getResources().getString(
					R.string.head_girth_dynamics_label));
			RelativeLayout.LayoutParams paramsF_ = (RelativeLayout.LayoutParams) firstParameterLabelView
					.getLayoutParams();
			paramsF_.setMargins(10, (int) graphView.graphStartY + 10, 0, 0);
			firstParameterLabelView.setLayoutParams(paramsF_);

			secondParameterLabelView.setText(getResources().getString(
					R.string.breast_girth_dynamics_label));
			RelativeLayout.LayoutParams paramsS_ = (RelativeLayout.LayoutParams) secondParameterLabelView
					.getLayoutParams();
			paramsS_.setMargins(10, (int) graphView.graphMiddle + 10, 0, 0);
			secondParameterLabelView.setLayoutParams(paramsS_);
			if (child.girthDynamicsMap.size() > 0) {
				initDetailsViews();
			} else {
				disableDetails();
			}
			break;
		}
	}

	private void initDetailsViews() {
		// Both girth values and the second height-and-weight value are divided by 10 before
		// display, so 523 shows as 52.3.
		float actualFirstValue = graphView.firstParameterActualValue;
		float actualSecondValue = graphView.secondParameterActualValue;
		if (graphType == GraphView.GRAPH_TYPE_GIRTH_HEAD_BREAST) {
			actualFirstValue /= 10.0f;
			actualSecondValue /= 10.0f;
		} else if (graphType == GraphView.GRAPH_TYPE_HEIGHT_WEIGHT) {
			actualSecondValue /= 10.0f;
		}
		firstParameterValueView.setText(String.valueOf(actualFirstValue) + " "
				+ graphView.firstGraphMeasureItem);
		firstParameterDateView.setText(getDateString(graphView.firstParameterActualDate));
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) firstParameterDetailsView
				.getLayoutParams();
		// Each box sits 10 px right of GraphView's coordinate and is centred on its y value using
		// detaisViewHeight.
		params1.setMargins((int) graphView.firstDetailsViewXCoord + 10,
				(int) graphView.firstDetailsViewYCoord - detaisViewHeight / 2, 0, 0);
		firstParameterDetailsView.setLayoutParams(params1);
		firstParameterDetailsView.setVisibility(View.VISIBLE);

		secondParameterValueView.setText(String.valueOf(actualSecondValue) + " "
				+ graphView.secondGraphMeasureItem);
		secondParameterDateView.setText(getDateString(graphView.secondParameterActualDate));
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) secondParameterDetailsView
				.getLayoutParams();
		params2.setMargins((int) graphView.secondDetailsViewXCoord + 10,
				(int) graphView.secondDetailsViewYCoord - detaisViewHeight / 2, 0, 0);
		secondParameterDetailsView.setLayoutParams(params2);
		secondParameterDetailsView.setVisibility(View.VISIBLE);
	}

	private void disableDetails() {
		firstParameterValueView.setText("");
		firstParameterDateView.setText("");
		firstParameterDetailsView.setVisibility(View.GONE);
		
		secondParameterValueView.setText("");
		secondParameterDateView.setText("");
		secondParameterDetailsView.setVisibility(View.GONE);
	}

	private String getDateString(long time) {
		// A time of 0 yields an empty string.
		return time == 0 ? "" : formatter.format(new Date(time));
	}

	public void setHeightAndWidth(int height, int width) {
		graphView.setHeightAndWidth(height, width);
	}

	public void refreshGraph() {
		graphView.invalidate();
	}

	void notifyOnPeriodChanged() {
		// Reports currentPage, which only setCurrentWeek changes.
		int period = currentPage;
		if (listener != null) {
			listener.periodDidChange(period);
		}
	}

	public void setOnPeriodChangedListener(OnPeriodChangedListener listener) {
		this.listener = listener;
	}

	public interface OnPeriodChangedListener {
		public void periodDidChange(int period);
	}

	void notifyOnGrapPointChanged() {
		// Nothing is sent while no point is selected; otherwise the selected entry of
		// firstGraphPoints is passed.
		if (currentGraphPointIndex != -1) {
			GraphPoint point = graphView.firstGraphPoints[currentGraphPointIndex];
			if (graphPointListener != null) {
				graphPointListener.graphPointDidChange(point);
			}
		}
	}

	public void setOnGraphPointChangedListener(OnGraphPointChangedListener listener) {
		this.graphPointListener = listener;
	}

	public interface OnGraphPointChangedListener {
		public void graphPointDidChange(GraphPoint point);
	}

	/**
	 * Snaps the scroll to the graph point nearest to a scroll offset. With no points nothing is
	 * selected.
	 */
	void goToNearestGraphPoint(int scrollX) {
		// With no points the selection is cleared and the scroll is left where it is.
		if (graphView == null || graphView.firstGraphPoints == null
				|| graphView.firstGraphPoints.length == 0) {
			currentGraphPointIndex = -1;
			return;
		}
		int currentPoint = -1;
		int graphPointsCount = graphView.firstGraphPoints.length;
		if (graphPointsCount > 0) {
			currentPoint = 0;
		}
		if (graphPointsCount > 1) {
			// Search starts at 1 and stops at the first point lying to the right of scrollX, or at
			// the last point if none does; the nearer of that point and the one before it is
			// taken. With offsets 0, 100 and 200, scrollX 40 selects index 0, scrollX 150 selects
			// index 2, and scrollX 250 also selects index 2.
			int i = 1;
			for (; i < graphPointsCount; i++) {
				GraphPoint point = graphView.firstGraphPoints[i];
				if ((point.coordX - graphView.getGraphStartX()) > scrollX) {
					break;
				}
			}
			// Every later point lies at or left of scrollX, so the last point is taken.
			if (i == graphPointsCount) {
				currentPoint = i - 1;
			} else {
				float before = scrollX - (graphView.firstGraphPoints[i - 1].coordX - graphView.getGraphStartX());
				float after = (graphView.firstGraphPoints[i].coordX - graphView.getGraphStartX()) - scrollX;
				// Equal distances pick the later point: offsets 0 and 100 with scrollX 50 select
				// index 1.
				currentPoint = before < after ? i - 1 : i;
			}
		}
		// The first point, and a single one, can be selected too.
		if (currentPoint >= 0) {
			currentGraphPointIndex = currentPoint;
			smoothScrollTo(
					(int) (graphView.firstGraphPoints[currentGraphPointIndex].coordX - graphView
							.getGraphStartX()), 0);

			notifyOnGrapPointChanged();
		}
	}
	
	/**
	 * Shared by both delete buttons; the question text depends on graphType, and nothing happens
	 * before initGrapView has set a child.
	 */
	View.OnClickListener deleteButtonClicked = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (child == null) {
				return;
			}
			int alertQuestionRes = R.string.delete_dynamics_question;
			switch (graphType) {
			case GraphView.GRAPH_TYPE_HEIGHT_WEIGHT:
				alertQuestionRes = R.string.delete_both_graph_dynamics_question;
				break;
			case GraphView.GRAPH_TYPE_GIRTH_HEAD_BREAST:
				alertQuestionRes = R.string.delete_both_girth_graph_dynamics_question;
				break;
			default:
				break;
			}
			alertDialog.setMessage(alertQuestionRes);
			// The one builder is reused, so each click sets the message and both buttons anew.
			alertDialog.setPositiveButton(R.string.alert_dialog_positive, new DialogInterface.OnClickListener() {
				
				@SuppressWarnings("unchecked")
				public void onClick(DialogInterface dialog, int which) {
					TreeMap<Long, ?> dynamicsMap = null;
					switch (graphType) {
					case GraphView.GRAPH_TYPE_HEIGHT_WEIGHT:
						dynamicsMap = child.heightDynamicsMap;
						break;

					case GraphView.GRAPH_TYPE_GIRTH_HEAD_BREAST:
						dynamicsMap = child.girthDynamicsMap;
						break;
					}
					// Other graph types, or a map with no entries, leave the data unchanged.
					if (dynamicsMap == null || dynamicsMap.size() == 0) {
						return;
					}
					// removes the latest measurement
					Object[] keySet = dynamicsMap.keySet().toArray();
					// TreeMap keys are ascending, so the last key is the newest timestamp and only
					// that one entry is removed.
					long lastPointTime = (Long) keySet[(keySet.length - 1)];
					dynamicsMap.remove(Long.valueOf((lastPointTime)));
					// The change is saved before the view is rebuilt.
					User.getInstance().saveChildren();
					if(dynamicsMap.size() == 0) {
						firstParameterDetailsView.setVisibility(View.GONE);
						secondParameterDetailsView.setVisibility(View.GONE);
					}
					// Rebuilding rescrolls to the child's period and recomputes the graph and
					// value boxes from the reduced map.
					initGrapView(child, graphType);
				}
			});
			alertDialog.setNegativeButton(R.string.alert_dialog_negative, null);
			alertDialog.show();
		}
	};
}
