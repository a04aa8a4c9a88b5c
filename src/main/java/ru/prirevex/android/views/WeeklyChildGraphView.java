/*
 * Plots one child's measurements of a single kind for one week as a polyline of labeled dots,
 * scaled against reference ranges read from string-array resources. initGraphView drives setup in
 * a fixed order. It fixes the week bounds, then initParamValues filters the measurements into
 * paramValues and picks the reference table. initFirstGraphView derives the vertical scale from
 * both, and initGraphPoints turns each measurement into screen coordinates with that scale. onDraw
 * only replays the cached graphPoints, so the view must be initialized before it is first drawn
 * and re-initialized whenever the data changes.
 */
package ru.prirevex.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.stanko.tools.DeviceInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import ru.prirevex.android.R;
import ru.prirevex.android.bean.Child;
import ru.prirevex.android.bean.HeadBreastGirthDynamicsInfo;
import ru.prirevex.android.bean.HeightWeightDynamicsInfo;
import ru.prirevex.android.model.DataManager;

public class WeeklyChildGraphView extends View {

	/**
	 * Horizontal distance for one day: the view width minus both side margins, divided into seven
	 * columns.
	 */
	private float columnWidth;
	private int lineColor;
	private Paint paint;
	private float graphViewHeight;
	private float graphViewWidth;
	/**
	 * Pixels per value unit, set in initFirstGraphView and read by initGraphPoints and
	 * initNormalRangesPoints.
	 */
	private float vRatio;
	/**
	 * Lowest and highest values the vertical axis must cover: the extremes of the reference table,
	 * widened to include any measurement of the shown week.
	 */
	public float minNormalRangesValue;
	public float maxNormalRangesValue;
	/**
	 * Y coordinate of label
	 */
	public int []labesYCoordinates;
	private float diff;
	/**
	 * Screen points for the two columns of each reference row, computed by initNormalRangesPoints.
	 */
	private float[][] normalRanges1Points;
	private float[][] normalRanges2Points;
	/**
	 * Bottom margin, 5% of graphHeight; a value equal to minNormalRangesValue is drawn this far
	 * above graphHeight.
	 */
	private float yDistanceAbowZeroLine;
	private float graphHeight;
	public float graphStartY;
	private float graphStartX;
	int [][]normalRanges;
	ArrayList<GraphPointWeekly> graphPoints;
	public long firstFeedingHour;
	/**
	 * Maps a measurement date in milliseconds to its scaled value; the TreeMap keeps dates
	 * ascending, which initGraphPoints relies on to connect points in time order.
	 */
	private TreeMap<Long, Integer> paramValues;
	public String graphMeasureItem;
	private Child currentChild;
	private int graphType;
	
	private int parameterGraphPointType=0;
	public float detailsViewXCoord;
	public float detailsViewYCoord;
	/**
	 * Value, date and position of the latest point of the week, filled by initGraphPoints and left
	 * unchanged when the week has no measurements.
	 */
	public Number parameterActualValue;
	public long parameterActualDate;
	/**
	 * bounds of the shown week
	 */
	long minDateValue;
	long maxDateValue;
	int currentPeriod;
	public WeeklyChildGraphView(Context context) {
		super(context);
	}

	public WeeklyChildGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WeeklyChildGraphView(Context context, Child currentChild, int graphType) {
		super(context);
		initGraphView(currentChild, graphType, DeviceInfo.displayWidth);

	}

	public float getGraphStartX() {
		return graphStartX;
	}

	public float getGraphViewHeight() {
		return graphViewHeight;
	}

