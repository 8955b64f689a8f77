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

    public static Bitmap imageWdBgBitmap(Bitmap stickerBitmap, Bitmap bitmap, int width, int height) {
        Bitmap bgImage = imageBgBlurBitmap(bitmap, MyApplication.getActivity());
        if (bgImage != null) {
            Canvas canvas = new Canvas(bgImage);
            Paint paint = new Paint();
            float stickerOrWidth = (float) stickerBitmap.getWidth();
            float stickerOrHeight = (float) stickerBitmap.getHeight();
            float stickerWidth = ((float) width) / stickerOrWidth;
            float stickerHeight = ((float) height) / stickerOrHeight;
            float startY = (((float) height) - (stickerOrHeight * stickerWidth)) / 2.0f;
            float startX = 0.0f;
            if (startY < 0.0f) {
                stickerWidth = stickerHeight;
                startX = (((float) width) - (stickerOrWidth * stickerHeight)) / 2.0f;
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

    public static Bitmap imageBgBitmap(Bitmap bit, int destWidth, int destHeight) {
        if (bit != null) {
            int bitWidth = bit.getWidth();
            int bitOrHeight = bit.getHeight();
            if (bitWidth != destWidth || bitOrHeight != destHeight) {
                float f = (float) destWidth;
                float scale = Math.max(f / ((float) bitWidth), ((float) destHeight) / ((float) bitOrHeight));
                float scaledWidth = scale * ((float) bitWidth);
                float scaledHeight = scale * ((float) bitOrHeight);
                float left = (f - scaledWidth) / 2.0f;
                float top = (((float) destHeight) - scaledHeight) / 2.0f;
                Bitmap scaledBitmap = Bitmap.createBitmap(destWidth, destHeight, bit.getConfig());
                Canvas dst = new Canvas(scaledBitmap);
                dst.drawBitmap(bit, null, new RectF(left, top, scaledWidth + left, scaledHeight + top), null);
                return scaledBitmap;
            }
            return bit;
        }
        return null;
    }

    public static Bitmap listOfImageBitmap(String dirImgPath) {
        Bitmap OriginalBitmap;
        BitmapFactory.Options mat = new BitmapFactory.Options();
        mat.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(dirImgPath, mat);
        mat = new BitmapFactory.Options();
        OriginalBitmap = BitmapFactory.decodeFile(dirImgPath, mat);
        Bitmap finalBitmap;
        try {
            ExifInterface ei;
            ei = new ExifInterface(dirImgPath);
            int resultRotate = 0;
            String ATTR;
            ATTR = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
            int ORI = 0;
            if (ATTR != null) {
                try {
                    ORI = Integer.parseInt(ATTR);
                } catch (NumberFormatException e) {
                    ORI = 0;
                }
            }
            if (ORI == ExifInterface.ORIENTATION_ROTATE_90) {
                resultRotate = 90;
            } else if (ORI == 3) {
                resultRotate = 180;
            } else if (ORI == 8) {
                resultRotate = 270;
            }
            Matrix mtx = new Matrix();
            mtx.setRotate(resultRotate, OriginalBitmap.getWidth() / 2.0f, OriginalBitmap.getHeight() / 2.0f);
            finalBitmap = Bitmap.createBitmap(OriginalBitmap, 0, 0, mat.outWidth,
                    mat.outHeight, mtx, true); // rotating bitmap
        } catch (IOException e1) {
            return null;
        }
        return finalBitmap;
    }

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
