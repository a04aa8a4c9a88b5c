/*
 * Draws a line graph of timed values taken from a user's or a child's sorted map of timestamps to
 * values. An initGraphView overload picks the map, the value range and the column count, and
 * derives the vertical scale vRatio from the view size. initGraphPoints then turns each entry into
 * a GraphPoint with pixel coordinates, and a label method fills six label y positions. onDraw only
 * connects and marks those precomputed points, so the view size, from setHeightAndWidth or layout,
 * must be known before initGraphView runs. The latest plotted entry's value, date and position are
 * left in public fields for a details view.
 */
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.TreeMap;

import ru.prirevex.android.R;
import ru.prirevex.android.bean.Child;
import ru.prirevex.android.bean.User;

public class SingleGraphView extends View {

    // Vertical scaling ratio
    private float vRatio;

    private Paint paint;
    /**
     * Keys are epoch milliseconds in ascending order. The user map must hold Float values and the
     * child map Integer values, to match the casts in initGraphPoints.
     */
    private TreeMap<Long, ?> paramValues;

    private float graphViewHeight;
    private float graphViewWidth;

    private float graphHeight;
    private float graphWidth;

    private int columnsCount;
    private float columnWidth;

    public String graphMeasureItem;

    GraphPoint[] graphPoints;

    /**
     * Start of the hour of the earliest feeding entry; x positions on the child graph are counted
     * from it.
     */
    public long firstFeedingHour;

    public float minValue;
    public float maxValue;
    private float diff;

    private float graphStartX;
    public float graphStartY;

    /**
     * Value, date and pixel position of the latest plotted entry, set by initGraphPoints.
     */
    public Number  parameterActualValue;
    public long parameterActualDate;

    public float detailsViewXCoord;
    public float detailsViewYCoord;

    /**
     * Pixel y positions of six evenly spaced axis labels, counted upward from minValue.
     */
    public int[] labesYCoordinates;

    int[][] firstNormalRanges;

    private int parameterGraphPointType = 0;

    private int lineColor;


    /**
     * Pixels lifting the minValue line above the bottom of the plot area: 0 on the user graph and
     * 5% of graphHeight on the child graph.
     */
    private float yDistanceAbowZeroLine;


    public float getGraphStartX() {
        return graphStartX;
    }


    public float getGraphViewHeight() {
        return graphViewHeight;
    }


    public SingleGraphView(Context context) {
        super(context);
    }


    public SingleGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Plots at once, with a quarter of the display width per column and graphStartX 0.
     */
    public SingleGraphView(Context context, Child child, int columnsCount, int leftMargin)
    {
        super(context);
        initGraphView(child, columnsCount, DeviceInfo.displayWidth / 4, 0, 0);
    }


    public SingleGraphView(Context context, User user, int columnsCount, int leftMargin) {
        super(context);
        initGraphView(user, columnsCount, DeviceInfo.displayWidth / 4, 0, 0);
    }


