/*
 * A scrolling tray of BackgImageThumb views that keeps one thumb selected and highlighted.
 * onFinishInflate collects the thumbs that are direct children of the inner thumbsParent layout
 * and gives each one the shared click handler. A click repaints every thumb with the unselected
 * colour and stores the clicked view's id. If that id is new, it reports the id to the listener
 * and then highlights the stored selection. setSelectedThumbId only stores an id; refreshTrayUI
 * has to be called to show it.
 */
package com.telsatec.transcend2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.telsatec.transcend2.R;

import java.util.Vector;

public class ThumbsTray extends ScrollView {

    private int selectedThumbId;
    private OnSelectedThumbChangeListener onSelectedThumbChangeListener;

    private ViewGroup thumbsParent;
    private Vector<BackgImageThumb> thumbs;
    private OnClickListener thumbOnClickListener;

    public ThumbsTray(Context context, AttributeSet attrs){
        super(context, attrs);

        // Ids stored here later are view ids of thumbs, not their background resource ids.
        selectedThumbId = 0; //ie none

        onSelectedThumbChangeListener = null;

        //thumbs are children of an inner layout
        thumbs = new Vector<BackgImageThumb>();
        thumbOnClickListener = new ThumbOnClickListener();
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();

        thumbsParent = (ViewGroup) findViewById(R.id.thumbsParent);

        //build the thumbs vector (storing the widgets in a vector for easy access)
        for (int i = 0; i < thumbsParent.getChildCount(); i++){
            View nextChild = thumbsParent.getChildAt(i);
            // Keeps only direct children of this type; other children and thumbs nested deeper are
            // skipped.
            if (nextChild instanceof BackgImageThumb)
                thumbs.add((BackgImageThumb) nextChild);
        }

        //set on click listeners
        for (BackgImageThumb thumb : thumbs){
            thumb.setOnClickListener(thumbOnClickListener);
        }

    }

    public void setSelectedThumbId(int selectedThumbId){
        this.selectedThumbId = selectedThumbId;
    }

    private void updateSelectedThumbUI(){
        // Searches the whole hierarchy of this tray, and the cast expects the id to belong to a
        // BackgImageThumb.
        BackgImageThumb selectedThumb = (BackgImageThumb) findViewById(selectedThumbId);
        //no thumb selected yet
        if (selectedThumb == null)
            return;
        // Only this thumb gets the selected colour; every other thumb keeps the unselected colour
        // applied just before.
        selectedThumb.setBackgroundColor(getResources().getColor(R.color.selected_thumb));
    }

    private void deselectAllThumbs(){
        for (BackgImageThumb thumb : thumbs){
            thumb.setBackgroundColor(getResources().getColor(R.color.unselected_thumb));
        }
    }

    public void refreshTrayUI(){
        // The order matters: clearing every highlight first leaves exactly one highlighted thumb
        // afterwards.
        deselectAllThumbs();
        updateSelectedThumbUI();
    }

    private class ThumbOnClickListener implements OnClickListener{

        @Override
        public void onClick(View thumb) {

            BackgImageThumb currSelectedThumb = (BackgImageThumb) thumb;

            deselectAllThumbs();

            // Clicking the thumb that is already selected does not notify the listener and only
            // repaints the tray.
            if (currSelectedThumb.getId() != selectedThumbId){
                selectedThumbId = currSelectedThumb.getId();
                if (onSelectedThumbChangeListener != null){
                    // The value passed is the clicked view's id; a listener wanting the image
                    // resource can find that view and call getBackgImageResId.
                    onSelectedThumbChangeListener.onSelectedThumbChange(selectedThumbId);
                }
            }

            refreshTrayUI();
        }
    }

    public void setOnSelectedThumbChangeListener(OnSelectedThumbChangeListener onSelectedThumbChangeListener){
        this.onSelectedThumbChangeListener = onSelectedThumbChangeListener;
    }

    public interface OnSelectedThumbChangeListener{
        public void onSelectedThumbChange(int backgImageId);
    }
}