	public void initGraphView(Child currentChild, int graphType, int viewWidth) {
		if (currentChild == null) {
			return;
		}
		this.graphType = graphType;
		this.currentChild = currentChild;
		currentPeriod = DataManager.getCurrentPeriod(currentChild);
		
		
		minDateValue = DataManager.getStartWeeklyDate();
		maxDateValue = DataManager.getFinishtWeeklyDate();
		// When the current period exceeds 12, the week shown is the one containing now:
		// weeksAfterStart counts whole weeks since the start, e.g. 17.5 days gives 2, so the
		// window becomes start plus 2 weeks up to start plus 3 weeks.
		if (currentPeriod > 12){
			int weeksAfterStart = (int) ((System.currentTimeMillis() - minDateValue)/7/DateUtils.DAY_IN_MILLIS);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(minDateValue);

			cal.add(Calendar.WEEK_OF_YEAR, weeksAfterStart);
			minDateValue = cal.getTimeInMillis();

			cal.add(Calendar.WEEK_OF_YEAR, 1);
			maxDateValue = cal.getTimeInMillis();

		}
		// initParamValues needs the final week bounds, and the scale and points below need its
		// paramValues and normalRanges, so this order must be kept.
		initParamValues();
		graphStartX = 30;
		graphMeasureItem = "г";
		paint = new Paint();
		// Example: a 1080 px wide view gives (1080 - 60) / 7, about 145.7 px per day.
		columnWidth = (viewWidth - graphStartX * 2) / 7;
		Path path = new Path();

		// getHeight() and getWidth() return 0 before layout, so setHeightAndWidth should run
		// before this method; a stored nonzero size is never replaced here.
		if (graphViewHeight == 0) {
			graphViewHeight = getHeight();
		}
		if (graphViewWidth == 0) {
			graphViewWidth = getWidth();
		}
		// Example: a 400 px view gives graphHeight 368, a bottom margin of 18.4 and a top offset
		// of 8.
		graphHeight = graphViewHeight * 0.92f;
		yDistanceAbowZeroLine = graphHeight * 0.05f;
		graphStartY = graphViewHeight * 0.02f;

		// initFirstGraphView must run before initGraphPoints, which converts values to y with
		// vRatio and minNormalRangesValue.
		initFirstGraphView(0, viewWidth);
		graphPoints = initGraphPoints(currentChild);
	}

	/**
	 * initialize treemap from parameter value and dates parameter value also
	 * has correspoding normalRanges and graph type
	 */
	private void initParamValues() {
		// Rebuilds paramValues from scratch, keeping only entries dated inside [minDateValue,
		// maxDateValue] with a nonzero value; each case also chooses the reference table, unit
		// text and point type. Height and girths are multiplied by 10 and truncated, e.g. 52.56
		// becomes 525, to match the tenths used by the reference tables; weight is kept as stored.
		// An unknown graphType leaves paramValues empty and normalRanges unchanged.
		paramValues = new TreeMap<Long, Integer>();
		Set<Map.Entry<Long, HeightWeightDynamicsInfo>> entrySet;

		switch (graphType){
		case 0: //height
			normalRanges = getNormalHeight();
			graphMeasureItem= "см";
			entrySet = currentChild.heightDynamicsMap.entrySet();
			for (Map.Entry<Long, HeightWeightDynamicsInfo> entry : entrySet){
				long date = entry.getKey();
				if (date >= minDateValue && date <= maxDateValue){
					HeightWeightDynamicsInfo infoItem = entry.getValue();
					int parameter = (int) (infoItem.height*10);
					if (parameter != 0){
						paramValues.put(entry.getKey(), parameter);
					} 
				}
			}
			parameterGraphPointType = GraphPointWeekly.GRAPH_POINT_HEIGHT;

			break;
		case 1: //weight
			// Weight has separate tables by sex; sex 1 picks the first, any other value the
			// second.
			normalRanges = currentChild!=null?(currentChild.sex==1?getNormalWeightBoys():getNormalWeightGirls()):getNormalWeightGirls();
			graphMeasureItem="г";
			// Weight is read from heightDynamicsMap as well, because HeightWeightDynamicsInfo
			// carries both height and weight.
			entrySet = currentChild.heightDynamicsMap.entrySet();
			for (Map.Entry<Long, HeightWeightDynamicsInfo> entry : entrySet){
				long date = entry.getKey();
				if (date >= minDateValue && date <= maxDateValue){
					HeightWeightDynamicsInfo infoItem = entry.getValue();
					int parameter = infoItem.weight;
					if (parameter != 0){
						paramValues.put(entry.getKey(), parameter);
					} 
				}
			}
			parameterGraphPointType = GraphPointWeekly.GRAPH_POINT_WEIGHT;

			break;
		case 2: //head girth
			normalRanges = getNormalHeadGirth();
			graphMeasureItem="см";
			Set<Map.Entry<Long, HeadBreastGirthDynamicsInfo>> entrys = currentChild.girthDynamicsMap.entrySet();
			for (Map.Entry<Long, HeadBreastGirthDynamicsInfo> entry : entrys){
				long date = entry.getKey();
				if (date >= minDateValue && date <= maxDateValue){
					HeadBreastGirthDynamicsInfo infoItem = entry.getValue();
					int parameter = (int) (infoItem.headGirth*10.0);
					if (parameter != 0){
						paramValues.put(entry.getKey(), parameter);
					} 
				}
			}
			parameterGraphPointType = GraphPointWeekly.GRAPH_POINT_HEAD_GIRTH;
			break;
		case 3: //breast girth
			normalRanges = getNormalBreastGirth();
			graphMeasureItem="см";
			Set<Map.Entry<Long, HeadBreastGirthDynamicsInfo>> entrys1 = currentChild.girthDynamicsMap.entrySet();
			for (Map.Entry<Long, HeadBreastGirthDynamicsInfo> entry : entrys1){
				long date = entry.getKey();
				if (date >= minDateValue && date <= maxDateValue){
					HeadBreastGirthDynamicsInfo infoItem = entry.getValue();
					int parameter = (int) (infoItem.breastGirth*10.0);
					if (parameter != 0){
						paramValues.put(entry.getKey(), parameter);
					} 
				}
			}
			parameterGraphPointType = GraphPointWeekly.GRAPH_POINT_CHEAST_GIRTH;

			break;
		}
	}

