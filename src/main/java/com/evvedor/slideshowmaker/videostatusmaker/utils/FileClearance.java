/*
 * Builds and resets working directories under the shared temp folder. getFilePath creates a
 * per-theme directory below Utils.tempPath, and createShapeFile creates a numbered subdirectory
 * inside it. The two clear methods pass either a theme directory or each entry of VideoMaker/.temp
 * to Constant.clearListFile.
 */
package com.evvedor.slideshowmaker.videostatusmaker.utils;

import android.os.Environment;

import java.io.File;

public class FileClearance {


    private static File getFilePath(String themeName) {
        File file = new File(Utils.tempPath, themeName);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File createShapeFile(String themeName, int id) {
        File path = getFilePath(themeName);

        // %03d pads the id to three digits, so id 7 gives IMG_007, while ids of 1000 and up simply
        // take more digits. The result is created as a directory, not a plain file.
        File file = new File(path, String.format("IMG_%03d", id));
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static void clearShapeFile(String themeName) {

        File path = getFilePath(themeName);

        Constant.clearListFile(path);


    }

    public static void clearTempFile() {

        // This is the same location as Utils.tempPath, built again here from the storage root.
        File fileTemp = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/VideoMaker"
                + "/.temp");
        if (!fileTemp.exists()) {
            fileTemp.mkdirs();
        }

        File[] list = fileTemp.listFiles();
        if (list == null) {
            return;
        }

        for (File aList : list) {
            // Each top-level entry gets its own thread, so this method returns without waiting for
            // any clearing to finish.
            new TempThread(aList).start();
        }

    }


    static class TempThread extends Thread {

        private final File file;

        TempThread(final File file) {
            this.file = file;

        }

        @Override
        public void run() {
            Constant.clearListFile(file);
        }
    }
}
