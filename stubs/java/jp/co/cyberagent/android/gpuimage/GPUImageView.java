/*
 * Stand-in for GPUImageView, whose OpenGL surface the host here (Robolectric) cannot run: a plain
 * view that shows the image it is given unfiltered (there is no GPU here) and keeps the image and
 * filter in a stand-in GPUImage.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImageView extends FrameLayout {
    private final GPUImage gpuImage;
    private final ImageView imageView;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gpuImage = new GPUImage(context);
        imageView = new ImageView(context);
        addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        imageView.setImageBitmap(bitmap);
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
    }

    public GPUImageFilter getFilter() {
        return gpuImage.getFilter();
    }

    public void requestRender() {
    }
}
