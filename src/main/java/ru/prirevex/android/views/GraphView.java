/*
 * Draws two stacked growth charts for one child on a single Android view: weight above height, or
 * head girth above breast girth, depending on the graph type. initGraphView must run before
 * drawing. It loads reference band tables from string-array resources, copies the child's
 * measurements into date-sorted maps, and turns both into pixel coordinates that onDraw later
 * paints. The first parameter fills the top half of the view and the second fills the bottom half,
 * each scaled from its own band minimum and maximum. The x axis has one column per week for weeks
 * 0 to 12, then one column per month; public fields keep the last plotted value, date and position
 * of each parameter for callers.
 */
package ru.prirevex.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.joda.time.DateTime;
import org.joda.time.Months;

import ru.prirevex.android.R;
import ru.prirevex.android.bean.Child;
import ru.prirevex.android.bean.HeadBreastGirthDynamicsInfo;
import ru.prirevex.android.bean.HeightWeightDynamicsInfo;

public class GraphView extends View {
	
	/**
	 * Unit labels for the two parameters, set by initValues for the chosen graph type; they stay
	 * null while no child is set.
	 */
	public String firstGraphMeasureItem;
	public String secondGraphMeasureItem;
	
	/**
	 * The two accepted values of graphType; each selects which pair of reference tables and
	 * measurement maps initValues loads.
	 */
	public static final int GRAPH_TYPE_HEIGHT_WEIGHT = 0;
	public static final int GRAPH_TYPE_GIRTH_HEAD_BREAST = 1;
    int graphType;
	
	boolean isHeightMode;
	/**
	 * Selectors passed to initGraphPoints to choose the value map, scale, baseline and point type
	 * of the top or bottom graph.
	 */
	private static final int FIRST_PARAMETER = 1;
	private static final int SECOND_PARAMETER = 2;
	
	/**
	 * Set to 21 by initGraphView: 13 weekly columns (weeks 0 to 12), then monthly ones. It also
	 * sets the length of the divider line.
	 */
	private int columnsCount;
	private int normalRangesFillColor;
	/**
	 * Pixels per measurement unit for the top and bottom graph, chosen so that each band's full
	 * span fills graphHeight / 1.15.
	 */
	private float vRatio1, vRatio2;
	/**
	 * graphHeight is half the view height, so the top graph ends where the bottom one begins.
	 * graphStartX shifts every plotted x to the right.
	 */
	private float graphHeight, graphStartX;
	private float graphViewHeight, graphViewWidth;
	public float graphStartY;
	private float graphWidth;
	private float minNormalRangesValue, maxNormalRangesValue;
	private float minSecondNormalRangesValue, maxSecondNormalRangesValue;
	private float diff, diffSecond;
	private float columnWidth;
	private int lineColor;

	/**
	 * Gap of 10% of graphMiddle between each graph's baseline and the point where its minimum band
	 * value is drawn.
	 */
	private float yDistanceAbowZeroLine;

	/**
	 * Pixel points built from column 0 (first array) and column 1 (second array) of each top
	 * reference row; onDraw fills the area between them.
	 */
	private float[][] normalRanges1Points, normalRanges2Points;

	private float[][] normalSecondRanges1Points, normalSecondRanges2Points;

	/**
	 * Value of the last plotted top-graph point; initGraphPoints stores its date and pixel
	 * position in the fields below.
	 */
	public float firstParameterActualValue;
	
	Child child;
	/**
	 * Measurements keyed by date in milliseconds. TreeMap keeps them in date order, so the points
	 * are joined chronologically; zero readings are never stored.
	 */
	private TreeMap<Long, Integer> firstParamValues;
	private TreeMap<Long, Integer> secondParamValues;
	public long firstParameterActualDate;
	public long secondParameterActualDate;
	public float firstDetailsViewXCoord;
	public float firstDetailsViewYCoord;
	public float secondParameterActualValue;
	public float secondDetailsViewXCoord;
	public float secondDetailsViewYCoord;
	
