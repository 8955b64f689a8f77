/*
 * Bitmap helpers that turn an image file into a frame-sized picture. listOfImageBitmap decodes a
 * file and uprights it by its EXIF orientation. imageBgBitmap cover-scales the result to the frame
 * size. imageWdBgBitmap blurs that cover copy with RenderScript and draws the whole image fitted
 * and centered over it, returning null when the background input is null.
 */
package com.evvedor.slideshowmaker.videostatusmaker.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.evvedor.slideshowmaker.videostatusmaker.MyApplication;

import java.io.IOException;

public class ImageCreator {

    /**
     * Fits by width first: a 1000x500 image in 720x1280 scales by 0.72 to 720x360 with startY 460.
     * If that would overflow the height (500x2000 would be 2880 tall), it fits by height instead:
     * 0.64 gives 320x1280 with startX 200. preScale applies before the translate, so the offsets
     * are in frame pixels.
     */
    public static Bitmap imageWdBgBitmap(Bitmap stickerBitmap, Bitmap bitmap, int width, int height) {
        Bitmap bgImage = imageBgBlurBitmap(bitmap, MyApplication.getActivity());
        if (bgImage != null) {
            Canvas canvas = new Canvas(bgImage);
            Paint paint = new Paint();
            float stickerOrWidth = stickerBitmap.getWidth();
            float stickerOrHeight = stickerBitmap.getHeight();
            float stickerWidth = width / stickerOrWidth;
            float stickerHeight = height / stickerOrHeight;
            float startY = (height - (stickerOrHeight * stickerWidth)) / 2.0f;
            float startX = 0.0f;
            if (startY < 0.0f) {
                stickerWidth = stickerHeight;
                startX = (width - (stickerOrWidth * stickerHeight)) / 2.0f;
                startY = 0.0f;
            }
            Matrix matrix = new Matrix();
            matrix.postTranslate(startX, startY);
            matrix.preScale(stickerWidth, stickerWidth);
            canvas.drawBitmap(stickerBitmap, matrix, paint);
            return bgImage;
        }
        return null;
    }

    /**
     * Cover scaling, centered: the larger ratio fills both sides and the overflow is cropped. For
     * 1000x500 into 720x1280 the scale is max(0.72, 2.56) = 2.56, giving 2560x1280 drawn at left
     * -920. When the size already matches, the input itself is returned, not a copy.
     */
    public static Bitmap imageBgBitmap(Bitmap bit, int destWidth, int destHeight) {
        if (bit != null) {
            int bitWidth = bit.getWidth();
            int bitHeight = bit.getHeight();
            if (bitWidth != destWidth || bitHeight != destHeight) {
                float scale = Math.max((float) destWidth / bitWidth, (float) destHeight / bitHeight);
                float scaledWidth = scale * bitWidth;
                float scaledHeight = scale * bitHeight;
                float left = (destWidth - scaledWidth) / 2.0f;
                float top = (destHeight - scaledHeight) / 2.0f;
                Bitmap scaledBitmap = Bitmap.createBitmap(destWidth, destHeight, bit.getConfig());
                Canvas dst = new Canvas(scaledBitmap);
                dst.drawBitmap(bit, null, new RectF(left, top, scaledWidth + left, scaledHeight + top), null);
                return scaledBitmap;
            }
            return bit;
        }
        return null;
    }

    /**
     * Returns null when the EXIF data can't be read. Only the rotate-90, rotate-180 and rotate-270
     * orientation tags turn the image; any other value leaves the pixels as decoded.
     */
    public static Bitmap listOfImageBitmap(String dirImgPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(dirImgPath, options);
        options = new BitmapFactory.Options();
        Bitmap originalBitmap = BitmapFactory.decodeFile(dirImgPath, options);
        Bitmap finalBitmap;
        try {
            ExifInterface exif = new ExifInterface(dirImgPath);
            int resultRotate = 0;
            String orientationAttribute = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            int orientation = 0;
            if (orientationAttribute != null) {
                try {
                    orientation = Integer.parseInt(orientationAttribute);
                } catch (NumberFormatException e) {
                    orientation = 0;
                }
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                resultRotate = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                resultRotate = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                resultRotate = 270;
            }
            Matrix mtx = new Matrix();
            mtx.setRotate(resultRotate, originalBitmap.getWidth() / 2.0f, originalBitmap.getHeight() / 2.0f);
            // options now holds the size from the full decode, so the whole bitmap is copied and
            // createBitmap applies the rotation, swapping width and height for 90 and 270.
            finalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, options.outWidth,
                    options.outHeight, mtx, true); // rotating bitmap
        } catch (IOException e1) {
            return null;
        }
        return finalBitmap;
    }

    /**
     * Gaussian blur at radius 25, the largest ScriptIntrinsicBlur accepts, into a new ARGB_8888
     * bitmap of the input's size; a RenderScript context is created and destroyed on every call.
     */
    private static Bitmap imageBgBlurBitmap(Bitmap bitmap, Context context) {
        if (bitmap != null) {
            float radius = 25.0f;
            Bitmap blurredBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            RenderScript rs = RenderScript.create(context);
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
            Allocation tmpOut = Allocation.createFromBitmap(rs, blurredBitmap);
            theIntrinsic.setRadius(radius);
            theIntrinsic.setInput(tmpIn);
            theIntrinsic.forEach(tmpOut);
            tmpOut.copyTo(blurredBitmap);
            rs.destroy();
            return blurredBitmap;
        }
        return null;
    }
}
