/*
 * Shows a titleless dialog summarising the most recent stored meditation session.
 * onActivityCreated opens a DBHelper, loads the last session, graphs its values against the
 * overall meditation average and shows its duration in minutes and seconds. With no stored
 * session, no graph is added and the duration label is built from zero minutes and zero seconds.
 */
package com.telsatec.transcend2.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsatec.transcend2.MainActivity;
import com.telsatec.transcend2.R;
import com.telsatec.transcend2.storage.DBHelper;
import com.telsatec.transcend2.storage.MeditationSession;
import com.telsatec.transcend2.ui.Transcend2Graph;
import com.telsatec.transcend2.utils.Tools;

public class HistoryFragment extends DialogFragment {
	private MainActivity mActivity;
	private DBHelper dBHelper;
	private LinearLayout sessionGraphContainer;
	private MeditationSession lastMeditationSession;
	/**
	 * These stay 0 unless a last session exists, so the time label is still filled when there is
	 * no history.
	 */
	private int medTimeMinutes = 0;
	private int medTimeSeconds = 0;
	private TextView sessionTime;
	private Transcend2Graph sessionGraph;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Dialog);
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (MainActivity) getActivity();
		dBHelper = new DBHelper(mActivity);
		// May return null; the session is only used inside the null check below.
		lastMeditationSession = dBHelper.getLastMeditationSession();
		
		sessionGraphContainer = (LinearLayout) getView().findViewById(R.id.sessionGraphContainer);
		sessionTime = (TextView) getView().findViewById(R.id.med_session_time);
		
		if (lastMeditationSession != null) {
			drawSessionGraph();
			medTimeMinutes = lastMeditationSession.getTimeMin();
			medTimeSeconds = lastMeditationSession.getTimeSec();
		}
		
		String formattedMedTime = getFormattedMedTime(medTimeMinutes, medTimeSeconds);
		sessionTime.setText(formattedMedTime);
        
    }
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.history, container);
        return v;
    }
	
	private void drawSessionGraph() {
		// The values and the overall average are read before the emptiness check, so both reads
		// happen even for an empty session.
		double[] meditationValues = lastMeditationSession.getMeditationValues();
		double overallMeditationAverage = dBHelper.getOverallMeditationAverage();
		
		// Don't let empty meditation values be displayable
		if (!lastMeditationSession.isEmpty()) {
			sessionGraph = new Transcend2Graph(mActivity, meditationValues, overallMeditationAverage);
			sessionGraphContainer.addView(sessionGraph.getGraphView());
		}
	}
	
	/**
	 * Returns null when there was no session, the session was empty, or onActivityCreated has not
	 * run yet.
	 */
	public Transcend2Graph getSessionGraph() {
		return sessionGraph;
	}
	
	/**
	 * Builds "<minutes> Min <seconds> Sec", with each number formatted by
	 * Tools.getPaddedTimeValue.
	 */
	private String getFormattedMedTime(int minutes, int seconds) {
		String formattedTime = Tools.getPaddedTimeValue(minutes);
		formattedTime += " Min ";
		formattedTime += Tools.getPaddedTimeValue(seconds);
		formattedTime += " Sec";
		return formattedTime;
	}
}