	/**
	 * Reference rows of two ints each, loaded by the getNormal methods; height and girth rows hold
	 * ten times the resource value.
	 */
	int[][] firstNormalRanges;
	int[][] secondNormalRanges;
	
	/**
	 * Y of the blue divider between the two graphs; always equal to graphHeight.
	 */
	public float graphMiddle;
	
	private Paint paint;
	private Path path;
	
	/**
	 * Point type passed to each GraphPoint of the top and bottom graph, set per graph type in
	 * initValues.
	 */
	private int firstParameterGraphPointType = 0;
	private int secondParameterGraphPointType = 0;
	
	public GraphView(Context context) {
		super(context);
	}

    public GraphView(Context context, Child child, int rowsCount, int type, int columnWidth) {
        super(context);
    }

    public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public float getGraphStartX() {
		return graphStartX;
	}

	public float getGraphViewHeight() {
		return graphViewHeight;
	}

	/**
	 * Lays out both graphs for the given child and graph type. The view needs a size first, either
	 * from layout or from setHeightAndWidth. Example: height 400, width 700, startX 70 and
	 * columnWidth 0 give graphHeight 200, graphWidth 630 and columns 30 pixels wide.
	 */
	public void initGraphView(Child child, int rowsCount, int graphType, int columnWidth, int startX, int viewWidth) {
        firstParamValues = new TreeMap<>();
        secondParamValues = new TreeMap<>();

        this.child = child;
        this.graphType = graphType;

		columnsCount = 21;
		paint = new Paint();
		path = new Path();
		// A size already set by setHeightAndWidth or by an earlier call is kept. Before layout,
		// getHeight and getWidth return 0.
		if (graphViewHeight == 0)
	        graphViewHeight = getHeight();
		if (graphViewWidth == 0)
			graphViewWidth = getWidth();
		
		graphStartX = startX;
        graphHeight = graphViewHeight * 0.5f;
        graphMiddle = graphHeight;
        graphWidth = graphViewWidth - graphStartX;
		// A zero columnWidth fits all 21 columns into graphWidth.
		this.columnWidth = columnWidth == 0 ? graphWidth / columnsCount : columnWidth;

        yDistanceAbowZeroLine = graphMiddle * 0.1f;
        graphStartY = (graphViewHeight / 100) * 2;
        
        // Needs the new maps, child and graphType assigned above, since it fills those maps.
        initValues();
        // Without a child there are no ranges to lay out; onDraw draws nothing.
        if (child == null)
        	return;
        
		// Order matters: the two layout calls set vRatio1, vRatio2 and the minimum band values
		// that initGraphPoints then reads.
		initFirstGraphView(startX, viewWidth);

		initSecondGraphView(startX, viewWidth);

        firstGraphPoints = initGraphPoints(FIRST_PARAMETER);
        secondGraphPoints = initGraphPoints(SECOND_PARAMETER);
        
	}

