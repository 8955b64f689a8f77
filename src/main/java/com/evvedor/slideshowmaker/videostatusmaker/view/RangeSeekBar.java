/*
 * Draws a gray track with a coloured part between two round thumbs. Whole-number values are mapped
 * to x positions inside a padding on each side. A touch picks the nearer thumb and moves it with
 * the finger, clamped so that min never passes max or the outer bounds. The listener is called
 * once, on release or cancel. The setters apply the same bounds and redraw.
 */
package com.evvedor.slideshowmaker.videostatusmaker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evvedor.slideshowmaker.videostatusmaker.utils.Utils;

/**
 * A bar with two thumbs that pick a part min..max of a range of whole numbers. The listener hears
 * of a change when a thumb is let go.
 */
public class RangeSeekBar extends View {

    public interface SeekbarInterface {
        void onSeekbarChange(RangeSeekBar rangeSeekBar, Number minValue, Number maxValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int activeColor, defaultColor;
    private final float barHeight, padding;
    private int absoluteMin, absoluteMax;
    private int selectedMin, selectedMax;
    /**
     * draggingMin picks the thumb for the current gesture. dragging is true from ACTION_DOWN until
     * release or cancel.
     */
    private boolean draggingMin, dragging;
    private SeekbarInterface listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // the indices of Utils.RangeSeekBar's attributes
        TypedArray a = context.obtainStyledAttributes(attrs, Utils.RangeSeekBar);
        // The values are read as floats and cut to ints, so 99.9 becomes 99.
        absoluteMax = (int) a.getFloat(0, 100f);
        absoluteMin = (int) a.getFloat(1, 0f);
        activeColor = a.getColor(3, Color.rgb(224, 53, 107));
        barHeight = a.getDimension(5, 4 * density);
        defaultColor = a.getColor(6, Color.GRAY);
        padding = a.getDimension(7, 12 * density);
        a.recycle();
        // The selection starts as the full range.
        selectedMin = absoluteMin;
        selectedMax = absoluteMax;
    }

    /**
     * The old selection is clamped into the new bounds, min first. For example, 10..90 with new
     * bounds 20..50 becomes 20..50.
     */
    public void setRangeProgress(int min, int max) {
        absoluteMin = min;
        absoluteMax = max;
        setSelectedMinValue(selectedMin);
        setSelectedMaxValue(selectedMax);
    }

    public void setSelectedMinValue(Number value) {
        // Clamped to absoluteMin..selectedMax, so the min thumb can meet the max thumb but not
        // cross it.
        selectedMin = Math.max(absoluteMin, Math.min(value.intValue(), selectedMax));
        invalidate();
    }

    public void setSelectedMaxValue(Number value) {
        // Clamped to selectedMin..absoluteMax, so the max thumb can meet the min thumb but not
        // cross it.
        selectedMax = Math.min(absoluteMax, Math.max(value.intValue(), selectedMin));
        invalidate();
    }

    public Number getSelectedMinValue() {
        return selectedMin;
    }

    public Number getSelectedMaxValue() {
        return selectedMax;
    }

    public void setOnRangeSeekBarChangeListener(SeekbarInterface listener) {
        this.listener = listener;
    }

    private float toX(int value) {
        // The span is at least 1, so equal bounds don't divide by zero, and every value is then
        // drawn at the left padding.
        int span = Math.max(1, absoluteMax - absoluteMin);
        // For example, with width 300, padding 12 and range 0..100, value 50 maps to 12 + 276 × 50
        // / 100 = 150.
        return padding + (getWidth() - 2 * padding) * (value - absoluteMin) / span;
    }

    private int toValue(float x) {
        // This is the inverse of toX. The share is clamped to 0..1, so a touch past either end
        // gives that bound; x = 150 in the example above gives 50.
        float share = (x - padding) / Math.max(1f, getWidth() - 2 * padding);
        return absoluteMin + Math.round(Math.max(0f, Math.min(1f, share)) * (absoluteMax - absoluteMin));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(defaultColor);
        // The full track is drawn first, then the active part and the thumbs over it. A thumb
        // radius of 0.8 × padding keeps the end thumbs inside the view.
        canvas.drawRect(padding, y - barHeight / 2, getWidth() - padding, y + barHeight / 2, paint);
        paint.setColor(activeColor);
        canvas.drawRect(toX(selectedMin), y - barHeight / 2, toX(selectedMax), y + barHeight / 2, paint);
        canvas.drawCircle(toX(selectedMin), y, padding * 0.8f, paint);
        canvas.drawCircle(toX(selectedMax), y, padding * 0.8f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Ties go to the max thumb.
                draggingMin = Math.abs(x - toX(selectedMin)) < Math.abs(x - toX(selectedMax));
                dragging = true;
                // fall through: the thumb moves to where it was touched
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    if (draggingMin) {
                        setSelectedMinValue(toValue(x));
                    } else {
                        setSelectedMaxValue(toValue(x));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a gesture that began with ACTION_DOWN calls the listener, with the ints
                // boxed as Numbers.
                if (dragging && listener != null) {
                    listener.onSeekbarChange(this, selectedMin, selectedMax);
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
