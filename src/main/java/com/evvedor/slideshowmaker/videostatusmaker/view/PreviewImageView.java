/*
 * Image view that sizes itself to the largest box with the aspect ratio of the static width and
 * height that fits inside the space its parent offers. The two layout constructors copy those
 * values from MyApplication into statics that all instances share. The plain constructor keeps
 * whatever the statics already hold.
 */
package com.evvedor.slideshowmaker.videostatusmaker.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.evvedor.slideshowmaker.videostatusmaker.MyApplication;

public class PreviewImageView extends AppCompatImageView {

    /**
     * Defaults of 640 by 360 apply until an instance is inflated from layout.
     */
    public static int width = 640;
    public static int height = 360;

    public PreviewImageView(Context context) {
        super(context);
    }

    public PreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        previewImg(context, attrs);
    }

    public PreviewImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        previewImg(context, attrs);
    }

    private void previewImg(Context context, AttributeSet attrs) {
        width = MyApplication.width;
        height = MyApplication.height;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int trueWidth = PreviewImageView.width;
        int trueHeight = PreviewImageView.height;
        int measureWidth = width;
        int measureHeight = height;
        // fit the preview aspect ratio inside the available space
        int scaledHeight = (int) ((float) (trueHeight * width) / trueWidth);
        if (scaledHeight > height) {
            // If 1080x500 is available, 607 > 500, so the width becomes 640*500/360 = 888 and the
            // height stays 500.
            measureWidth = (int) ((float) (trueWidth * height) / trueHeight);
        } else {
            measureHeight = scaledHeight;
        }
        // Both sizes are passed as EXACTLY so the superclass measures to this box.
        super.onMeasure(MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY));

    }
}
