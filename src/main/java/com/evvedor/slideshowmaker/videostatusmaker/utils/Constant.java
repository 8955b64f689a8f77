package com.evvedor.slideshowmaker.videostatusmaker.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.view.View;

import java.io.File;

public class Constant {

    // Deletes a file, or a folder with everything in it.
    public static void clearListFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                clearListFile(child);
            }
        }
        file.delete();
    }

    // The length of a song in milliseconds, 0 when it can't be read.
    public static int getMusicDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    // What the view shows, drawn into a bitmap of its size.
    public static Bitmap loadBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
