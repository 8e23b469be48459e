/*
 * Holds one meditation session in memory: its database id, its length in minutes and seconds, and
 * the value points in the order they were added. DBHelper saves the points through
 * getMeditationValues and rebuilds a stored session with setId, the time setters and addPoint.
 */
package com.telsatec.transcend2.storage;

import java.util.ArrayList;

public class MeditationSession {
	private long id;
	private int     timeMin;
	private int 	timeSec;
	
	private ArrayList<Double> medPoints;
	
	public MeditationSession () {
		id = 0;
		timeMin=0;
		timeSec=0;
		medPoints = new ArrayList<Double>();
	}
	
	public void addPoint(double point) {
		medPoints.add(point);
	}
	
	public void clear() {
		medPoints.clear();
	}
	
	public boolean isEmpty() {
		return medPoints.isEmpty();
	}
	
	/**
	 * Copies into a new array, so changing the result leaves the session's points unchanged.
	 */
	public double[] getMeditationValues() {
		
		double[] medValues = new double[medPoints.size()];
		for( int i=0; i < medPoints.size() ; i++) {
			medValues[i]=medPoints.get(i);
		}
		
		return medValues;
	}

	public long getId() {
		return id;
	}



	public void setId(long id) {
		this.id = id;
	}



	public int getTimeMin() {
		return timeMin;
	}



	public void setTimeMin(int timeMin) {
		this.timeMin = timeMin;
	}



	public int getTimeSec() {
		return timeSec;
	}



	public void setTimeSec(int timeSec) {
		this.timeSec = timeSec;
	}
	

}
