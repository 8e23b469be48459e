/*
 * A compound view that shows headset connection state with an icon and a progress spinner. Callers
 * drive it through setState, which records the state and then changes the icon, the spinner
 * visibility, or both. getState returns whatever value was last passed in. The child views are
 * looked up in onFinishInflate, so setState depends on an instance inflated from a layout that
 * contains both ids.
 */
package com.telsatec.transcend2.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.telsatec.transcend2.R;

public class HeadsetStatus extends RelativeLayout {

    private HeadsetState currentState;

    private ImageView headsetIcon;
    private ProgressBar headsetConnectingProgress;

    public HeadsetStatus(Context context){
        super(context);
        // Starts as DISCONNECTED without touching the child views, which do not exist yet at
        // construction time.
        currentState = HeadsetState.DISCONNECTED;
    }

    public HeadsetStatus(Context context, AttributeSet attrs){
        super(context, attrs);
        currentState = HeadsetState.DISCONNECTED;
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();

        headsetIcon = (ImageView) findViewById(R.id.headsetStatusIcon);
        headsetConnectingProgress = (ProgressBar) findViewById(R.id.headsetStatusConnecting);
    }

    public void setState(HeadsetState headsetState){
        this.currentState = headsetState;

        // Each case changes only part of the display, so what shows depends on earlier calls:
        // CONNECTING leaves the icon as it was, and GOODSIGNAL leaves the spinner visibility
        // unchanged.
        switch(headsetState){
            case DISCONNECTED:
                headsetIcon.setImageResource(R.drawable.headset_disconnected);
                headsetConnectingProgress.setVisibility(View.GONE);
                break;
            case CONNECTING:
                headsetConnectingProgress.setVisibility(View.VISIBLE);
                break;
            case CALIBRATING:
                headsetConnectingProgress.setVisibility(View.GONE);
                showCalibratingAnimation();
                break;
            case GOODSIGNAL:
                headsetIcon.setImageResource(R.drawable.headset_connected);
                break;
        }
    }

    public HeadsetState getState(){
        return currentState;
    }

    public ImageView getHeadsetIcon(){
        return headsetIcon;
    }

    public ProgressBar getConnectingProgressBar(){
        return headsetConnectingProgress;
    }

    private void showCalibratingAnimation(){
        // The drawable set here has to be an AnimationDrawable for the cast below, and it is read
        // back from the ImageView so the instance started is the one being displayed.
        headsetIcon.setImageResource(R.drawable.headset_connect_animation);
        AnimationDrawable anim = (AnimationDrawable) headsetIcon.getDrawable();
        anim.start();
    }

    public static enum HeadsetState{
        DISCONNECTED, CONNECTING, CALIBRATING, GOODSIGNAL
    }

}
