/*
 * Stand-in for GPUImage, which renders with OpenGL ES: the host here (Robolectric) has no GPU.
 * It keeps the image and the filter and hands the bitmap back as it is; the filter classes
 * themselves are the real library's.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap image;

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    GPUImageFilter getFilter() {
        return filter;
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(image);
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap;
    }
}
