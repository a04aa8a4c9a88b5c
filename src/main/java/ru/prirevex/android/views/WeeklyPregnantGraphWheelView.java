package ru.prirevex.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.stanko.tools.DeviceInfo;

import java.util.TreeSet;

import ru.prirevex.android.R;
import ru.prirevex.android.bean.User;

public class WeeklyPregnantGraphWheelView extends LinearLayout {

	/** The wrapped text label. */
	private TextView parameterValueView;
	private TextView measureLabelView;

	private int viewWidth;
	private int viewHeight;

	public WeeklyPregnantGraphView graphView;

	/**
	 * RelativeLayout holding the graph and its details labels.
	 */
	private RelativeLayout container;

	protected SparseArray<String> mItems = null;


	public WeeklyPregnantGraphWheelView(Context context) {
		super(context);
		initWheel();
	}

	public WeeklyPregnantGraphWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWheel();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public WeeklyPregnantGraphWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWheel();
	}

	int mActiveFeature = 0;

	/**
	 * Returns width of the graphs views.
	 *
	 * @return int Width in PX
	 */
	public int getViewWidth() {
		return viewWidth;
	}

	/**
	 * Returns height of the graphs views.
	 *
	 * @return int Height in PX
	 */
	public int getViewHeight() {
		return viewHeight;
	}

	/**
	 * Inflates the layout and sizes the graph view.
	 *
	 */
	void initWheel() {

		viewWidth = DeviceInfo.displayWidth;
		// The multiplication comes first in this integer math to keep precision. A 1920 px display
		// gives 1920 * 564 / 800 / 2 = 676.
		viewHeight = DeviceInfo.displayHeight * 564 / 800/* prototype */ / 2;// top part

		// The layout is inflated unattached and added explicitly. This view still supplies the
		// layout params for the inflated root.
		container = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.weekly_pregnant_wheel_dynamics, this, false);
		addView(container);

		// The layout must contain these ids. The graph is then forced to the computed size.
		graphView = (WeeklyPregnantGraphView) container.findViewById(R.id.weekly_pregnant_graph_view);
		parameterValueView = (TextView) container.findViewById(R.id.weekly_pregnant_details_value_view);
		measureLabelView = (TextView) container.findViewById(R.id.weekly_pregnant_details_measure_label);
		//set layout params
		ViewGroup.LayoutParams lpGraphView = graphView.getLayoutParams();
		lpGraphView.width = viewWidth;
		lpGraphView.height = viewHeight;
		graphView.setLayoutParams(lpGraphView);
	}

	/** Initializes graph view properties. */
	public void initGrapView(User user) {
		graphView.initGraphView(user, viewWidth);

        TreeSet<Long> dynamicsKeys = new TreeSet<Long>(user.dynamicsMap.keySet());
        // This needs at least one dynamics entry, because last() throws on an empty set. The label
        // shows the latest reading even when it is zero, which the graph skips.
        long lastPointDate = dynamicsKeys.last();
        Float actualWeight = user.dynamicsMap.get(lastPointDate);
        String s = actualWeight != null ? String.valueOf(actualWeight) : "";
        int paramValueRes = R.string.fragment_weekly_mother_weight_label;

		parameterValueView.setText(s);
		measureLabelView.setText(paramValueRes);

		// This queues a redraw so onDraw uses the freshly built points.
		refreshGraph();
	}


	/**
	 * Sets graph view layout params
	 *
	 * @param height
	 * @param width
	 */
	public void setHeightAndWidth(int height, int width) {
		graphView.setHeightAndWidth(height, width);
	}

	/**
	 * Redraw active graph.
	 */
	public void refreshGraph() {
		graphView.invalidate();
	}

}
