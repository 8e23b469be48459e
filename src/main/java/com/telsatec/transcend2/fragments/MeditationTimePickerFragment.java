/*
 * Provides a titleless keypad dialog for entering a meditation duration as digits. Digit and
 * backspace clicks edit a string buffer whose last two characters are read as seconds and any
 * earlier ones as minutes, and every click refreshes the two labels from that buffer. The set
 * button stops the current meditation, hands the parsed time to the host activity and closes the
 * dialog, and any dismissal resumes the activity's countdown.
 */
package com.telsatec.transcend2.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsatec.transcend2.MainActivity;
import com.telsatec.transcend2.R;
import com.telsatec.transcend2.utils.Tools;

public class MeditationTimePickerFragment extends DialogFragment implements View.OnClickListener {
	private MainActivity mActivity;
	private TextView minutesValue, secondsValue;
	/**
	 * addDigitToTimeString only appends while this is shorter than four characters, and never
	 * appends a zero to an empty buffer.
	 */
	private String timeString = "";
	private View digit1Btn, digit2Btn, digit3Btn, digit4Btn, digit5Btn, digit6Btn, digit7Btn, digit8Btn, digit9Btn, digit0Btn, backspaceBtn, setMedTimeBtn;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Dialog);
		mActivity = (MainActivity) getActivity();
	}
	
	// Resume the countdown when the meditation time picker is dismissed
	@Override
    public void onDismiss(DialogInterface dialog){
        // Runs on every dismissal, whether from the set button or from closing the dialog some
        // other way.
        super.onDismiss(dialog);
        mActivity.resumeCountdown();
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Views are looked up here rather than in onCreate because getView() only returns the
        // layout once onCreateView has run.
        findUIElements();
        setOnClickListeners();
        
        minutesValue = (TextView) getView().findViewById(R.id.minutesValue);
		secondsValue = (TextView) getView().findViewById(R.id.secondsValue);
		
		// Initiate the time string at the current med time (if any)
		this.timeString = Tools.getFormattedTimeString(mActivity.getMedStartTimeMin(), mActivity.getMedStartTimeSec());
		updateTimeUI();
    }
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.meditation_time_selector, container);
        return v;
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.digit1:
				addDigitToTimeString(1);
				break;
			case R.id.digit2:
				addDigitToTimeString(2);
				break;
			case R.id.digit3:
				addDigitToTimeString(3);
				break;
			case R.id.digit4:
				addDigitToTimeString(4);
				break;
			case R.id.digit5:
				addDigitToTimeString(5);
				break;
			case R.id.digit6:
				addDigitToTimeString(6);
				break;
			case R.id.digit7:
				addDigitToTimeString(7);
				break;
			case R.id.digit8:
				addDigitToTimeString(8);
				break;
			case R.id.digit9:
				addDigitToTimeString(9);
				break;
			case R.id.digit0:
				addDigitToTimeString(0);
				break;
			case R.id.backspaceBtn:
				removeDigitFromTimeString();
				break;
			case R.id.setMedTimeBtn:
				setMeditationStartTime();
				dismiss();
				break;
		}
		// Runs after every click, including the set button after dismiss() is requested, so the
		// labels mirror the buffer.
		updateTimeUI();
	}
	
	/**
	 * If the buffer already holds four or more characters, for example from the initial time
	 * string, digits are ignored until backspace shortens it.
	 */
	public void addDigitToTimeString(int digit) {
		// Don't accept more than 4 numbers and invalid input or zeros at the start of the time string
		if (this.timeString.length() < 4 && digit < 10 && digit >= 0 && !(this.timeString.length() == 0 && digit == 0))
			this.timeString += digit;
	}
	
	public void removeDigitFromTimeString() {
		if (timeString.length() > 0)
			this.timeString = timeString.substring(0, timeString.length()-1);
	}
	
	public int getMinutesFromTimeString() {
		int minutes = 0;
		if (this.timeString.length() > 0) {
			// Everything before the last two characters forms the minutes: "123" gives "1", while
			// "12" gives an empty string and leaves minutes at 0.
			String minString = this.timeString.substring(0, Math.max(this.timeString.length()-2, 0));
			if (!minString.equals(""))
				minutes = Integer.parseInt("0" + minString);
		}
		return minutes;
	}
	
	public int getSecondsFromTimeString() {
		int seconds = 0;
		if (this.timeString.length() > 0) {
			// The last two characters, or the whole buffer if shorter, are the seconds: "5" gives
			// 5 and "1234" gives 34. Values above 59 are kept as typed, so "199" reads as 1 minute
			// 99 seconds.
			String secString = this.timeString.substring(Math.max(this.timeString.length()-2, 0), this.timeString.length());
			if (!secString.equals(""))
				seconds = Integer.parseInt(secString);
		}
		return seconds;
	}
	
	public void updateTimeUI() {
		String dispMin = Tools.getPaddedTimeValue(getMinutesFromTimeString());
		String dispSec = Tools.getPaddedTimeValue(getSecondsFromTimeString());
		this.minutesValue.setText(dispMin);
		this.secondsValue.setText(dispSec);
	}
	
	public void clearTimeString() {
		this.timeString = "";
	}
	
	public String getTimeString() {
		return this.timeString;
	}
	
	private void setMeditationStartTime() {
		// Stops the meditation first, then stores the parsed minutes and seconds as the start time
		// before calling resetMedTime and refreshMedTimeUI.
		mActivity.stopMeditation();
		mActivity.setMedStartTime(getMinutesFromTimeString(), getSecondsFromTimeString());
		mActivity.resetMedTime();
		mActivity.refreshMedTimeUI();
	}
	
	private void findUIElements() {
		digit0Btn = getView().findViewById(R.id.digit0);
		digit1Btn = getView().findViewById(R.id.digit1);
		digit2Btn = getView().findViewById(R.id.digit2);
		digit3Btn = getView().findViewById(R.id.digit3);
		digit4Btn = getView().findViewById(R.id.digit4);
		digit5Btn = getView().findViewById(R.id.digit5);
		digit6Btn = getView().findViewById(R.id.digit6);
		digit7Btn = getView().findViewById(R.id.digit7);
		digit8Btn = getView().findViewById(R.id.digit8);
		digit9Btn = getView().findViewById(R.id.digit9);
		backspaceBtn = getView().findViewById(R.id.backspaceBtn);
		setMedTimeBtn = getView().findViewById(R.id.setMedTimeBtn);
	}
	
	private void setOnClickListeners() {
		digit0Btn.setOnClickListener(this);
		digit1Btn.setOnClickListener(this);
		digit2Btn.setOnClickListener(this);
		digit3Btn.setOnClickListener(this);
		digit4Btn.setOnClickListener(this);
		digit5Btn.setOnClickListener(this);
		digit6Btn.setOnClickListener(this);
		digit7Btn.setOnClickListener(this);
		digit8Btn.setOnClickListener(this);
		digit9Btn.setOnClickListener(this);
		backspaceBtn.setOnClickListener(this);
		setMedTimeBtn.setOnClickListener(this);
	}
}
