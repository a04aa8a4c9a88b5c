/*
 * Immutable point for a measurement graph, holding its date, raw value, screen coordinates and a
 * one-decimal label chosen by the type constants below. Height and girth values are divided by 10
 * for the label, and other types are printed as stored. A zero value gets an empty label.
 */
package ru.prirevex.android.views;

import java.util.Locale;

public class GraphPoint {
	public static final int GRAPH_POINT_HEIGHT = 1;
	public static final int GRAPH_POINT_WEIGHT = 2;
	public static final int GRAPH_POINT_GIRTH = 3;
	public static final int GRAPH_POINT_FEEDING = 4;
	public static final int GRAPH_POINT_MOTHER_WEIGHT = 5;
	public final long date;
	public final float value;
	public final float coordX;
	public final float coordY;
	public final String pointLabel;

	public GraphPoint(long date, float value, float coordX, float coordY, int graphPointType) {
		super();
		this.date = date;
		this.value = value;
		this.coordX = coordX;
		this.coordY = coordY;
		// A zero value gets an empty label, so the point is drawn without text.
		if (value == 0) {
			pointLabel = "";
			return;
		}
		// E.g. a height of 525 gives "52.5" and a weight of 3.4 gives "3.4". String.format here
		// uses the default locale, so the decimal separator may be a comma.
		switch (graphPointType) {
			case GRAPH_POINT_HEIGHT:
				pointLabel = value % 10 == 0 ? String.format("%.1f", value / 10) : String.format("%.1f", value / 10);
				break;
			case GRAPH_POINT_WEIGHT:
				pointLabel = String.format("%.1f", value);
				break;
			case GRAPH_POINT_GIRTH:
				pointLabel = String.format("%.1f", value / 10);
				break;
			case GRAPH_POINT_FEEDING:
				pointLabel = String.format("%.1f", value);
				break;
			case GRAPH_POINT_MOTHER_WEIGHT:
				pointLabel = String.format("%.1f", value);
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
