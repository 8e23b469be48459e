/*
 * A scrolling tray that turns taps on its mute button and on three audio-track icons into listener
 * callbacks. The constructor creates one click handler for the icons and one for the mute button.
 * onFinishInflate finds the inflated child views by id and attaches those handlers to them. Each
 * click is passed to whichever listener was last registered through the setters, and icon taps
 * arrive as a T2AudioPlayer track constant rather than as a view.
 */
package com.telsatec.transcend2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.telsatec.transcend2.R;
import com.telsatec.transcend2.media.T2AudioPlayer;

import java.util.Vector;

public class AudioTray extends ScrollView {

    private OnAudioTrackSelectedListener onAudioTrackSelectedListener;
    private OnMuteListener onMuteListener;

    private View muteBtn;
    private OnClickListener muteBtnOnClickListener;

    /**
     * Filled once in onFinishInflate in the order rain, birds, fire, and used only to attach the
     * shared click handler to each icon.
     */
    private Vector<ImageView> audioTrackIcons;
    private OnClickListener audioIconOnClickListener;

    public AudioTray(Context context, AttributeSet attrs){
        super(context, attrs);

        onAudioTrackSelectedListener = null;
        onMuteListener = null;

        audioTrackIcons = new Vector<ImageView>();
        // One handler instance serves all three icons and tells them apart by view id, so no
        // per-icon listener objects are needed.
        audioIconOnClickListener = new AudioIconOnClickListener();
        muteBtnOnClickListener = new MuteBtnOnClickListener();
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();

        //find and process mute button
        muteBtn = findViewById(R.id.muteBtn);
        // Child lookups happen here rather than in the constructor because the children exist only
        // once inflation has finished.
        muteBtn.setOnClickListener(muteBtnOnClickListener);


        //get references to audio track icons
        audioTrackIcons.add((ImageView) findViewById(R.id.audioOptionRain));
        audioTrackIcons.add((ImageView) findViewById(R.id.audioOptionBirds));
        audioTrackIcons.add((ImageView) findViewById(R.id.audioOptionFire));

        //set on click listeners
        for (ImageView audioTrack : audioTrackIcons)
            audioTrack.setOnClickListener(audioIconOnClickListener);
    }

    public void setOnAudioTrackSelectedListener(OnAudioTrackSelectedListener onAudioTrackSelectedListener){
        this.onAudioTrackSelectedListener = onAudioTrackSelectedListener;
    }

    public interface OnAudioTrackSelectedListener{
        public void onAudioTrackSelected(int audioTrack);
    }

    public void setOnMuteListener(OnMuteListener onMuteListener){
        this.onMuteListener = onMuteListener;
    }

    public interface OnMuteListener{
        public void onMute();
    }

    private class AudioIconOnClickListener implements OnClickListener{

        @Override
        public void onClick(View audioTrack) {
            // Ids without a case are ignored, so a new icon needs both a findViewById entry in
            // onFinishInflate and a matching case here.
            switch (audioTrack.getId()){
                case R.id.audioOptionRain:
                    onAudioTrackSelectedListener.onAudioTrackSelected(T2AudioPlayer.AUDIO_TRACK_RAIN);
                    break;
                case R.id.audioOptionBirds:
                    onAudioTrackSelectedListener.onAudioTrackSelected(T2AudioPlayer.AUDIO_TRACK_BIRDS);
                    break;
                case R.id.audioOptionFire:
                    onAudioTrackSelectedListener.onAudioTrackSelected(T2AudioPlayer.AUDIO_TRACK_FIRE);
                    break;
            }
        }
    }

    private class MuteBtnOnClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            // Forwards with no arguments; the tray keeps no mute state of its own, so the listener
            // decides what muting means.
            onMuteListener.onMute();
        }
    }

}
