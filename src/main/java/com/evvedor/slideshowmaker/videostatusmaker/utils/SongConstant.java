/*
 * Works out a display title for an audio file path. The constructor first sets the file name
 * without its extension, and loadSong then queries MediaStore and replaces that with the stored
 * TITLE when a non-empty one exists. Any exception from the queries is printed, and the title
 * already set is kept.
 */
package com.evvedor.slideshowmaker.videostatusmaker.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;

public class SongConstant {

    private Uri genresUri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
    public Activity activity;
    public String path;
    public String title;

    public SongConstant(Activity activity, String path) {
        this.activity = activity;
        this.path = path;
        title = fileTitle(path);
        try {
            loadSong();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadSong() {
        HashMap<String, String> genres = new HashMap<>();
        Cursor cr = activity.getContentResolver().query(this.genresUri,
                new String[]{"_id", "name"}, null, null, null);
        if (cr != null) {
            cr.moveToFirst();
            while (!cr.isAfterLast()) {
                String _id = cr.getString(0);
                String name = cr.getString(1);
                genres.put(_id, name);
                cr.moveToNext();
            }
            cr.close();
        }
        for (String key : genres.keySet()) {
            Cursor cursor = activity.getContentResolver().query(
                    Uri.parse(this.genresUri.toString() + "/" + key + "/members"),
                    new String[]{"_data"},
                    "_data LIKE ?", new String[]{key}, null);
            if (cursor == null) {
                continue;
            }
            if (cursor.getCount() == 0) {
                cursor.close();
                continue;
            } else {
                cursor.close();
                break;
            }
        }
        // No % is added to the LIKE pattern, so the path text itself is the pattern. A null cursor
        // leaves the constructor's file-name title in place.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
        Cursor sortc = activity.getContentResolver().query(uri,
                new String[]{"_id", "title", "artist", "album", "year", "_data"},
                "_data LIKE ?", new String[]{path}, null);
        if (sortc != null) {
            if (sortc.getCount() == 0) {
                title = fileTitle(path);
            } else {
                sortc.moveToFirst();
                // Only the first matching row is read. getColumnValue turns an empty TITLE into
                // null, which then falls back to the file name.
                title = getColumnValue(sortc);
                if (title == null || title.length() == 0)
                    title = fileTitle(path);
            }
            sortc.close();
        }
    }

    private String getColumnValue(Cursor cursor) {
        String columnvalue = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
        if (columnvalue != null && columnvalue.length() > 0) {
            return columnvalue;
        }
        return null;
    }

    /**
     * Takes the text between the last '/' and the last '.', so /music/song.mp3 gives song. For
     * /a.b/track the dot comes before the name start (end 2 < start 5), so the whole tail track is
     * returned. A path with no slash starts at index 0.
     */
    private String fileTitle(String path) {
        int start = path.lastIndexOf('/') + 1;
        int end = path.lastIndexOf('.');
        return path.substring(start, end < start ? path.length() : end);
    }


}
