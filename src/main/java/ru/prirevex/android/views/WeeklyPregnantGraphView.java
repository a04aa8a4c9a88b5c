package ru.prirevex.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.stanko.tools.DeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import ru.prirevex.android.R;
import ru.prirevex.android.bean.User;
import ru.prirevex.android.model.DataManager;

/**
 * Class initialiting weight graph view.
 */
public class WeeklyPregnantGraphView extends View {

	int[][] normalRanges;
	public float graphStartY;
	public int[] labesYCoordinates;
	private float vRatio;
	private float graphHeight;
	private float yDistanceAbowZeroLine;
	private float graphViewHeight;
	private float diff;
	private float graphViewWidth;
	private float columnWidth;
	private float graphStartX;
	private Paint paint;
	ArrayList<GraphPoint> graphPoints;
	private int lineColor;

	private TreeMap<Long, Float> paramValues;

	long minDateValue;
	int currentPeriod;
	long maxDateValue;
	private User user;

	/**
	 * Details whoul be shown for the following point
	 */
	public float detailsViewXCoord;
	public float detailsViewYCoord;
	public Number parameterActualValue;
	public long parameterActualDate;
	public float maxNormalRangesValue;
	public float minNormalRangesValue;

	/**
	 * Measure unit label of the graph.
	 */
	public String graphMeasureItem;
	/**
	 * Graph point type from graph_point_type @see GraphPoint
	 */
	private int parameterGraphPointType = 0;

	public WeeklyPregnantGraphView(Context context) {
		super(context);
	}

	/**
	 * @param context    context
	 * @param graphType  if of graph to show
	 */
	public WeeklyPregnantGraphView(Context context, int graphType) {
		super(context);
		User user = User.getInstance();
		initGraphView(user, DeviceInfo.displayWidth);
	}

	public WeeklyPregnantGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns X coordinate of the bottom start of the graph (Y axe cross X axe)
	 *
	 * @return
	 */
	public float getGraphStartX() {
		return graphStartX;
	}

	public float getGraphViewHeight() {
		return graphViewHeight;
	}

	/**
	 * Calculates coordinates and labels for graph
	 *
	 * @param user
	 */
	public void initGraphView(User user, int viewWidth) {
		this.user = user;
		currentPeriod = DataManager.getCurrentPeriod();

		minDateValue = DataManager.getStartWeeklyDate();
		maxDateValue = DataManager.getFinishtWeeklyDate();
		// Order matters: the range and vRatio need paramValues and graphHeight, and the points
		// then need vRatio, columnWidth and the range.
		initParamValues();

		graphStartX = 30;

		graphMeasureItem = "кг";
		parameterGraphPointType = GraphPoint.GRAPH_POINT_MOTHER_WEIGHT;

		paint = new Paint();
		// The week has seven day columns between side margins of graphStartX. A 1080 px width
		// gives (1080 - 60) / 7 ≈ 145.7 px per day.
		columnWidth = (viewWidth - graphStartX * 2) / 7;
		new Path();

		// Sizes passed to setHeightAndWidth take priority. Otherwise the laid-out size is used,
		// which is 0 before the first layout.
		if (graphViewHeight == 0)
			graphViewHeight = this.getHeight();
		if (graphViewWidth == 0)
			graphViewWidth = this.getWidth();
		graphHeight = graphViewHeight * 0.92f;
		yDistanceAbowZeroLine = graphHeight * 0.05f;
		graphStartY = graphViewHeight * 0.02f;

		initFirstGraphView(0, viewWidth);
		graphPoints = initGraphPoints();
	}

	/**
	 * Initialzies parameter values.
	 */
	private void initParamValues() {
		// A TreeMap keeps dates ascending, so the last key is the latest reading. Null and zero
		// readings are skipped.
		paramValues = new TreeMap<Long, Float>();

		Iterator<Long> keys = user.dynamicsMap.keySet().iterator();
		while (keys.hasNext()) {
			long date = keys.next();
			Float value = user.dynamicsMap.get(date);
			//find and add non-zero values
			if (value != null && value != 0.0f)
				paramValues.put(date, value);
		}
	}

	/**
	 * Sets graph view layout params
	 *
	 * @param height
	 * @param width
	 */
	public void setHeightAndWidth(int height, int width) {
		graphViewHeight = height;
		graphViewWidth = width;
	}

	public void initGraphView(int startX, int viewWidth) {
	}