	/**
	 * Chooses the reference tables, unit labels and point types for graphType. It then copies the
	 * child's nonzero readings into the two date-keyed maps.
	 */
	private void initValues() {
		if (child == null)
			return;

        switch (graphType) {
            case GRAPH_TYPE_HEIGHT_WEIGHT:
                // A sex value of 1 selects the boys' weight table; any other value selects the
                // girls' table.
                firstNormalRanges = (child != null && child.sex == 1) ?
                        getNormalWeightBoys() :
                        getNormalWeightGirls();

                secondNormalRanges = getNormalHeight();

                firstGraphMeasureItem = "г";
                secondGraphMeasureItem = "см";

                Set<Map.Entry<Long,HeightWeightDynamicsInfo> > entrySet = child.heightDynamicsMap.entrySet();
                for (Map.Entry<Long,HeightWeightDynamicsInfo> entry : entrySet) {
                    HeightWeightDynamicsInfo infoItem = entry.getValue();
                    // Weight is stored unscaled. Height is multiplied by 10 and truncated, in the
                    // same tenths unit as the height table.
                    int firstParameter = infoItem.weight;
                    int secondParameter = (int)(infoItem.height * 10.f); //расчет идет в миллиметрах

                    // A zero reading is skipped only for its own parameter, so a date can appear
                    // in one map and not in the other.
                    if (firstParameter != 0) firstParamValues.put(entry.getKey(), firstParameter);
                    if (secondParameter != 0) secondParamValues.put(entry.getKey(), secondParameter);
                    // Both maps are logged after every entry, not once after the loop.
                    Log.d("values 1", firstParamValues + "");
                    Log.d("values 2", secondParamValues + "");
                }
                firstParameterGraphPointType = GraphPoint.GRAPH_POINT_WEIGHT;
                secondParameterGraphPointType = GraphPoint.GRAPH_POINT_HEIGHT;
            break;
        case GRAPH_TYPE_GIRTH_HEAD_BREAST:
            firstNormalRanges = getNormalHeadGirth();
            secondNormalRanges = getNormalBreastGirth();

            secondGraphMeasureItem = "см";
            firstGraphMeasureItem = "см";

            Set<Map.Entry<Long, HeadBreastGirthDynamicsInfo> > entrys = child.girthDynamicsMap.entrySet();
            for (Map.Entry<Long, HeadBreastGirthDynamicsInfo> entry : entrys) {
                HeadBreastGirthDynamicsInfo infoItem = entry.getValue();
                // Girths are scaled by 10 and truncated, matching the tenths used by both girth
                // tables.
                int firstParameter = (int)(infoItem.headGirth * 10.0);
                int secondParameter = (int)(infoItem.breastGirth * 10.0);

                if (firstParameter != 0) firstParamValues.put(entry.getKey(), firstParameter);
                if (secondParameter != 0) secondParamValues.put(entry.getKey(), secondParameter);
            }
            firstParameterGraphPointType = GraphPoint.GRAPH_POINT_GIRTH;
            secondParameterGraphPointType = GraphPoint.GRAPH_POINT_GIRTH;

            break;
        }
	}

	/**
	 * Presets the view size, height first. It only takes effect when called before initGraphView,
	 * which reads the size only while it is still zero.
	 */
	public void setHeightAndWidth(int h, int w) {
        graphViewHeight = h;
		graphViewWidth = w;
	}
	GraphPoint[] firstGraphPoints;
	/**
	 * Scales the top reference band into pixel points. The vertical scale comes from the lowest
	 * and highest value in either column of the table. The x of each row uses the same column
	 * scheme as the measurement points.
	 */
	public void initFirstGraphView(int startX, int viewWidth) {

		int max[] = getMax(firstNormalRanges);
		Log.d("max[]", max + "");
		float max1 = max[0];
		float max2 = max[1];
		com.stanko.tools.Log.w(this, "max1: " + max1 + " max2: " + max2);
		int min[] = getMin(firstNormalRanges); 
		Log.d("min[]", min + "");
		float min1 = min[0];
		float min2 = min[1];
		com.stanko.tools.Log.w(this, "min1: " + min1 + " min2: " + min2);
		// The overall extremes across both columns set the band span; diff is zero when every
		// value is equal, and onDraw then skips the bands.
		float maxValue = max1 > max2 ? max1 : max2;
		maxNormalRangesValue = maxValue;
		float minValue = min1 < min2 ? min1 : min2;
		minNormalRangesValue = minValue;
		diff = maxNormalRangesValue - minNormalRangesValue;
		normalRangesFillColor = getResources().getColor(R.color.graph_view_normal_ranges_light_yellow);
        float coeff = 1.15f;
        // Example: graphHeight 200 and diff 100 give vRatio1 = 200 / 115 ≈ 1.74 pixels per unit.
        vRatio1 = (graphHeight / (diff * coeff));
        lineColor = Color.rgb(220, 55, 120);
        normalRanges1Points = new float[firstNormalRanges.length][2];
        normalRanges2Points = new float[firstNormalRanges.length][2];
        int columnsNumber = 0;
        // Rows 0 to 3 go to columns 0, 4, 8 and 12; each later row i goes to column i + 9. Row 4
        // is column 13 and row 11 is column 20.
        for (int i = 0; i < firstNormalRanges.length; i++) {
        	if (i > 3) {
        		columnsNumber ++;
        	} else if (i == 0) {
        		columnsNumber = 0;
        	} else if (i == 1) {
        		columnsNumber = 4;
        	} else if (i == 2) {
        		columnsNumber = 8;
        	} else if (i == 3) {
        		columnsNumber = 12;
        	}
        	
            float val1 = firstNormalRanges[i][0] - minNormalRangesValue;
            float h1 = vRatio1 * val1;
            float lineStartX1 = columnsNumber * columnWidth + graphStartX;
            // The minimum value lands at 0.9 × graphHeight and the maximum about 0.87 ×
            // graphHeight above it. With graphHeight 200: 180 and about 6.1.
            float lineStartY1 = -h1 + graphHeight - yDistanceAbowZeroLine;
            normalRanges1Points[i] = new float[]{ lineStartX1, lineStartY1 };
            float val2 = firstNormalRanges[i][1] - minNormalRangesValue;
            float h2 = vRatio1 * val2;
            float lineStartX2 = columnsNumber * columnWidth + graphStartX;
            // graphHeight * 0.1f equals yDistanceAbowZeroLine because graphMiddle equals
            // graphHeight, so both band edges share one baseline.
            float lineStartY2 = -h2 + graphHeight - graphHeight * 0.1f;
            normalRanges2Points[i] = new float[]{ lineStartX2, lineStartY2 };
        }	
        
	}