    /**
     * The range starts at the first, earliest value rounded down to a multiple of ten and reaches
     * 20 units above that value. Example: a first value of 63.5 gives min 60, max 83.5 and diff
     * 23.5; with graphHeight 920, vRatio = 920 / (23.5 × 1.1) ≈ 35.6 pixels per unit, so the range
     * fills about 91% of the height.
     */
    public void initGraphView(User user, int columnsCount, int columnWidth, int leftMargin, int rightMargin)
    {
        if (user == null)
            return;

        this.paramValues	= user.dynamicsMap;
        graphMeasureItem    = "кг";
        parameterGraphPointType = GraphPoint.GRAPH_POINT_MOTHER_WEIGHT;
        // Fallback range, kept only when the map is empty.
        minValue 		    = 30;
        maxValue            = 150;

        if (paramValues.size() > 0)
        {
            Object[] dates = user.dynamicsMap.keySet().toArray();
            float registrationWeight = user.dynamicsMap.get((Long) dates[0]).floatValue();
            float trim = (registrationWeight % 10);
            minValue = registrationWeight - trim;
            maxValue = 20 + registrationWeight;
        }


        if (minValue < 0)
            minValue = 0;

        this.columnsCount   = 40;
        this.paint			= new Paint();
        this.columnWidth	= columnWidth == 0 ? graphWidth / this.columnsCount : columnWidth;
        new Path();
        // Sizes from setHeightAndWidth are used first; otherwise the current view size is used,
        // which is 0 before layout.
        this.graphViewHeight = graphViewHeight == 0 ? getHeight() : graphViewHeight;
        this.graphViewWidth  = graphViewWidth  == 0 ? getWidth()  : graphViewWidth;

        this.graphStartX     = leftMargin;
        // The plot area uses 92% of the view height.
        this.graphHeight	 = graphViewHeight * 0.92f;
        this.graphWidth		 = graphViewWidth - graphStartX;
        yDistanceAbowZeroLine = 0.0f;
        this.graphStartY	 = graphViewHeight / 100f * 1.2f;

        this.diff = maxValue - minValue;
        vRatio = ((graphHeight) / (diff * 1.1f));

        graphPoints = initGraphPoints(user);
        initLabelCoordinates((int) minValue);
    }


    /**
     * Label k sits at the y of minValue + 5k, covering 0 to 25 units above the minimum. With
     * vRatio 35.6 and graphHeight 920, label 1 lands at 920 − 178 = 742.
     */
    private void initLabelCoordinates(int minWeight) {
        labesYCoordinates = new int [6];

        labesYCoordinates[0] = (int) ( - vRatio * 0  +   graphHeight - yDistanceAbowZeroLine);
        labesYCoordinates[1] = (int) ( - vRatio * 5  +   graphHeight - yDistanceAbowZeroLine);
        labesYCoordinates[2] = (int) ( - vRatio * 10 +   graphHeight - yDistanceAbowZeroLine);
        labesYCoordinates[3] = (int) ( - vRatio * 15 +   graphHeight - yDistanceAbowZeroLine);
        labesYCoordinates[4] = (int) ( - vRatio * 20 +   graphHeight - yDistanceAbowZeroLine);
        labesYCoordinates[5] = (int) ( - vRatio * 25 +   graphHeight - yDistanceAbowZeroLine);
    }


    /**
     * Feeding values use a fixed 0 to 1000 range over 24 hourly columns. With graphHeight 920 the
     * lift is 46 pixels and vRatio = 920 / 1200 ≈ 0.767, so a value of 500 lands at y ≈ 920 − 46 −
     * 383 = 491.
     */
    public void initGraphView(Child child, int columnsCount, int columnWidth, int leftMargin, int rightMargin)
    {
        if (child == null)
            return;

        this.paramValues	= child.feedingDynamicsMap;
        graphMeasureItem    = "г";
        parameterGraphPointType = GraphPoint.GRAPH_POINT_FEEDING;
        minValue 		    = 0;
        maxValue            = 1000;

        this.columnsCount   = 24;
        this.paint			= new Paint();
        this.columnWidth	= columnWidth == 0 ? graphWidth / this.columnsCount : columnWidth;
        new Path();
        this.graphViewHeight = graphViewHeight == 0 ? getHeight() : graphViewHeight;
        this.graphViewWidth  = graphViewWidth  == 0 ? getWidth()  : graphViewWidth;

        this.graphStartX     = leftMargin;
        this.graphHeight	 = graphViewHeight * 0.92f;
        this.graphWidth		 = graphViewWidth - graphStartX;
        yDistanceAbowZeroLine = graphHeight * 0.05f;
        this.graphStartY	 = graphViewHeight / 100f * 1.2f;

        this.diff = maxValue - minValue;
        vRatio = ((graphHeight) / (diff * 1.2f));

        graphPoints = initGraphPoints(child);

        initLabelsCoordinates();
    }


