/*
 * Any call to requestRectangleOnScreen on this image view is ignored, so it never asks its parents
 * to scroll a region of it into view.
 */
package com.evvedor.slideshowmaker.videostatusmaker.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class NonScrollImageView extends AppCompatImageView {
    public NonScrollImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Returning false reports that no scrolling happened.
     */
    @Override
    public boolean requestRectangleOnScreen(Rect rectangle, boolean immediate) {
        //do nothing
        return false;
    }
}