    /**
     * Same layout as initFirstGraphView for the bottom band, except that the baseline is
     * graphViewHeight instead of graphHeight, which places it below the divider.
     */
    public void initSecondGraphView(int startX, int viewWidth) {

        int max[] = getMax(secondNormalRanges);
        float max1 = max[0];
        float max2 = max[1];
        int min[] = getMin(secondNormalRanges);
        float min1 = min[0];
        float min2 = min[1];
        float maxValue = max1 > max2 ? max1 : max2;
        maxSecondNormalRangesValue = maxValue;
        float minValue = min1 < min2 ? min1 : min2;
        minSecondNormalRangesValue = minValue;
        diffSecond = maxSecondNormalRangesValue - minSecondNormalRangesValue;
        float coeff = 1.15f;
        vRatio2 = (graphHeight / (diffSecond * coeff));
        lineColor = Color.rgb(220, 55, 120);
        normalSecondRanges1Points = new float[secondNormalRanges.length][2];
        normalSecondRanges2Points = new float[secondNormalRanges.length][2];
        int columnsNumber = 0;
        for (int i = 0; i < secondNormalRanges.length; i++) {
            if (i > 3) {
                columnsNumber ++;
            } else if (i == 0) {
                columnsNumber = 0;
            } else if (i == 1) {
                columnsNumber = 4;
            } else if (i == 2) {
                columnsNumber = 8;
            } else if (i == 3) {
                columnsNumber = 12;
            }
        	
            float val1 = secondNormalRanges[i][0] - minSecondNormalRangesValue;
            float h1 = vRatio2 * val1;
            float lineStartX1 = columnsNumber * columnWidth + graphStartX;
            // Example: view height 400 with offset 20 puts the minimum at y 380 and the maximum
            // about 174 pixels higher, near 206, just below the divider at 200.
            float lineStartY1 = -h1 + graphViewHeight - yDistanceAbowZeroLine;
            normalSecondRanges1Points[i] = new float[]{ lineStartX1, lineStartY1 };
            float val2 = secondNormalRanges[i][1] - minSecondNormalRangesValue;
            float h2 = vRatio2 * val2;
            float lineStartX2 = columnsNumber * columnWidth + graphStartX;
            float lineStartY2 = -h2 + graphViewHeight - yDistanceAbowZeroLine;
            normalSecondRanges2Points[i] = new float[]{ lineStartX2, lineStartY2 };
        }

	}
    GraphPoint[] secondGraphPoints;


