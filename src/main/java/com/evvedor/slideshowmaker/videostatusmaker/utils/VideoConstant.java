/*
 * Helpers for listing and formatting saved videos and music: an accent-insensitive title search
 * over MusicData, readable size, date and duration strings, and a MediaStore query that builds
 * StudioModel entries for videos under VideoMaker. getStudioItem produces the list, and the
 * formatting methods take raw values of the kind stored in each model, such as byte size, epoch
 * milliseconds and duration.
 */
package com.evvedor.slideshowmaker.videostatusmaker.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import com.evvedor.slideshowmaker.videostatusmaker.model.MusicData;
import com.evvedor.slideshowmaker.videostatusmaker.model.StudioModel;

import java.io.File;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class VideoConstant {

    /**
     * NFD splits accented letters into a base letter plus combining marks, and the pattern strips
     * those marks, so é becomes e. Đ and đ have no such decomposition, which is why they are
     * replaced explicitly.
     */
    private static String replaceSpecialChar(String title) {
        return Pattern
                .compile("\\p{InCombiningDiacriticalMarks}+")
                .matcher(
                        Normalizer.normalize(title, Normalizer.Form.NFD))
                .replaceAll("").replaceAll("Đ", "D")
                .replaceAll("đ", "d");
    }

    public static ArrayList<MusicData> getMusicData(List<MusicData> list, String query) {
        ArrayList<MusicData> arrayList = new ArrayList<>();
        // Both sides are lower-cased and stripped the same way, so the query cafe matches the
        // title Café Song. An empty query matches every item, and an item with a null title
        // throws.
        final String plainQuery = replaceSpecialChar(query.toLowerCase());
        for (MusicData data : list) {
            String title = replaceSpecialChar(data.getTitle().toLowerCase());
            if (title.contains(plainQuery)) {
                arrayList.add(data);
            }
        }
        return arrayList;
    }

    public static String getFileSize(long size) {
        String res = "";
        DecimalFormat df = new DecimalFormat("0.00");
        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;
        float sizeTerra = sizeGb * sizeKb;

        // Values below 1024*1024 bytes are shown in Kb, e.g. 1536 gives 1.50 Kb with a dot decimal
        // separator. At 1024^4 bytes or more no branch matches, and an empty string is returned.
        if (size < sizeMb)
            res = df.format(size / sizeKb) + " Kb";
        else if (size < sizeGb)
            res = df.format(size / sizeMb) + " Mb";
        else if (size < sizeTerra)
            res = df.format(size / sizeGb) + " Gb";
        return res;
    }

    public static String getDate(String milliSeconds, String dateFormat) {
        // milliSeconds must be a decimal string of epoch milliseconds; a non-numeric value throws
        // NumberFormatException.
        return DateFormat.format(dateFormat, Long.parseLong(milliSeconds)).toString();
    }

    public static ArrayList<StudioModel> getStudioItem(Context context ,int sort_id) {


        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoMaker";
        String sort = MediaStore.Video.Media.TITLE;
        // sort_id 0 to 3 selects title A–Z, title Z–A, oldest first, or newest first. Any other
        // value keeps the default ascending title order.
        switch (sort_id) {
            case 0:
                sort = MediaStore.Video.Media.TITLE;
                break;
            case 1:
                sort = MediaStore.Video.Media.TITLE + " DESC";
                break;
            case 2:
                sort = MediaStore.Video.Media.DATE_ADDED + " ASC";
                break;
            case 3:
                sort = MediaStore.Video.Media.DATE_ADDED + " DESC";
                break;
        }


        ArrayList<StudioModel> myRecordedVideos = new ArrayList<StudioModel>();
        String[] videoProjection = new String[]{
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.RESOLUTION
        };

        // The DATA filter matches any path containing the VideoMaker root, so files in its
        // subfolders are included. The root is written into the SQL text rather than passed as a
        // selection argument.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                videoProjection,
                MediaStore.Video.Media.DATA + " like '%" + rootPath + "%'",
                null, sort
        );

        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    int durationColumn = cursor.getColumnIndex(
                            MediaStore.Video.Media.DURATION);
                    int pathColumn = cursor.getColumnIndex(
                            MediaStore.Video.Media.DATA);
                    int titleColumn = cursor.getColumnIndex(
                            MediaStore.Video.Media.TITLE);
                    int dateColumn = cursor.getColumnIndex(
                            MediaStore.Video.Media.DATE_ADDED);
                    int sizeColumn = cursor.getColumnIndex(
                            MediaStore.Video.Media.SIZE);
                    int resolutionColumn = cursor.getColumnIndex(
                            MediaStore.Video.Media.RESOLUTION);
                    // A row is kept only when its path is non-null and its duration is positive.
                    // If the path is present but the duration is zero or less, the file at that
                    // path is deleted from disk.
                    if (cursor.getString(pathColumn) != null && cursor.getLong(durationColumn) > 0) {

                        // Rows whose file no longer exists are skipped.
                        if (new File(cursor.getString(pathColumn)).exists()) {
                            StudioModel myRecorded = new StudioModel();
                            // DATE_ADDED is normally stored in seconds. Fewer than 13 digits is
                            // treated as seconds and scaled, so 1600000000 becomes 1600000000000,
                            // while a 13-digit value is used as milliseconds already.
                            int digits = String.valueOf(cursor.getLong(dateColumn)).length();
                            if (digits < 13) {
                                myRecorded.videoDate = cursor.getLong(dateColumn) * 1000;
                            } else
                                myRecorded.videoDate = cursor.getLong(dateColumn);
                            myRecorded.videoDuration = cursor.getLong(durationColumn);
                            // The video path itself is stored as the thumbnail source.
                            myRecorded.videoThumbnail = cursor.getString(pathColumn);
                            myRecorded.videoTitle = cursor.getString(titleColumn);
                            myRecorded.setVideoSize(cursor.getLong(sizeColumn));
                            myRecorded.setChecked(false);
                            myRecorded.setResolution(cursor.getString(resolutionColumn));
                            myRecordedVideos.add(myRecorded);
                        }
                    } else {
                        if (cursor.getString(pathColumn) != null)
                            new File(cursor.getString(pathColumn)).delete();
                    }

                } catch (Exception e) {
                    // A failure on one row is printed, and the loop moves on, so one bad row does
                    // not end the listing.
                    e.printStackTrace();
                }
            }
            cursor.close();


        }

        return myRecordedVideos;


    }


    /**
     * Splits milliseconds into parts: 3725000 gives 1 h, 2 min and 5 s, printed as 1:02:05. Under
     * an hour the hours are dropped, so 65000 gives 01:05. Hours are neither padded nor wrapped at
     * 24.
     */
    public static String getFileDuration(long duration) {
        long seconds = (duration / 1000 % 60);
        long minutes = (duration / (60 * 1000) % 60);
        long hours = (duration / (60 * 60 * 1000));
        String secondS;
        if (seconds < 10) {
            secondS = "0" + seconds;
        } else {
            secondS = "" + seconds;
        }
        String minuteS;
        if (minutes < 10) {
            minuteS = "0" + minutes;
        } else {
            minuteS = "" + minutes;
        }
        String hourString = String.valueOf(hours);
        if (hours > 0) {
            return hourString + ":" + minuteS + ":" + secondS;
        } else {
            return minuteS + ":" + secondS;
        }

    }


}