    /**
     * Call before initGraphView when the view has not been laid out yet, since initGraphView reads
     * these sizes.
     */
    public void setHeightAndWidth(int height, int width) {
        this.graphViewHeight = height;
        this.graphViewWidth = width;
    }


    public void initGraphView(int leftMargin, int rightMargin) {}


    /**
     * Plots only entries before the start of week 41 after dateOfInseption; the 1000L keeps
     * 41·7·24·60·60·1000 ≈ 24.8 billion ms in long arithmetic, which is beyond the int range. Each
     * entry maps to x = graphStartX + whole weeks × columnWidth + leftover days × columnWidth / 7,
     * and to a y that is nearer the top for higher values.
     */
    private GraphPoint[] initGraphPoints(User user) {
        GraphPoint[] result = null;

        if (paramValues.size() == 0)
            return new GraphPoint[] {};

        // Entries after week 40 get no point.
        ArrayList<Long> dates = new ArrayList<Long>(paramValues.headMap(user.dateOfInseption + 41 * 7 * 24 * 60 * 60 * 1000L).keySet());
        result = new GraphPoint[dates.size()];

        int datesSize = dates.size();
        for (int i = 0; i < datesSize; i++)
        {
            long date = dates.get(i);
            long millisDiff = date - user.dateOfInseption;
            long daysDiff = millisDiff / (1000 * 60 * 60 * 24);
            // Integer division floors both values. Day 45 is week 6, day 3, so x is 6 3/7 columns
            // past graphStartX.
            long weeksDiff = daysDiff / 7;

            float weekOffsetX = weeksDiff * columnWidth;
            float dayOffsetX = (daysDiff - (weeksDiff * 7)) * columnWidth / 7;

            if (weeksDiff <= 40)
            {
                float value4Graph   = (Float) paramValues.get(date);
                float lineStopX     = weekOffsetX + dayOffsetX + graphStartX;
                // Example: value 70, min 60, vRatio 35.6, graphHeight 920 and no lift give y ≈ 920
                // − 356 = 564.
                float lineStopY     = ( - vRatio * (value4Graph - minValue)) + graphHeight - yDistanceAbowZeroLine;

                result[i] = new GraphPoint(date, value4Graph, lineStopX, lineStopY, parameterGraphPointType);

                // Only the latest entry in range fills the fields for the details view.
                if (i == datesSize - 1) {
                    parameterActualValue    = (Float) paramValues.get(date);
                    parameterActualDate     = date;
                    detailsViewXCoord = lineStopX;
                    detailsViewYCoord = lineStopY;
                }
            }
        }

        return result;
    }


    /**
     * Plots entries against hours since the first entry's hour. With a first entry at 08:37
     * (firstFeedingHour 08:00), an entry at 10:15 gives minutesDiff 135 and hoursDiff 2, so x =
     * graphStartX + 2.25 × columnWidth.
     */
    private GraphPoint[] initGraphPoints(Child child) {
        GraphPoint[] result = null;

        if (paramValues.size() == 0)
            return new GraphPoint[] {};

        ArrayList<Long> dates = new ArrayList<Long>(paramValues.keySet());
        result = new GraphPoint[paramValues.size()];

        int datesSize = dates.size();
        for (int i = 0; i < datesSize; i++)
        {
            long date = dates.get(i);

            // The first entry is the earliest because the keys ascend; truncating it to the hour
            // lines column 0 up with an hour boundary.
            if (i == 0) {
                Calendar cal = Calendar.getInstance();
                cal.clear();
                cal.setTimeInMillis(date);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                firstFeedingHour = cal.getTimeInMillis();
            }

            long millisDiff = date - firstFeedingHour;
            long minutesDiff = millisDiff / (1000 * 60);
            long hoursDiff = minutesDiff / 60;

            float hourOffsetX = hoursDiff * columnWidth;
            float minuteOffsetX = (minutesDiff - (hoursDiff * 60)) * columnWidth / 60;

            // Because hoursDiff is floored, entries up to 24 h 59 min after firstFeedingHour still
            // pass.
            if (hoursDiff <= 24)
            {
                int     value4Graph = (Integer) paramValues.get(date);
                float   lineStopX   = hourOffsetX + minuteOffsetX + graphStartX;
                float   lineStopY   = ( - vRatio * (value4Graph - minValue)) + graphHeight - yDistanceAbowZeroLine;

                result[i] = new GraphPoint(date, value4Graph, lineStopX, lineStopY, parameterGraphPointType);

                // If the loop leaves early through the copy below, this branch never runs and the
                // details fields keep their earlier values.
                if (i == datesSize - 1) {
                    parameterActualValue    = (Integer) paramValues.get(date);
                    parameterActualDate     = date;
                    detailsViewXCoord = lineStopX;
                    detailsViewYCoord = lineStopY;
                }
            }
            else
                // the dates ascend, so the later entries are past the graph too: they get no point
                return Arrays.copyOf(result, i);
        }

        return result;
    }


