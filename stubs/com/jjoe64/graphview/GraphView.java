/*
 * Stand-in for the graph library's GraphView: the version that Transcend2Graph is written for is
 * not served. Own code with only the members Transcend2Graph calls.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that draws its series with x across the data's range and y between the manual bounds,
 * with optional horizontal labels along the bottom and a legend of the series' descriptions.
 */
public abstract class GraphView extends View {

	public static class GraphViewData {
		public final double valueX;
		public final double valueY;

		public GraphViewData(double valueX, double valueY) {
			this.valueX = valueX;
			this.valueY = valueY;
		}
	}

	private final String title;
	private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	/**
	 * In this stub, y bounds start at 0 to 100 and are applied even when setManualYAxisBounds is
	 * never called. The library's GraphView instead scales y to the series' values until manual
	 * bounds are set.
	 */
	private double manualMaxY = 100;
	private double manualMinY = 0;
	private boolean showLegend;
	private String[] horizontalLabels = new String[0];
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint legendPaint;

	public GraphView(Context context, String title) {
		super(context);
		this.title = title;
		textPaint.setColor(0xFF000000);
		textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
		legendPaint = new Paint(textPaint);
	}

	public void addSeries(GraphViewSeries newSeries) {
		series.add(newSeries);
		invalidate();
	}

	public void setManualYAxisBounds(double max, double min) {
		manualMaxY = max;
		manualMinY = min;
		invalidate();
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
		invalidate();
	}

	public void setHorizontalLabels(String[] horizontalLabels) {
		this.horizontalLabels = horizontalLabels;
		invalidate();
	}

	/**
	 * Draws one series' points, already mapped to pixels, in its style.
	 */
	protected abstract void drawSeries(Canvas canvas, float[] x, float[] y, GraphViewSeries.GraphViewSeriesStyle style);

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float textHeight = textPaint.getTextSize();
		float left = getPaddingLeft();
		float top = getPaddingTop() + (title.length() > 0 ? textHeight : 0);
		float width = getWidth() - getPaddingRight() - left;
		float height = getHeight() - getPaddingBottom() - top - (horizontalLabels.length > 0 ? textHeight : 0);

		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		for (GraphViewSeries s : series) {
			for (GraphViewData d : s.values) {
				minX = Math.min(minX, d.valueX);
				maxX = Math.max(maxX, d.valueX);
			}
		}
		double rangeX = maxX > minX ? maxX - minX : 1;
		double rangeY = manualMaxY != manualMinY ? manualMaxY - manualMinY : 1;

		canvas.drawText(title, left, top - textPaint.descent(), textPaint);
		for (GraphViewSeries s : series) {
			float[] x = new float[s.values.length];
			float[] y = new float[s.values.length];
			for (int i = 0; i < s.values.length; i++) {
				x[i] = left + (float) ((s.values[i].valueX - minX) / rangeX * width);
				y[i] = top + height - (float) ((s.values[i].valueY - manualMinY) / rangeY * height);
			}
			drawSeries(canvas, x, y, s.style);
		}
		float step = horizontalLabels.length > 1 ? width / (horizontalLabels.length - 1) : 0;
		for (int i = 0; i < horizontalLabels.length; i++) {
			canvas.drawText(horizontalLabels[i], left + i * step, top + height + textHeight, textPaint);
		}
		if (showLegend) {
			for (int i = 0; i < series.size(); i++) {
				legendPaint.setColor(series.get(i).style.color);
				canvas.drawText(series.get(i).description, left + width / 2, top + (i + 1) * textHeight, legendPaint);
			}
		}
	}
}
