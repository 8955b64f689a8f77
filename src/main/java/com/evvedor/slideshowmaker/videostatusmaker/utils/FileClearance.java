package com.evvedor.slideshowmaker.videostatusmaker.utils;

import android.os.Environment;

import java.io.File;

public class FileClearance {


    private static File getFilePath(String songname) {
        File file = new File(Utils.tempPath, songname);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File createshapFile(String songname, int id) {
        File path = getFilePath(songname);

        File file = new File(path, String.format("IMG_%03d", id));
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static void clearShapeFile(String songname) {

        File path = getFilePath(songname);

        Constant.clearListFile(path);


    }

    public static void clearTempFile() {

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
            new tempThread(aList).start();
        }

    }


    static class tempThread extends Thread {

        private final File file;

        tempThread(final File file) {
            this.file = file;

        }

        @Override
        public void run() {
            Constant.clearListFile(file);
        }
    }
}
