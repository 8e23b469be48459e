/*
 * Stand-in for the graph library's LineGraphView: the version that Transcend2Graph is written for
 * is not served. Own code with only the members Transcend2Graph calls.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws each series as a line through its points, in the style's colour and thickness.
 */
public class LineGraphView extends GraphView {

	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineGraphView(Context context, String title) {
		super(context, title);
		linePaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void drawSeries(Canvas canvas, float[] x, float[] y, GraphViewSeries.GraphViewSeriesStyle style) {
		linePaint.setColor(style.color);
		linePaint.setStrokeWidth(style.thickness);
		for (int i = 1; i < x.length; i++) {
			canvas.drawLine(x[i - 1], y[i - 1], x[i], y[i], linePaint);
		}
	}
}
