/*
 * An ImageButton whose icon reflects the audio state, showing either a mute image or the image
 * that matches a T2AudioPlayer track constant.
 */
package com.telsatec.transcend2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.telsatec.transcend2.R;
import com.telsatec.transcend2.media.T2AudioPlayer;

public class SoundButton extends ImageButton {

    public SoundButton(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public void setIconImageToMuteImg(){
        this.setImageResource(R.drawable.icon_sound_no_audio);
    }

    public void setIconImageToAudioTrackImg(int audioTrack){
        // Any track value without a case leaves the current image unchanged.
        switch (audioTrack){
            case T2AudioPlayer.AUDIO_TRACK_RAIN:
                this.setImageResource(R.drawable.icon_sound_rain);
                break;
            case T2AudioPlayer.AUDIO_TRACK_BIRDS:
                this.setImageResource(R.drawable.icon_sound_birds);
                break;
            case T2AudioPlayer.AUDIO_TRACK_FIRE:
                this.setImageResource(R.drawable.icon_sound_fire);
                break;
        }
    }

}