	/**
	 * Only stores the size; it takes effect on the next initGraphView call, which reads these
	 * values when computing graphHeight.
	 */
	public void setHeightAndWidth(int height, int width) {
		graphViewHeight = height;
		graphViewWidth = width;

	}

	public void initGraphView(int lastFeedingHour, int viewWidth) {


	}

	/**
	 * save points along the graph to not create it each time while refresh
	 * view
	 */
	private ArrayList<GraphPointWeekly> initGraphPoints(Child child) {
		// Converts each measurement, oldest first, into a GraphPointWeekly. x is graphStartX plus
		// whole days since minDateValue times columnWidth, so all readings of one day share an x.
		// y is graphHeight - yDistanceAbowZeroLine - vRatio * (value - minNormalRangesValue): with
		// graphHeight 368, margin 18.4 and vRatio 0.914, a value 100 units above the minimum lands
		// near y 258. An empty week returns an empty list.
		if (paramValues.size() == 0){
			return new ArrayList<GraphPointWeekly>();
		}

		ArrayList<Long> dates = new ArrayList<Long>(paramValues.keySet());
		ArrayList<GraphPointWeekly> points = new ArrayList<GraphPointWeekly>();
		int datesSize = dates.size();
		for (int i =0; i < datesSize; i++){
			long date = dates.get(i); //get date param
			long daysDiff = (date - minDateValue)/DateUtils.DAY_IN_MILLIS;
			int value4Graph = paramValues.get(date); //get representing value
			
			float lineStopX = graphStartX + daysDiff*columnWidth;
			float lineStopY = -vRatio * (value4Graph - minNormalRangesValue) + graphHeight - yDistanceAbowZeroLine;
			points.add(new GraphPointWeekly(date, value4Graph, lineStopX, lineStopY, parameterGraphPointType));
			// The last point in date order supplies the public details fields.
			if (i==datesSize-1){//get last point
				parameterActualValue = paramValues.get(date);
				parameterActualDate = date;
				detailsViewXCoord = lineStopX;
				detailsViewYCoord = lineStopY;
			}
		}
		return points;
	}


