/*
 * Keeps a single angle as its whole state. setProgress converts progress into it, touches
 * overwrite it from the finger position, and onDraw draws ring, arc and marker from it. The size
 * does not come from layout: onMeasure reports the stored size, and the ring and stroke are
 * computed only in setHeightAndWidth. So that method must be called first, or the view measures 0
 * by 0.
 */
package ru.prirevex.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import ru.prirevex.android.R;

/**
 * The player's ring: progress 0..max drawn as an arc clockwise from 12 o'clock, with a marker at
 * its end. A touch sets the angle to the touched point around the ring's centre.
 */
public class CircularSeekBar extends View {

	/**
	 * Read only by setProgress; changing it does not rescale the current angle.
	 */
	private int maxProgress = 100;
	/** Degrees clockwise from 12 o'clock, 0..360. */
	private float angle;
	private int width;
	private int height;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF ringRect = new RectF();

	public CircularSeekBar(Context context) {
		super(context);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(Color.LTGRAY);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setColor(getResources().getColor(R.color.menu_cyan));
		// The marker copies the arc's colour once, so a later change of arcPaint's colour would
		// not reach it.
		markerPaint.setColor(arcPaint.getColor());
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	public void setProgress(int progress) {
		// Float division keeps fractions: 25 of 100 gives 90 degrees, and 37 of 120 gives 111.
		angle = progress * 360f / maxProgress;
		invalidate();
	}

	public int getAngle() {
		// Rounds to whole degrees, so 89.6 becomes 90. To get a progress value back, a caller
		// scales by maxProgress / 360.
		return Math.round(angle);
	}

	public void setHeightAndWidth(int height, int width) {
		this.height = height;
		this.width = width;
		// The stroke is a twentieth of the shorter side. The radius is pulled in by a full stroke,
		// so the marker, whose radius equals the stroke, still fits. For 400 by 300 this gives
		// stroke 15 and radius 135, and the marker reaches exactly 150 from the centre.
		float stroke = Math.min(width, height) / 20f;
		float radius = Math.min(width, height) / 2f - stroke;
		ringPaint.setStrokeWidth(stroke);
		arcPaint.setStrokeWidth(stroke);
		ringRect.set(width / 2f - radius, height / 2f - radius, width / 2f + radius, height / 2f + radius);
		// Makes the parent measure again, so onMeasure reports the new size.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored, so the parent's limits never change the size.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawOval(ringRect, ringPaint);
		// Canvas angles start at 3 o'clock, so 12 o'clock is -90
		canvas.drawArc(ringRect, -90, angle, false, arcPaint);
		// x uses sin and y uses -cos because the angle runs clockwise from 12 o'clock with y
		// growing downwards. For example, 90 degrees puts the marker at the right end of the
		// horizontal diameter.
		double end = Math.toRadians(angle);
		float radius = ringRect.width() / 2;
		canvas.drawCircle(ringRect.centerX() + (float) (radius * Math.sin(end)),
				ringRect.centerY() - (float) (radius * Math.cos(end)), arcPaint.getStrokeWidth(), markerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// atan2(dx, -dy) is 0 at 12 o'clock and grows clockwise (y grows downwards)
		float degrees = (float) Math.toDegrees(Math.atan2(event.getX() - width / 2f, height / 2f - event.getY()));
		// Maps atan2's range of -180..180 onto 0..360; a touch straight left of the centre gives
		// -90, stored as 270.
		angle = degrees < 0 ? degrees + 360 : degrees;
		invalidate();
		// Claims every event, moves included, so dragging keeps updating the angle.
		return true;
	}
}