    private void initLabelsCoordinates() {
        labesYCoordinates = new int [6];

        labesYCoordinates[0] = (int) ( - vRatio * 0    +   graphHeight - yDistanceAbowZeroLine);
        labesYCoordinates[1] = (int) ( - vRatio * 200  +   graphHeight - yDistanceAbowZeroLine);
        labesYCoordinates[2] = (int) ( - vRatio * 400  +   graphHeight - yDistanceAbowZeroLine);
        labesYCoordinates[3] = (int) ( - vRatio * 600  +   graphHeight - yDistanceAbowZeroLine);
        labesYCoordinates[4] = (int) ( - vRatio * 800  +   graphHeight - yDistanceAbowZeroLine);
        labesYCoordinates[5] = (int) ( - vRatio * 1000 +   graphHeight - yDistanceAbowZeroLine);
    }



    /**
     * Needs initGraphView to have set paint and graphPoints. Each segment gets a filled circle and
     * a black label at its start point, so the colour is reset on every pass. The last point gets
     * only its circle, drawn after the loop, and a single point is drawn as just that circle.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!this.isInEditMode())
        {
            lineColor = getResources().getColor(R.color.graph_view_dynamics_line_light_green);
            paint.setColor(lineColor);
            paint.setStyle(Paint.Style.STROKE);

            if (graphPoints.length > 0)
            {
                paint.setStrokeWidth(3.0f);
                paint.setStyle(Paint.Style.STROKE);
                paint.setTextSize(14);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                if (graphPoints.length > 1)
                {
                    for (int i = 1; i < graphPoints.length; i++)
                    {
                        float startX = graphPoints[i - 1].coordX;
                        float lineStartY = graphPoints[i - 1].coordY;
                        float lineStopX = graphPoints[i].coordX;
                        float lineStopY = graphPoints[i].coordY;

                        lineColor = getResources().getColor(R.color.graph_view_dynamics_line_light_green);
                        paint.setColor(lineColor);
                        paint.setStyle(Paint.Style.STROKE);
                        canvas.drawLine(startX, lineStartY, lineStopX, lineStopY, paint);

                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(startX, lineStartY, 8f, paint);

                        paint.setColor(Color.BLACK);
                        // The label is drawn 10 px right of and 24 px below the point.
                        canvas.drawText(graphPoints[i - 1].pointLabel, startX + 10, lineStartY + 24, paint);
                    }
                }

                paint.setColor(lineColor);
                paint.setStyle(Paint.Style.FILL);

                GraphPoint lastGraphPoint = graphPoints[graphPoints.length - 1];
                canvas.drawCircle(lastGraphPoint.coordX, lastGraphPoint.coordY, 8f, paint);
            }
        }
    }

    public float getColumnWidth() {
        return columnWidth;
    }
}
