/*
 * Sizes a CardView to a width:height ratio, 640:360 by default or, when built with attributes,
 * copied from MyApplication's width and height; onMeasure fits the largest box of that ratio into
 * the offered size.
 */
package com.evvedor.slideshowmaker.videostatusmaker.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import com.evvedor.slideshowmaker.videostatusmaker.MyApplication;

public class ScaleCardLayout extends CardView {

    /**
     * Ratio terms only; onMeasure never uses them as pixel sizes.
     */
    public int height = 360;
    public int width = 640;

    public ScaleCardLayout(Context context) {
        super(context);
    }

    public ScaleCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleCard(context, attrs);
    }

    public ScaleCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleCard(context, attrs);
    }

    /**
     * Copies the current values once, so later changes to MyApplication do not resize existing
     * cards.
     */
    private void scaleCard(Context context, AttributeSet attrs) {
        width = MyApplication.width;
        height = MyApplication.height;
    }

    // Fits the largest width:height box into the available space.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.height == this.width) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);
        // At 640:360 and 1080 wide, this gives 360*1080/640 = 607 after truncation.
        int calculatedHeight = (int) ((float) (this.height * originalWidth) / this.width);

        int newWidth, newHeight;
        if (calculatedHeight > originalHeight) {
            // If only 500 is available in height, the width becomes 640*500/360 = 888.
            newWidth = (int) ((float) (this.width * originalHeight) / this.height);
            newHeight = originalHeight;
        } else {
            newWidth = originalWidth;
            newHeight = calculatedHeight;
        }
        // EXACTLY makes the card and its children take this size whatever mode the parent sent.
        super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
    }
}
