/*
 * Holds display settings for a graph as plain mutable fields: a color and line thickness, manual
 * Y-axis minimum and maximum bounds, padding, a legend flag, and a second color and thickness
 * under the OverallMedAvg names. Each getter and setter reads or stores its value unchecked, so a
 * fresh instance holds Java defaults (0, 0.0 and false) until set, and nothing here keeps the
 * minimum bound below the maximum.
 */
package com.telsatec.transcend2.datastructures;

public class Transcend2GraphConfig {
	private int graphColor;
	private double manualYAxisMinBound;
	private double manualYAxisMaxBound;
	private int padding;
	private boolean showLegend;
	private int thickness;
	private int overallMedAvgColor;
	private int overallMedAvgThickness;
	
	public int getGraphColor() {
		return graphColor;
	}
	public void setGraphColor(int graphColor) {
		this.graphColor = graphColor;
	}
	public double getManualYAxisMinBound() {
		return manualYAxisMinBound;
	}
	public void setManualYAxisMinBound(double manualYAxisMinBound) {
		this.manualYAxisMinBound = manualYAxisMinBound;
	}
	public double getManualYAxisMaxBound() {
		return manualYAxisMaxBound;
	}
	public void setManualYAxisMaxBound(double manualYAxisMaxBound) {
		this.manualYAxisMaxBound = manualYAxisMaxBound;
	}
	public int getPadding() {
		return padding;
	}
	public void setPadding(int padding) {
		this.padding = padding;
	}
	public boolean getShowLegend() {
		return showLegend;
	}
	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}
	public int getThickness() {
		return thickness;
	}
	public void setThickness(int thickness) {
		this.thickness = thickness;
	}
	public int getOverallMedAvgColor() {
		return overallMedAvgColor;
	}
	public void setOverallMedAvgColor(int overallMedAvgColor) {
		this.overallMedAvgColor = overallMedAvgColor;
	}
	public int getOverallMedAvgThickness() {
		return overallMedAvgThickness;
	}
	public void setOverallMedAvgThickness(int overallMedAvgThickness) {
		this.overallMedAvgThickness = overallMedAvgThickness;
	}
}