	/**
	 * Turns the chosen parameter's measurements into GraphPoints with pixel coordinates, in date
	 * order. It uses the same x columns and y formula as the reference bands, so points sit on the
	 * bands. It also records the last point in the public actual-value fields.
	 */
	private GraphPoint[] initGraphPoints(int paramId) {
		final TreeMap<Long, Integer> values;
		float vRatio, _graphHeight, minNormalRangesValue;
		int graphPointType = 0;
		switch (paramId) {
            case FIRST_PARAMETER:
                values = firstParamValues;
                vRatio = vRatio1;
                _graphHeight = graphHeight;
                minNormalRangesValue = this.minNormalRangesValue;
                graphPointType = firstParameterGraphPointType;
            break;
            case SECOND_PARAMETER:
                values = secondParamValues;
                vRatio = vRatio2;
                _graphHeight = graphViewHeight;
                minNormalRangesValue = minSecondNormalRangesValue;
                graphPointType = secondParameterGraphPointType;
            break;
		default:
			values = new TreeMap<Long, Integer>();
			vRatio = vRatio1;
			_graphHeight = graphHeight;
			minNormalRangesValue = this.minNormalRangesValue;
		}
		GraphPoint[] graphPoints;
		// An empty map gives a zero-length array, which onDraw skips.
		if (values.size() == 0) {
			graphPoints = new GraphPoint[0];
		} else {
			// Dates more than 12 months after birth are not plotted.
			ArrayList<Long> dates = new ArrayList<Long>(values.headMap(new DateTime(child.birthDate).plusMonths(13).getMillis()).keySet());
			graphPoints = new GraphPoint[dates.size()];
			int datesSize = dates.size();
			for (int i = 0; i < datesSize; i++) {
				long date = dates.get(i);
				// Whole days since birth, by truncating integer division of the millisecond
				// difference.
				final long days = (date - child.birthDate) / (1000 * 60 * 60 * 24);
				final long weeks = days / 7;
				int value4Graph;
				float lineStartX;
				// Weekly zone. Example: day 17 with columnWidth 30 gives week 2 and remainder 3,
				// so x = 60 + 3 × 30 / 6 = 75 before graphStartX is added.
				if (weeks <= 12) {
					float columnsXf = (float)weeks * columnWidth;
					columnsXf += (days - weeks * 7) * columnWidth / 6;
					lineStartX = columnsXf;
				} else {
					DateTime birthDate = new DateTime(child.birthDate);
					DateTime childDate = new DateTime(date);
					Months monthes = Months.monthsBetween(birthDate, childDate);
					int monthesDiff = monthes.getMonths();
					float columnsXf = 12.f * columnWidth;
					// Subtracting 3 puts month 3 on column 12, so month m falls on column m + 9,
					// the same column reference row m uses.
					monthesDiff -=3;
					columnsXf += monthesDiff * columnWidth;
					// The date exactly that many whole months after birth; the remaining days
					// advance x by a share of a column, taking 30.5 days per column.
					Calendar childBithdayWithCertainMonthShift = Calendar.getInstance();
					childBithdayWithCertainMonthShift.setTimeInMillis(child.birthDate);
					childBithdayWithCertainMonthShift.add(Calendar.MONTH, monthes.getMonths());
					long daysAdditional = (date - childBithdayWithCertainMonthShift.getTimeInMillis()) / (1000 * 60 * 60 * 24);
					float daysProportion = (float) (daysAdditional * columnWidth / 30.5);
					columnsXf += daysProportion;
					lineStartX = columnsXf;
				}
				
				value4Graph = values.get(date);
				
				lineStartX = lineStartX + graphStartX;
				// Same y formula as the reference bands for this graph, so a value equal to a band
				// edge is drawn on that edge.
				float lineStopY = -vRatio * (value4Graph - minNormalRangesValue) + _graphHeight - yDistanceAbowZeroLine;

                graphPoints[i] = new GraphPoint(date, value4Graph, lineStartX, lineStopY, graphPointType);

				// The last plotted (latest) point fills the public actual-value, date and
				// coordinate fields of its parameter.
				if (i == datesSize - 1) {
                    switch (paramId) {
                        case FIRST_PARAMETER:
                            firstParameterActualValue = values.get(date);
                            firstParameterActualDate = date;
                            firstDetailsViewXCoord = lineStartX;
                            firstDetailsViewYCoord = lineStopY;
                        break;
                    case SECOND_PARAMETER:
                        secondParameterActualValue = values.get(date);
                        secondParameterActualDate = date;
                        secondDetailsViewXCoord = lineStartX;
                        secondDetailsViewYCoord = lineStopY;
                    break;
                    }
				}
				
			}
		}
		
		return graphPoints;
	}
	
