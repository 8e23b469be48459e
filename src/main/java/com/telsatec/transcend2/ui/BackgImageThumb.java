/*
 * An ImageView thumbnail that carries the resource id of a background image, taken from a custom
 * layout attribute or set in code, so a tray can learn which background the thumb stands for.
 */
package com.telsatec.transcend2.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telsatec.transcend2.R;

public class BackgImageThumb extends ImageView {

    private int backgImageResId;

    public BackgImageThumb(Context context){
        super(context);
    }

    public BackgImageThumb(Context context, AttributeSet attrs){
        super(context, attrs);

        //retrieve custom attr referenced in layout XML
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BackgImageThumb);
        // Falls back to background_01 when the layout omits the attribute; the one-argument
        // constructor sets nothing, leaving the field at 0.
        backgImageResId = typedArray.getResourceId(R.styleable.BackgImageThumb_backgImageResId, R.drawable.background_01); //set default to background_01
        // The TypedArray is released once the value is read and must not be used after this call.
        typedArray.recycle();
    }

    public void setBackgImageResId(int backgImageResId){
        this.backgImageResId = backgImageResId;
    }

    public int getBackgImageResId(){
        return backgImageResId;
    }

}
