/*
 * Shows a titleless dialog with connect and disconnect buttons for the headset that the host
 * activity holds. onCreate takes the BCI from the activity, onActivityCreated finds the buttons in
 * the inflated view and wires them to this fragment, and a click hands the action to the activity
 * and closes the dialog.
 */
package com.telsatec.transcend2.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telsatec.pndapi.bci.BCI;
import com.telsatec.transcend2.MainActivity;
import com.telsatec.transcend2.R;

public class HeadsetConnectorFragment extends DialogFragment implements View.OnClickListener {
	private BCI headset;
	private View connectBtn;
	private View disconnectBtn;
	private MainActivity mActivity;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Dialog);
		// The host must be a MainActivity; any other activity makes this cast throw.
		mActivity = (MainActivity) getActivity();
		headset = mActivity.getBCI();
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Must come after onCreateView, since the button lookup reads getView().
        findUIElements();
        setOnClickListeners();
        
        // Hide the connect button, if the headset is connected
        if (headset.isConnected()) {
        	// When the headset is not connected, both buttons keep the visibility set in the
        	// layout.
        	connectBtn.setVisibility(View.GONE);
        	disconnectBtn.setVisibility(View.VISIBLE);
        }
    }

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.headset_connector, container);
        return v;
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.connectBtn:
				mActivity.connectHeadset();
				dismiss();
				break;
			case R.id.disconnectBtn:
				mActivity.disconnectHeadset();
				dismiss();
				break;
		}
	}
	
	private void findUIElements() {
		connectBtn = getView().findViewById(R.id.connectBtn);
		disconnectBtn = getView().findViewById(R.id.disconnectBtn);
	}
	
	private void setOnClickListeners() {
		connectBtn.setOnClickListener(this);
		disconnectBtn.setOnClickListener(this);
	}
}
