/*
 * Shows the info layout as a dialog with no title bar. The style is set in onCreate, before
 * onCreateView inflates the layout.
 */
package com.telsatec.transcend2.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telsatec.transcend2.R;

/**
 * Dialog showing information about the app.
 */
public class InfoFragment extends DialogFragment {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style must be set before the dialog is built. STYLE_NO_TITLE drops the title, and
		// the platform dialog theme gives the look.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Dialog);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.info, container);
        return v;
    }
}
