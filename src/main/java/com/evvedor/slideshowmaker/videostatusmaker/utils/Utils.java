/*
 * Holds app-wide static state and helpers: lists and strings shared with other classes, the
 * VideoMaker storage paths, a styleable attribute id array, and linear mappings from a 0–100
 * slider value to filter parameters. The static block runs on first use of the class and creates
 * .temp and .temp/.temp_vid when they are missing. As a result, code reading tempPath through this
 * class gets a folder that has already been created where possible.
 */
package com.evvedor.slideshowmaker.videostatusmaker.utils;

import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import com.evvedor.slideshowmaker.videostatusmaker.R;
import com.evvedor.slideshowmaker.videostatusmaker.imgSticker.StickerImageView;

import java.io.File;
import java.util.ArrayList;

public class Utils {
    public static ArrayList<StickerImageView> stickerList = new ArrayList<>();
    public static ArrayList<Integer> seekbar_progress = new ArrayList<>();

    public static String EditingFile = "";
    public static int view_id = 0;
    public static String[] filterName = new String[]{"Original", "Gamma", "Blur", "Exposure", "Hue", "Vignette", "Sepia", "Red", "Green", "Blue", "Mono", "Sharpen", "Emboss", "Lookup", "Haze", "Sketch", "Invert"};
    public static final File effectPath;
    public static String selectEditImagePath = "";
    public static String tempFile = "";
    private static File folderPath;
    static File tempPath;
    private static final File tempvidPath;
    public static final File framePath;
    public static final int[] RangeSeekBar;

    public static float adjust_filter_1(int i) {
        return setValue(i, -0.2f, 0.2f);
    }

    /**
     * Below 50 a narrower range is used. i=25 gives 0.8+0.4*0.25=0.9, while i=75 gives
     * 0.6+0.8*0.75=1.2, and i=50 gives exactly 1.0.
     */
    public static float adjust_filter_2(int i) {
        if (i < 50)
            return setValue(i, 0.8f, 1.2f);
        return setValue(i, 0.6f, 1.4f);
    }

    public static float adjust_filter_3(int i) {
        return setValue(i, 0.0f, 2.0f);
    }

    public static float adjust_filter_4(int i) {
        return setValue(i, -0.2f, 0.2f);
    }

    public static float adjust_filter_5(int i) {
        return setValue(i, 0.0f, 2.0f);
    }

    public static float adjust_filter_6(int i) {
        return setValue(i, 0.0f, 1.0f);
    }

    /**
     * start is larger than end, so the result falls as i rises: 0 gives 0.75, 50 gives 0.525, and
     * 100 gives 0.3.
     */
    public static float adjust_filter_7(int i) {
        return setValue(i, 0.75f, 0.3f);
    }


    static {
        folderPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "VideoMaker/");
        tempPath = new File(folderPath, ".temp");
        tempvidPath = new File(tempPath, ".temp_vid");
        // framePath and effectPath name files inside VideoMaker, not directories, and are not
        // created here.
        framePath = new File(folderPath, ".frame.jpg");
        effectPath = new File(folderPath, ".effect.jpg");

        if (!tempPath.exists()) {
            tempPath.mkdirs();
        }
        if (!tempvidPath.exists()) {
            tempvidPath.mkdirs();
        }


        // Callers index this array by position, so each index refers to the attribute listed at
        // that place.
        RangeSeekBar = new int[]{R.attr.absoluteMaxValue, R.attr.absoluteMinValue, R.attr.activateOnDefaultValues, R.attr.activeColor, R.attr.alwaysActive, R.attr.barHeight, R.attr.defaultColor, R.attr.internalPadding, R.attr.showLabels, R.attr.singleThumb, R.attr.step, R.attr.textAboveThumbsColor, R.attr.thumbDisabled, R.attr.thumbNormal, R.attr.thumbPressed, R.attr.thumbShadow, R.attr.thumbShadowBlur, R.attr.thumbShadowColor, R.attr.thumbShadowXOffset, R.attr.thumbShadowYOffset, R.attr.valuesAboveThumbs};
    }

    public static void deleteMediaEntry(Context context, String path) {
        // Removes every row of the external Files table whose _data equals path exactly. A path
        // with no row deletes nothing.
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{path});

    }

    /**
     * Maps i linearly from 0..100 onto start..end. Values outside 0..100 extrapolate past the
     * ends, e.g. adjust_filter_3(150) returns 3.0.
     */
    private static float setValue(int i, float start, float end) {
        return ((((end - start) * i) / 100.0f) + start);
    }
}