	/**
	 * Draws only the cached points: for each consecutive pair a green segment, then a filled dot
	 * of radius 8 and a black label 24 px below the earlier point. The loop never reaches the last
	 * point, so that point is drawn after it. paint and graphPoints are created in initGraphView,
	 * which must have run first.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		lineColor = getResources().getColor(
				R.color.graph_view_dynamics_line_light_green);
		paint.setColor(lineColor);
		paint.setStyle(Paint.Style.STROKE);

		int graphPointsSize = graphPoints.size();
		if (graphPointsSize > 0){
			paint.setStrokeWidth(3);
			paint.setStyle(Paint.Style.STROKE);
			paint.setTextSize(14);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

			if (graphPointsSize > 1){
				for (int i=1; i< graphPointsSize; i++){
					float lineStartX = graphPoints.get(i-1).coordX;
					float lineStartY = graphPoints.get(i-1).coordY;
					float lineStopX = graphPoints.get(i).coordX;
					float lineStopY = graphPoints.get(i).coordY;

					//draw lines between points
					lineColor = getResources().getColor(R.color.graph_view_dynamics_line_light_green);
					paint.setColor(lineColor);
					paint.setStyle(Paint.Style.STROKE);
					canvas.drawLine(lineStartX, lineStartY, lineStopX, lineStopY, paint);

					//draw points and their labels
					paint.setStyle(Paint.Style.FILL);

					canvas.drawCircle(lineStartX, lineStartY, 8, paint);
				
					paint.setColor(Color.BLACK);
					canvas.drawText(graphPoints.get(i-1).pointLabel, lineStartX, lineStartY+24, paint);

				}

			}
			//draw last point
			paint.setColor(lineColor);

			// The color is reset just before this because each label leaves the paint black.
			paint.setStyle(Paint.Style.FILL);
			GraphPointWeekly lastGraphPoint = graphPoints.get(graphPointsSize-1);

			canvas.drawCircle(lastGraphPoint.coordX, lastGraphPoint.coordY, 8, paint);
		
			//draw last point label
			paint.setColor(Color.BLACK);
			canvas.drawText(lastGraphPoint.pointLabel, lastGraphPoint.coordX, lastGraphPoint.coordY+24, paint);

		}


	}

	public float getColumnWidth() {
		return columnWidth;
	}


	public void initFirstGraphView(int lastFeedingHour, int viewWidth) {

		// Axis bounds start as the overall maximum and minimum across both columns of the
		// reference table.
		int []max = getMax(normalRanges);
		Log.d("max[]", max+"");
		float max1 = max[0];
		float max2 = max[1];
		
		int []min = getMin(normalRanges);
		Log.d("min[]", min+"");

		float min1 = min[0];
		float min2 = min[1];
		maxNormalRangesValue = max1>max2? max1: max2;
		minNormalRangesValue = min1<min2? min1:min2;
		
		Integer minValue = null;
		Integer maxValue = null;
		// Measured values can fall outside the reference table, so the bounds are widened to
		// include them; an empty week keeps the table bounds.
		TreeSet<Integer> values = new TreeSet<Integer>(paramValues.values());
		if (values.size() > 0){
			minValue = values.first();
			maxValue = values.last();
		}
		if (minValue != null && minValue < minNormalRangesValue){
			minNormalRangesValue = minValue;
		}
		if (maxValue != null && maxValue > maxNormalRangesValue){
			maxNormalRangesValue = maxValue;
		}

		// diff spans the axis range; dividing graphHeight by 1.15 times it leaves headroom, so the
		// range fills about 87% of the height. Example: bounds 450 and 800 with graphHeight 368
		// give 368 / 402.5, about 0.914 px per unit. Equal bounds make diff 0 and vRatio infinite.
		diff = maxNormalRangesValue - minNormalRangesValue;
		com.stanko.tools.Log.w(this, "initFirstGraphView() graphHeight: "+graphHeight);
		//correct vertical scale
		vRatio = graphHeight / (diff*1.15f);
		lineColor = Color.rgb(220, 55, 120);
		initNormalRangesPoints();
	}

	/**
	 * initialize points of normal ranges, and store it
	 */
	private void initNormalRangesPoints() {
		// Converts each reference row into two screen points. Both use vRatio measured from
		// minNormalRangesValue. The first column's point is lifted by the 5% bottom margin, the
		// second column's by 10% of graphHeight.
		int normalRangesFillColor = getResources().getColor(R.color.graph_view_normal_ranges_light_yellow);
		int period = DataManager.getCurrentPeriod();
		normalRanges1Points = new float[normalRanges.length][2];
		normalRanges2Points = new float[normalRanges.length][2];
		//start to positioning points
		int columnsNumber = 0;;
		// Rows 0 to 3 sit at columns 0, 4, 8 and 12, and each later row one column further, so row
		// 5 is at column 14; x has no graphStartX offset.
		for (int i = 0; i < normalRanges.length; i++){
			if (i>3){
				columnsNumber++;
			} else if (i==0){
				columnsNumber = 0;
			} else if (i==1){
				columnsNumber = 4;
			} else if (i==2){
				columnsNumber = 8;
			} else if (i==3){
				columnsNumber = 12;
			}
			//create first layout point

			float val1 = normalRanges[i][0] - minNormalRangesValue;
			float h1 = vRatio * val1;                        
			float lineStartX1 = columnsNumber*columnWidth;                        
			float lineStartY1 = -h1 + graphHeight - yDistanceAbowZeroLine;
			
			normalRanges1Points[i] = (new float[]{lineStartX1, lineStartY1});
			
			//create second layout point
			float val2 = normalRanges[i][1] - minNormalRangesValue;
			float h2 = vRatio * val2;                        
			float lineStartX2 = columnsNumber*columnWidth;                        
			float lineStartY2 = -h2 + graphHeight - graphHeight*0.1f;
			
			normalRanges2Points[i] = (new float[]{lineStartX2, lineStartY2});

		}
	}
	/**
	 * get maximum of each column from the array; array kind of
	 * {{3360,1786}{3933,2029}{ 4575,2371}}
	 */
	private int[] getMax(int[][] array) {
		// Returns the largest value of column 0 and of column 1 separately; a null or empty array
		// yields Integer.MIN_VALUE for both, and every row needs at least two entries.
		int max1 = Integer.MIN_VALUE;
		int max2 = Integer.MIN_VALUE;
		if (array!= null){
			for (int i=0; i<array.length; i++){
				if (array[i][0]>max1){
					max1 = array[i][0];
				}
				if (array[i][1]>max2){
					max2 = array[i][1];
				}
			}		
		}
		
		return new int[]{max1, max2};	
	}
	/**
	 * get minimum of each column from the array; array kind of
	 * {{3360,1786}{3933,2029}{ 4575,2371}}
	 */
	private int[] getMin(int[][] array) {
		// Mirror of getMax for minima; a null or empty array yields Integer.MAX_VALUE for both.
		int min1 = Integer.MAX_VALUE;
		int min2 = Integer.MAX_VALUE;
		if (array!= null){
			for (int i=0; i<array.length; i++){
				if (array[i][0]<min1){
					min1 = array[i][0];
				}
				if (array[i][1]<min2){
					min2 = array[i][1];
				}
			}		
		}
		
		return new int[]{min1, min2};	
	}
	/**
	 * read normal ranges
	 */
	int[][] getNormalHeight(){
		// Each entry is split on a single tab or space, so fields must be separated by exactly one
		// such character; token 0 is skipped and tokens 1 and 2 form the row. Values are
		// multiplied by 10 and truncated, e.g. 52.5 becomes 525, matching the tenths of measured
		// heights. A non-numeric token throws NumberFormatException.
		final String[] entries=getResources().getStringArray(R.array.normal_height);
		int len = entries.length;
		int [][]normal_height = new int[entries.length][2];
		for (int i = 0; i< len; i++){
			String []s = entries[i].split("[\t ]");
			String s1 = s[1];
			String s2 = s[2];
			normal_height[i] = new int[]{(int) (new Float(s1)*10),(int) (new Float(s2)*10)};
		}
		return normal_height;
	}

