/*
 * Immutable point for the weekly graphs, storing the same fields and label rules as GraphPoint.
 * The type numbering differs, though: 0 is height, 1 weight, 2 head girth and 3 chest girth.
 * Feeding and mother weight fall to the default branch. The same number therefore means a
 * different type in the two classes.
 */
package ru.prirevex.android.views;

import java.util.Locale;

public class GraphPointWeekly {
	public static final int GRAPH_POINT_HEIGHT = 0;
	public static final int GRAPH_POINT_WEIGHT = 1;
	public static final int GRAPH_POINT_HEAD_GIRTH = 2;
	public static final int GRAPH_POINT_CHEAST_GIRTH = 3;
	public static final int GRAPH_POINT_FEEDING = 4;
	public static final int GRAPH_POINT_MOTHER_WEIGHT = 5;
	public final long date;
	public final float value;
	public final float coordX;
	public final float coordY;
	public final String pointLabel;

	public GraphPointWeekly(long date, float value, float coordX, float coordY, int graphPointType) {
		super();
		this.date = date;
		this.value = value;
		this.coordX = coordX;
		this.coordY = coordY;
		// A zero value gets an empty label and skips formatting.
		if (value == 0) {
			pointLabel = "";
			return;
		}
		// Height and both girths are divided by 10, e.g. 340 becomes "34.0"; other types are
		// printed as stored, with the default locale's decimal separator.
		switch (graphPointType) {
			case GRAPH_POINT_HEIGHT:
				pointLabel = value % 10 == 0 ? String.format("%.1f", value / 10) : String.format("%.1f", value / 10);
				break;
			case GRAPH_POINT_WEIGHT:
				pointLabel = String.format("%.1f", value);
				break;
			case GRAPH_POINT_HEAD_GIRTH:
				pointLabel = String.format("%.1f", value / 10);
				break;
			case GRAPH_POINT_CHEAST_GIRTH:
				pointLabel = String.format("%.1f", value / 10);
				break;
			default:
				pointLabel = String.format("%.1f", value);
				break;
		}
	}

	@Override
	public String toString() {
		// Locale.US keeps a dot as the decimal separator in this debug text.
		return String.format(Locale.US, "GraphPoint: x: %f y: %f value: %f date: %d label: %s", coordX, coordY, value, date, pointLabel);
	}
}
