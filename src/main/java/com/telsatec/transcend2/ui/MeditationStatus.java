/*
 * An ImageView that shows one drawable from a list, chosen by a meditation percentage.
 * loadAnimationFrames reads the frames from a resource array, replacing any earlier list.
 * setMeditationIntensity then maps a value from 0 to 100 onto a frame index and displays that
 * frame. Until frames have been loaded, setting an intensity does nothing.
 */
package com.telsatec.transcend2.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

public class MeditationStatus extends ImageView {

    private Drawable currentFrame;
    private int numberOfFrames;

    private Resources res;
    private ArrayList<Drawable> medStatusFrames;

    public MeditationStatus(Context context, AttributeSet attrs){
        super(context, attrs);
        currentFrame = null;
        numberOfFrames = 0;
        res = getResources();
        medStatusFrames = new ArrayList<Drawable>();
    }

    public void loadAnimationFrames(int resArrayOfDrawables){

        TypedArray medFrames = res.obtainTypedArray(resArrayOfDrawables);
        medStatusFrames.clear();

        for (int i = 0; i < medFrames.length(); i++){
            Drawable drawableFrame = medFrames.getDrawable(i);
            medStatusFrames.add(drawableFrame);
        }

        // An empty array clears the list but leaves numberOfFrames and currentFrame at their
        // previous values.
        if (medFrames.length() > 0){
            numberOfFrames = medFrames.length();
            // Only recorded here; nothing is displayed until setMeditationIntensity runs.
            currentFrame = medFrames.getDrawable(0);
        }

        medFrames.recycle();
    }

    public void setMeditationIntensity(double meditation){
        if (medStatusFrames.size() > 0){
            int index = calcIndexFromPerc(medStatusFrames.size(), meditation);
            currentFrame = medStatusFrames.get(index);
            setImageDrawable(currentFrame);
        }
    }

    public Drawable getCurrentFrame(){
        return currentFrame;
    }

    public int getNumberOfFrames(){
        return numberOfFrames;
    }

    private int calcIndexFromPerc(int arraySize, double perc){
        double maxIndexSizeDbl = arraySize - 1;
        // Scales the percentage onto indices 0..size-1 with rounding. With 5 frames the last index
        // is 4, so 60 gives round(2.4) = 2 and 90 gives round(3.6) = 4.
        int index = (int)(Math.round(maxIndexSizeDbl*perc/100));
        // Caps values above 100 at the last frame; for example 130 with 5 frames gives 5, which
        // becomes 4.
        return Math.min(index, (int) maxIndexSizeDbl);
    }

}