	/**
	 * Draws, in order: the top bands, the divider, the bottom bands, then each graph's measurement
	 * lines, circles and labels, all from the coordinates precomputed in initGraphView.
	 */
	protected void onDraw(Canvas canvas) {
		// firstNormalRanges stays null until initGraphView runs with a child, so nothing is drawn
		// before that.
		if (isInEditMode() || firstNormalRanges == null) {
			return;
		}
		// Both band sets and the divider are drawn only when the top band has a nonzero span; the
		// bottom band's span is not checked.
		if (minNormalRangesValue != maxNormalRangesValue) {
		paint.setStrokeWidth(1);
		paint.setColor(normalRangesFillColor);
		paint.setStyle(Paint.Style.FILL);

        // Each pair of neighbouring rows gives one filled quadrilateral from the first edge to the
        // second edge.
        for (int i = 1; i < firstNormalRanges.length; i++) {
            
        	path.moveTo(normalRanges1Points[i - 1][0], normalRanges1Points[i - 1][1]);
        	path.lineTo(normalRanges1Points[i][0], normalRanges1Points[i][1]);
        	path.lineTo(normalRanges2Points[i][0], normalRanges2Points[i][1]);
        	path.lineTo(normalRanges2Points[i -1][0], normalRanges2Points[i -1][1]);
	        path.moveTo(normalRanges1Points[i - 1][0], normalRanges1Points[i - 1][1]);
	    	path.lineTo(normalRanges1Points[i][0], normalRanges1Points[i][1]);
	    	path.lineTo(normalRanges2Points[i][0], normalRanges2Points[i][1]);
	    	path.lineTo(normalRanges2Points[i -1][0], normalRanges2Points[i -1][1]);
	    	path.close();
        	canvas.drawPath(path, paint);
			// Resetting after each draw keeps earlier quadrilaterals out of the next path.
			path.reset();
        }

		paint.setColor(Color.BLUE);
		paint.setStrokeWidth(3);
		// Divider from x 0 across all 21 columns at graphMiddle, between the two graphs.
		canvas.drawLine(0, graphMiddle, columnWidth * columnsCount, graphMiddle, paint);

		paint.setColor(normalRangesFillColor);
        for (int i = 1; i < secondNormalRanges.length; i++) {
            path.moveTo(normalSecondRanges1Points[i - 1][0], normalSecondRanges1Points[i - 1][1]);
        	path.lineTo(normalSecondRanges1Points[i][0], normalSecondRanges1Points[i][1]);
        	path.lineTo(normalSecondRanges2Points[i][0], normalSecondRanges2Points[i][1]);
        	path.lineTo(normalSecondRanges2Points[i -1][0], normalSecondRanges2Points[i -1][1]);
	        path.moveTo(normalSecondRanges1Points[i - 1][0], normalSecondRanges1Points[i - 1][1]);
	    	path.lineTo(normalSecondRanges1Points[i][0], normalSecondRanges1Points[i][1]);
	    	path.lineTo(normalSecondRanges2Points[i][0], normalSecondRanges2Points[i][1]);
	    	path.lineTo(normalSecondRanges2Points[i -1][0], normalSecondRanges2Points[i -1][1]);
	    	path.close();
        	canvas.drawPath(path, paint);
			path.reset();
        }
		
		}
		float lineStartX, lineStartY, lineStopX, lineStopY;
		// The top graph's text settings on the shared paint are set here and stay in effect for
		// the bottom graph when this block runs.
		if (firstGraphPoints.length > 0) {
			paint.setStrokeWidth(3);
			paint.setStyle(Paint.Style.STROKE);
			int fontSize = 14;
			paint.setTextSize(fontSize);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			if (firstGraphPoints.length > 1) {
		        for (int i = 1; i < firstGraphPoints.length; i++) {
		        	lineStartX = firstGraphPoints[i - 1].coordX;
		        	lineStartY = firstGraphPoints[i - 1].coordY;
		        	lineStopX = firstGraphPoints[i].coordX;
		        	lineStopY = firstGraphPoints[i].coordY;
		        	// The line colour is set again on every pass because the label below switches
		        	// the paint to black.
		        	lineColor = getResources().getColor(R.color.graph_view_dynamics_line_light_green);
					paint.setColor(lineColor);
					paint.setStyle(Paint.Style.STROKE);
					canvas.drawLine(lineStartX, lineStartY, lineStopX, lineStopY, paint);
					paint.setStyle(Paint.Style.FILL);
		        	canvas.drawCircle(lineStartX, lineStartY, 8, paint);
		        	paint.setColor(Color.BLACK);
		        	// Each point except the last gets its label drawn 10 pixels right and 24
		        	// pixels below its centre.
		        	canvas.drawText(firstGraphPoints[i - 1].pointLabel, lineStartX + 10, lineStartY + 24, paint);
		        }
			}
			// The last point gets only a filled circle, with no label; with a single point, this
			// circle is all that is drawn.
			paint.setColor(getResources().getColor(R.color.graph_view_dynamics_line_light_green));
            paint.setStyle(Paint.Style.FILL);
            GraphPoint lastGraphPoint = firstGraphPoints[firstGraphPoints.length - 1];
            canvas.drawCircle(lastGraphPoint.coordX, lastGraphPoint.coordY, 8, paint);

		}
		// Same drawing as the top graph, reusing the stroke width and text settings left on the
		// shared paint.
		if (secondGraphPoints.length > 0) {
			if (secondGraphPoints.length > 1) {
		        for (int i = 1; i < secondGraphPoints.length; i++) {
		        	lineStartX = secondGraphPoints[i - 1].coordX;
		        	lineStartY = secondGraphPoints[i - 1].coordY;
		        	lineStopX = secondGraphPoints[i].coordX;
		        	lineStopY = secondGraphPoints[i].coordY;
		        	lineColor = getResources().getColor(R.color.graph_view_dynamics_line_light_green);
					paint.setColor(lineColor);
					paint.setStyle(Paint.Style.STROKE);
					canvas.drawLine(lineStartX, lineStartY, lineStopX, lineStopY, paint);
					paint.setStyle(Paint.Style.FILL);
		        	canvas.drawCircle(lineStartX, lineStartY, 8, paint);
		        	paint.setColor(Color.BLACK);
		        	canvas.drawText(secondGraphPoints[i - 1].pointLabel, lineStartX + 10, lineStartY + 24, paint);
		        }
			}
			paint.setColor(getResources().getColor(R.color.graph_view_dynamics_line_light_green));
            paint.setStyle(Paint.Style.FILL);
            GraphPoint lastGraphPoint = secondGraphPoints[secondGraphPoints.length - 1];
            canvas.drawCircle(lastGraphPoint.coordX, lastGraphPoint.coordY, 8, paint);

		}
	}
	
