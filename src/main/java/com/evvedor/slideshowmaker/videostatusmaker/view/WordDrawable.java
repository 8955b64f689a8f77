/*
 * Draws a filled oval or rectangle with one line of bold, centred text on it, set up entirely from
 * XML attributes when the drawable is inflated. inflate reads the text, the two colours and the
 * shape, and fixes the intrinsic size from the screen density: 28 dp high, and as wide as the
 * measured text plus 8 dp on each side. draw then refits the text to whatever bounds it is given,
 * and setAlpha fades the shape and the text together.
 */
package com.evvedor.slideshowmaker.videostatusmaker.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import org.xmlpull.v1.XmlPullParser;

/**
 * Placeholder art for a button: one solid shape with the button's word from strings.xml on it.
 * Used from res/drawable as {@code <drawable class="...WordDrawable" android:text="@string/..."
 * android:color="#..." android:textColor="#..." android:shape="oval|rectangle" />}. A colour
 * filter (a tint) colours the shape only, so the word stays readable.
 */
public class WordDrawable extends Drawable {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private static final float HEIGHT_DP = 28, PADDING_DP = 8, TEXT_PART = 0.45f;

    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String word = "";
    private boolean oval;
    private int width, height;
    private float padding;

    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) {
        // getAttributeResourceValue gives 0 when android:text is absent or is not a reference, so
        // the word must point at a string resource.
        word = r.getString(attrs.getAttributeResourceValue(ANDROID, "text", 0));
        shapePaint.setColor(attrs.getAttributeIntValue(ANDROID, "color", 0));
        wordPaint.setColor(attrs.getAttributeIntValue(ANDROID, "textColor", 0));
        wordPaint.setTextAlign(Paint.Align.CENTER);
        wordPaint.setFakeBoldText(true);
        // Only the integer value 1 selects an oval; any other value, or no attribute at all
        // (default 0), gives a rectangle.
        oval = attrs.getAttributeIntValue(ANDROID, "shape", 0) == 1;
        float density = r.getDisplayMetrics().density;
        // At density 2 the height is 56 px and the padding 16 px, so the text is 25.2 px and the
        // width is the word's measured width plus 32.
        height = Math.round(HEIGHT_DP * density);
        padding = PADDING_DP * density;
        wordPaint.setTextSize(height * TEXT_PART);
        width = Math.round(wordPaint.measureText(word) + 2 * padding);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF box = new RectF(getBounds());
        if (oval) {
            canvas.drawOval(box, shapePaint);
        } else {
            canvas.drawRect(box, shapePaint);
        }
        // the word keeps its size to the shape's height, and shrinks if the shape is too narrow
        float scale = box.height() / height;
        wordPaint.setTextSize(box.height() * TEXT_PART);
        // Padding scales with the height: drawn 28 px high from a 56 px intrinsic height, scale is
        // 0.5 and each side keeps 8 px; this relies on inflate having set height.
        float room = box.width() - 2 * padding * scale;
        float wide = wordPaint.measureText(word);
        if (wide > room) {
            // Shrinks the text in proportion: a word 100 px wide in 80 px of room is drawn at 0.8
            // of its size.
            wordPaint.setTextSize(wordPaint.getTextSize() * room / wide);
        }
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the middle of the text sits on the box's centre.
        canvas.drawText(word, box.centerX(), box.centerY() - (wordPaint.ascent() + wordPaint.descent()) / 2, wordPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        shapePaint.setAlpha(alpha);
        wordPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shapePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
