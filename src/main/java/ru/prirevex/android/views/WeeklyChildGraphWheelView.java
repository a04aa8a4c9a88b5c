/*
 * Wraps the weekly graph in a LinearLayout together with two text views that show the latest value
 * of the chosen measurement and its label. Every constructor calls initWheel, which inflates the
 * layout and sizes the graph. initGrapView then sets up the graph, fills the text views and
 * invalidates the graph. setHeightAndWidth passes an explicit size to the graph and must be called
 * before initGrapView to affect the scale.
 */
package ru.prirevex.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.stanko.tools.DeviceInfo;

import ru.prirevex.android.R;
import ru.prirevex.android.bean.Child;
import ru.prirevex.android.bean.HeadBreastGirthDynamicsInfo;
import ru.prirevex.android.bean.HeightWeightDynamicsInfo;
import ru.prirevex.android.model.DataManager;

public class WeeklyChildGraphWheelView extends LinearLayout {

	private TextView parameterValueView;
	private TextView measureLabelView;
	public WeeklyChildGraphView graphView;
	private RelativeLayout container;
	private int viewHeight;
	private int viewWidth;
	protected SparseArray<String> mItems = null;
	int mActiveFeature = 0;

	public WeeklyChildGraphWheelView(Context context) {
		super(context);
		initWheel();
	}

	public WeeklyChildGraphWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWheel();
	}

	@TargetApi(11)
	public WeeklyChildGraphWheelView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initWheel();
	}

	public int getViewWidth(){
		return viewWidth;
	}
	public int getViewHeight(){
		return viewHeight;
	}

	void initWheel() {
		viewWidth = DeviceInfo.displayWidth;
		// Multiplying before dividing keeps integer precision: a 1280 px tall display gives 1280 *
		// 564 / 800 = 902, halved to 451 px.
		viewHeight = DeviceInfo.displayHeight * 564/800/2;
		// Inflated without attaching, so the returned root is the RelativeLayout, which is then
		// added explicitly; the layout must contain the graph and both text view ids for the
		// lookups below.
		container = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.weekly_child_wheel_dynamics, this, false);
		addView(container);
		graphView = ((WeeklyChildGraphView)container.findViewById(R.id.weekly_splitted_graph_view));
		ViewGroup.LayoutParams lpGraphView = graphView.getLayoutParams();
		lpGraphView.width = viewWidth;
		lpGraphView.height = viewHeight;
		
		graphView.setLayoutParams(lpGraphView);

		parameterValueView = (TextView)container.findViewById(R.id.weekly_child_details_value_view);
		measureLabelView = (TextView)container.findViewById(R.id.weekly_child_details_measure_label);
		
	}


	
	/**
	 * create graph for a given feature: height, weigth etc.
	 * @param graphType 0 - height, 1 - weight, 2 - head girth, 3 - breast girth
	 */
	public void initGrapView(Child currentChild, int graphType) {
		// Graph setup runs first and invalidate last, so the next draw uses the freshly computed
		// points; the texts do not depend on the graph.
		graphView.initGraphView(currentChild, graphType, viewWidth);
		setLastPointDetails(currentChild, graphType);
		refreshGraph();
	}
	

	/**
	 * Shows the raw stored value, not the scaled graph unit. When there is no record, the text
	 * and the label stay empty.
	 */
	private void setLastPointDetails(Child currentChild, int graphType){
		int paramValueRes = 0;
		String paramValue = "";
		int parameterColor = getResources().getColor(R.color.black);
		// Kind 0 of getLastDynamicsInfo serves height and weight, kind 1 the girths, matching the
		// class each result is cast to. The color follows graphType even when there is no record;
		// an unknown graphType keeps black and empty texts.
		switch (graphType){
		case 0: //height
			parameterColor = getResources().getColor(R.color.menu_green);
			HeightWeightDynamicsInfo lastHeightDynamicsInfo = (HeightWeightDynamicsInfo)DataManager.getLastDynamicsInfo(currentChild, 0);
			if (lastHeightDynamicsInfo != null){
				paramValueRes = R.string.fragment_weekly_height_label;
				paramValue = String.valueOf(lastHeightDynamicsInfo.height);
			}
			break;
		case 1: //weight
			parameterColor = getResources().getColor(R.color.pink);
			HeightWeightDynamicsInfo lastWeightDynamicsInfo = (HeightWeightDynamicsInfo)DataManager.getLastDynamicsInfo(currentChild, 0);
			if (lastWeightDynamicsInfo != null){
				paramValueRes = R.string.fragment_weekly_weight_label;
				paramValue = String.valueOf(lastWeightDynamicsInfo.weight);
			}
			break;
		case 2: //head girth
			parameterColor = getResources().getColor(R.color.menu_purple);
			HeadBreastGirthDynamicsInfo lastHeadDynamicsInfo = (HeadBreastGirthDynamicsInfo)DataManager.getLastDynamicsInfo(currentChild, 1);
			if (lastHeadDynamicsInfo != null){
				paramValueRes = R.string.fragment_weekly_head_girth_label;
				paramValue = String.valueOf(lastHeadDynamicsInfo.headGirth);
			}
			break;
		case 3: //breast girth
			parameterColor = getResources().getColor(R.color.menu_orange);
			HeadBreastGirthDynamicsInfo lastBreastDynamicsInfo = (HeadBreastGirthDynamicsInfo)DataManager.getLastDynamicsInfo(currentChild, 1);
			if (lastBreastDynamicsInfo != null){
				paramValueRes = R.string.fragment_weekly_chest_girth_label;
				paramValue = String.valueOf(lastBreastDynamicsInfo.breastGirth);
			}

			break;
		}
		parameterValueView.setTextColor(parameterColor);
		parameterValueView.setText(paramValue);
		measureLabelView.setText(paramValueRes == 0 ? "" : getResources().getString(paramValueRes));
	}

	
	
	
	
	
	
	public void setHeightAndWidth(int height, int width) {
		graphView.setHeightAndWidth(height, width);
	}

	public void refreshGraph() {
		graphView.invalidate();
	}
}
