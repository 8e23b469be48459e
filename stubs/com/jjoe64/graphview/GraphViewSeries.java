/*
 * Stand-in for the graph library's GraphViewSeries: the version that Transcend2Graph is written
 * for is not served. Own code with only the members Transcend2Graph calls.
 */
package com.jjoe64.graphview;

/**
 * A described set of points drawn in one style.
 */
public class GraphViewSeries {

	public static class GraphViewSeriesStyle {
		public final int color;
		public final int thickness;

		public GraphViewSeriesStyle(int color, int thickness) {
			this.color = color;
			this.thickness = thickness;
		}
	}

	final String description;
	final GraphViewSeriesStyle style;
	final GraphView.GraphViewData[] values;

	public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphView.GraphViewData[] values) {
		this.description = description;
		this.style = style;
		this.values = values;
	}
}