	/**
	 * read normal ranges
	 */
	int[][] getNormalWeightBoys(){
		// Same splitting as getNormalHeight, but tokens are parsed as whole integers without
		// scaling, like the stored weights.
		final String[] entries=getResources().getStringArray(R.array.normal_weight_boys);
		int len = entries.length;
		int [][]normal_weight_boys = new int[entries.length][2];
		for (int i = 0; i< len; i++){
			String []s = entries[i].split("[\t ]");
			String s1 = s[1];
			String s2 = s[2];
			normal_weight_boys[i] = new int[]{new Integer(s1),new Integer(s2)};
		}
		return normal_weight_boys;
	}

	/**
	 * read normal ranges
	 */
	int[][] getNormalWeightGirls(){
		// Same parsing as the boys' table, read from the girls' resource.
		final String[] entries=getResources().getStringArray(R.array.normal_weight_girls);
		int len = entries.length;
		int [][]normal_weight_girls = new int[entries.length][2];
		for (int i = 0; i< len; i++){
			String []s = entries[i].split("[\t ]");
			String s1 = s[1];
			String s2 = s[2];
			normal_weight_girls[i] = new int[]{new Integer(s1),new Integer(s2)};
		}
		return normal_weight_girls;
	}

	/**
	 * read normal ranges
	 */
	int[][] getNormalHeadGirth(){
		// Same parsing and tenths scaling as getNormalHeight, read from the head girth resource.
		final String[] entries=getResources().getStringArray(R.array.normal_head_girth);
		int len = entries.length;
		int [][]normal_head_girth = new int[entries.length][2];
		for (int i = 0; i< len; i++){
			String []s = entries[i].split("[\t ]");
			String s1 = s[1];
			String s2 = s[2];
			normal_head_girth[i] = new int[]{(int) (new Float(s1)*10),(int) (new Float(s2)*10)};
		}
		return normal_head_girth;
	}

	/**
	 * Same parsing and tenths scaling as getNormalHeight, read from the breast girth resource.
	 */
	int[][] getNormalBreastGirth(){
		
		final String[] entries=getResources().getStringArray(R.array.normal_breast_girth);
		
		int len = entries.length;
		int [][]normal_breast_girth = new int[entries.length][2];
		for (int i = 0; i< len; i++){
			String []s = entries[i].split("[\t ]");
			String s1 = s[1];
			String s2 = s[2];
			normal_breast_girth[i] = new int[]{(int) (new Float(s1)*10),(int) (new Float(s2)*10)};
		}
		return normal_breast_girth;
	}

}