	/**
	 * Generates {@link ArrayList} of {@link GraphPoint}
	 *
	 * @return
	 */
	private ArrayList<GraphPoint> initGraphPoints() {
		ArrayList<GraphPoint> graphPoints = null;
		if (paramValues.size() == 0)// regiter is emty
			graphPoints = new ArrayList<GraphPoint>();
		else {

			ArrayList<Long> dates = new ArrayList<Long>(paramValues.keySet());
			graphPoints = new ArrayList<GraphPoint>();

			//generate graph points
			for (int i = 0, len = dates.size(); i < len; i++) {
				long date = dates.get(i);
				if (date >= minDateValue && date <= maxDateValue) {
					// This counts whole days since the week start, truncated. A reading 2 days 5
					// hours in lands in column 2.
					long daysDiff = (date - minDateValue) / 1000 / 60 / 60 / 24;
					float value4Graph = paramValues.get(date);
					float lineStopX = graphStartX + daysDiff * columnWidth;
					// Screen Y grows downwards, so larger values sit higher. The range minimum
					// sits yDistanceAbowZeroLine above the graph bottom, and with vRatio 5 each
					// extra kg lifts a point 5 px.
					float lineStopY = -vRatio * (value4Graph - minNormalRangesValue) + graphHeight - yDistanceAbowZeroLine;
					graphPoints.add(new GraphPoint(date, value4Graph, lineStopX, lineStopY, parameterGraphPointType));
					// Only the latest stored reading fills the details fields, and only when it
					// falls inside the week. Otherwise they keep their earlier values.
					if (i == len - 1) {
						//fild last point

						parameterActualValue = paramValues.get(date);
						parameterActualDate = date;

						detailsViewXCoord = lineStopX;
						detailsViewYCoord = lineStopY;
					}
				}
			}
		}
		return graphPoints;
	}

	/**
	 * Draws graph lines and labels
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		lineColor = getResources().getColor(R.color.graph_view_dynamics_line_light_green);
		paint.setColor(lineColor);
		paint.setStyle(Paint.Style.STROKE);
		int gpLen = graphPoints.size();
		if (gpLen > 0) {
			paint.setStrokeWidth(3);
			paint.setStyle(Paint.Style.STROKE);
			// params for pointes labels
			paint.setTextSize(14f);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			if (gpLen > 1) {
				//draw line and lable between each of two points
				for (int i = 1; i < gpLen; i++) {
					// Each pass draws the segment into point i plus the marker and label of point
					// i-1. The last point is drawn after the loop.
					float lineStartX = graphPoints.get(i - 1).coordX;
					float lineStartY = graphPoints.get(i - 1).coordY;
					float lineStopX = graphPoints.get(i).coordX;
					float lineStopY = graphPoints.get(i).coordY;

					// The colour is reset on every pass because the label below leaves the paint
					// black.
					lineColor = getResources().getColor(R.color.graph_view_dynamics_line_light_green);
					paint.setColor(lineColor);
					paint.setStyle(Paint.Style.STROKE);
					canvas.drawLine(lineStartX, lineStartY, lineStopX, lineStopY, paint);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(lineStartX, lineStartY, 8, paint);
					paint.setColor(Color.BLACK);
					canvas.drawText(graphPoints.get(i - 1).pointLabel, lineStartX, lineStartY + 24, paint);
				}
			}
			paint.setColor(lineColor);
			paint.setStyle(Paint.Style.FILL);

			//draw current parameter value
			GraphPoint gp = graphPoints.get(gpLen - 1);
			canvas.drawCircle(gp.coordX, gp.coordY, 8, paint);
			paint.setColor(Color.BLACK);
			canvas.drawText(gp.pointLabel, gp.coordX, gp.coordY + 24, paint);
		}
	}

	public float getColumnWidth() {
		return columnWidth;
	}

	/**
	 * Calculated once (base on fist parameter value) min and max values.
	 */
	public void initFirstGraphView(int startX, int viewWidth) {
		minNormalRangesValue = 30;
		maxNormalRangesValue = 150;
		//find min and max values for a graph
		if (paramValues.size() > 0) {
			Object[] dates = user.dynamicsMap.keySet().toArray();
			Float registrationWeight = user.dynamicsMap.get((Long) dates[0]);

			// The range rounds the first reading down to a multiple of 10, subtracts 10, and adds
			// 50 for the top. A reading of 63.5 kg gives 50 to 113.5.
			minNormalRangesValue = (registrationWeight - registrationWeight % 10) - 10;
			maxNormalRangesValue = registrationWeight + 50;
		}
		//refill min to 0 is it is less then 0
		if (minNormalRangesValue < 0) minNormalRangesValue = 0;
		diff = maxNormalRangesValue - minNormalRangesValue;
		// The extra 15% leaves headroom above the maximum. A 63.5 kg span over 368 px gives about
		// 5.04 px per kg.
		vRatio = graphHeight / (diff * 1.15f);

		lineColor = Color.rgb(0xdc, 0x37, 0x78);
	}

}
