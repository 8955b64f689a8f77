/*
 * Stand-in for Android's media provider, a host part that Robolectric lacks: a small provider over
 * an in-memory SQLite database with the MediaStore columns that the app names. Images, audio and
 * video rows share one files table (told apart by media_type, as on a device); genres have their
 * own. Tests and runs register it for the "media" authority; the app's manifest does not.
 */
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                + " artist TEXT, album TEXT, album_id INTEGER, year INTEGER, duration INTEGER,"
                + " is_music INTEGER, mime_type TEXT, _size INTEGER, resolution TEXT, date_added INTEGER,"
                + " date_modified INTEGER, media_type INTEGER, genre_id INTEGER)");
        db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        return true;
    }

    /** Where a uri points: its table, and the rows of that table that it covers. */
    private static class Target {
        String table = "files";
        String mediaType;
        String where;
        final List<String> args = new ArrayList<>();

        Target(Uri uri) {
            // content://media/<volume>/file, /images/media, /video/media, /audio/media,
            // /audio/genres and /audio/genres/<id>/members
            List<String> path = uri.getPathSegments();
            String kind = path.get(1);
            if (kind.equals("images")) {
                mediaType = "1";
            } else if (kind.equals("video")) {
                mediaType = "3";
            } else if (kind.equals("audio")) {
                mediaType = "2";
                if (path.get(2).equals("genres")) {
                    if (path.size() > 4) {
                        where = "genre_id = ?";
                        args.add(path.get(3));
                    } else {
                        table = "genres";
                        mediaType = null;
                    }
                }
            }
            if (mediaType != null) {
                where = where == null ? "media_type = ?" : "media_type = ? AND " + where;
                args.add(0, mediaType);
            }
        }

        String selection(String selection) {
            if (selection == null) {
                return where;
            }
            return where == null ? selection : where + " AND (" + selection + ")";
        }

        String[] args(String[] selectionArgs) {
            List<String> all = new ArrayList<>(args);
            if (selectionArgs != null) {
                all.addAll(Arrays.asList(selectionArgs));
            }
            return all.toArray(new String[0]);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target target = new Target(uri);
        return db.query(target.table, projection, target.selection(selection), target.args(selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target target = new Target(uri);
        ContentValues row = new ContentValues(values);
        if (target.mediaType != null) {
            row.put("media_type", Integer.parseInt(target.mediaType));
        }
        return ContentUris.withAppendedId(uri, db.insert(target.table, null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = new Target(uri);
        return db.update(target.table, values, target.selection(selection), target.args(selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = new Target(uri);
        return db.delete(target.table, target.selection(selection), target.args(selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