	/**
	 * Returns the largest value of column 0 and of column 1. If the table is null or empty, each
	 * stays at Integer.MIN_VALUE.
	 */
	private int[] getMax(int[][] normalRanges) {
		int maxFirst = Integer.MIN_VALUE;
		int maxSecond = Integer.MIN_VALUE;
		if (normalRanges != null) {
			for (int i = 0; i < normalRanges.length; i++) {
		        if (normalRanges[i][0] > maxFirst)
		        	maxFirst = normalRanges[i][0];
		        if (normalRanges[i][1] >maxSecond)
		        	maxSecond =  normalRanges[i][1];
		    }
		}
		return new int[]{ maxFirst, maxSecond };
	}
	
	/**
	 * Returns the smallest value of column 0 and of column 1. If the table is null or empty, each
	 * stays at Integer.MAX_VALUE.
	 */
	private int[] getMin(int[][] normalRanges) {
		int minFirst = Integer.MAX_VALUE;
		int minSecond = Integer.MAX_VALUE;
		if (normalRanges != null) {
			for (int i = 0; i < normalRanges.length; i++) {
		        if (normalRanges[i][0] < minFirst)
		        	minFirst = normalRanges[i][0];
		        if (normalRanges[i][1] < minSecond)
		        	minSecond =  normalRanges[i][1];
		    }
		}
		return new int[]{ minFirst, minSecond };
	}
	
