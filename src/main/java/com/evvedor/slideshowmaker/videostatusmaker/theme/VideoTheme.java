package com.evvedor.slideshowmaker.videostatusmaker.theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Arrays;
import java.util.List;

/**
 * A theme is the list of transitions that ImageCreatorService plays between the image pairs, in
 * turn. Its name (toString) is the folder of its frames.
 */
public enum VideoTheme {
    Shine(Shape.SLIDE_LEFT, Shape.CIRCLE_IN);

    // frames of one transition; ImageCreatorService adds 14 still frames before and after it
    public static float transitionFrames = 22f;
    // the current and next image side by side, made by Shape.createShape for each pair
    private static Bitmap pairStrip;

    private final List<Shape> shapes;

    VideoTheme(Shape... shapes) {
        this.shapes = Arrays.asList(shapes);
    }

    public List<Shape> getShape() {
        return shapes;
    }

    // Forgets the previous pair before the next one starts.
    public static void releasePair() {
        if (pairStrip != null) {
            pairStrip.recycle();
            pairStrip = null;
        }
    }

    // 0 at the first frame of a transition, 1 at its last
    static float progress(int frame) {
        return frame / (transitionFrames - 1f);
    }

    public enum Shape {
        /** The next image pushes the current one out to the left: whole frames. */
        SLIDE_LEFT {
            @Override
            public boolean isWholeFrame() {
                return true;
            }

            @Override
            public void createShape(Bitmap current, Bitmap next) {
                pairStrip = Bitmap.createBitmap(current.getWidth() * 2, current.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(pairStrip);
                canvas.drawBitmap(current, 0, 0, null);
                canvas.drawBitmap(next, current.getWidth(), 0, null);
            }

            @Override
            public Bitmap getShapeBitmap(Bitmap current, Bitmap next, int frame) {
                int width = current.getWidth();
                int offset = Math.round(width * progress(frame));
                Bitmap bitmap = Bitmap.createBitmap(width, current.getHeight(), Bitmap.Config.ARGB_8888);
                new Canvas(bitmap).drawBitmap(pairStrip, new Rect(offset, 0, offset + width, current.getHeight()),
                        new Rect(0, 0, width, current.getHeight()), null);
                return bitmap;
            }
        },
        /** A circle grows from the middle and shows the next image through the current one. */
        CIRCLE_IN {
            @Override
            public Bitmap getBitmap(int width, int height, int frame) {
                Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                float radius = ((float) Math.hypot(width, height) / 2f + 2f) * progress(frame);
                new Canvas(mask).drawCircle(width / 2f, height / 2f, radius, paint);
                return mask;
            }
        };

        // true: the transition draws whole frames; false: it gives a mask through which the next
        // image shows
        public boolean isWholeFrame() {
            return false;
        }

        public void createShape(Bitmap current, Bitmap next) {
        }

        public Bitmap getShapeBitmap(Bitmap current, Bitmap next, int frame) {
            return null;
        }

        public Bitmap getBitmap(int width, int height, int frame) {
            return null;
        }
    }
}