	/**
	 * Each resource entry is split on single tabs or spaces. Tokens 1 and 2 are parsed as floats,
	 * multiplied by 10 and truncated, and token 0 is ignored. An entry with fewer than three
	 * tokens throws an index error, and a non-numeric token throws NumberFormatException.
	 */
	int[][] getNormalHeight() {
        String[] entries = getResources().getStringArray(R.array.normal_height);
        int [][] normal_height = new int[entries.length][2];
        for (int i = 0; i < entries.length; i++) {
        	String[] temp = entries[i].split("[\t ]");
        	normal_height[i] = new int[]{ (int)(Float.valueOf(temp[1]) * 10), (int)(Float.valueOf(temp[2]) * 10) };
        }
        return normal_height;
	} 
	
	/**
	 * Same parsing as getNormalHeight, except that tokens 1 and 2 must be plain integers and are
	 * stored without scaling.
	 */
	int[][] getNormalWeightBoys() {
        String[] entries = getResources().getStringArray(R.array.normal_weight_boys);
        int [][] normal_weight_boys = new int[entries.length][2];
        for (int i = 0; i < entries.length; i++) {
        	String[] temp = entries[i].split("[\t ]");
        	normal_weight_boys[i] = new int[]{ Integer.valueOf(temp[1]), Integer.valueOf(temp[2]) };
        }
        return normal_weight_boys;
	} 
	
	/**
	 * Girls' counterpart of getNormalWeightBoys, reading its own array resource with identical
	 * parsing.
	 */
	int[][] getNormalWeightGirls() {
        String[] entries = getResources().getStringArray(R.array.normal_weight_girls);
        int [][] normal_weight_girls = new int[entries.length][2];
        for (int i = 0; i < entries.length; i++) {
        	String[] temp = entries[i].split("[\t ]");
        	normal_weight_girls[i] = new int[]{ Integer.valueOf(temp[1]), Integer.valueOf(temp[2]) };
        }
        return normal_weight_girls;
	} 
	
	/**
	 * Parsed like getNormalHeight: tokens 1 and 2 times 10, truncated.
	 */
	int[][] getNormalHeadGirth() {
        String[] entries = getResources().getStringArray(R.array.normal_head_girth);
        int [][] normal_head_girth = new int[entries.length][2];
        for (int i = 0; i < entries.length; i++) {
        	String[] temp = entries[i].split("[\t ]");
        	normal_head_girth[i] = new int[]{ (int)(Float.valueOf(temp[1]) * 10), (int)(Float.valueOf(temp[2]) * 10) };
        }
        return normal_head_girth;
	} 
	
	/**
	 * Parsed like getNormalHeight; used as the bottom band in the girth graph type.
	 */
	int[][] getNormalBreastGirth() {
        String[] entries = getResources().getStringArray(R.array.normal_breast_girth);
        int [][] normal_breast_girth = new int[entries.length][2];
        for (int i = 0; i < entries.length; i++) {
        	String[] temp = entries[i].split("[\t ]");
        	normal_breast_girth[i] = new int[]{ (int)(Float.valueOf(temp[1]) * 10), (int)(Float.valueOf(temp[2]) * 10) };
        }
        return normal_breast_girth;
	} 
	

	public float getColumnWidth() {
		return columnWidth;
	}
}
