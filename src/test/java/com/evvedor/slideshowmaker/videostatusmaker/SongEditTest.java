/*
 * Covers the song screen that opens from the video editing screen. Songs are mp3 files made by
 * ffmpeg and registered with the stub media provider and with Robolectric's media player and
 * metadata shadows, which do not read the files. The first test checks which songs are listed, the
 * playback buttons, search, picking a file through a chooser, and a file that can't be cut. The
 * second cuts part of a song, checks its length and that it goes into the next video, then deletes
 * the cut and expects the next video to fail.
 */
package com.evvedor.slideshowmaker.videostatusmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.evvedor.slideshowmaker.videostatusmaker.ui.SongEditActivity;
import com.evvedor.slideshowmaker.videostatusmaker.ui.VideoEditActivity;
import com.evvedor.slideshowmaker.videostatusmaker.view.RangeSeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

public class SongEditTest extends AppTestBase {
    /**
     * The editing screen that openSongs leaves behind, used again to save videos after the song
     * screen finishes.
     */
    private VideoEditActivity edit;

    /** An mp3 of the given seconds that the device knows: in the media list or not, and to its player. */
    private String song(String title, int seconds, boolean listed) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + title + ".mp3");
        file.getParentFile().mkdirs();
        // The tone's frequency is 200 Hz per second of length, so each song differs: a 4 s song is
        // 800 Hz.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=" + (200 * seconds) + ":duration=" + seconds, file.getAbsolutePath());
        // Registered with the player shadows whether or not it is listed, so picked files can play
        // too.
        knownToPlayer(file.getAbsolutePath(), seconds * 1000);
        if (listed) {
            listed(title, "Music/" + title + ".mp3", seconds * 1000);
        }
        return file.getAbsolutePath();
    }

    private void listed(String title, String path, int millis) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.DATA, new File(Environment.getExternalStorageDirectory(), path).getAbsolutePath());
        values.put(MediaStore.Audio.Media.DURATION, millis);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static void knownToPlayer(String path, int millis) {
        // MediaInfo takes the duration and a preparation delay, here 0, so prepare completes at
        // once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 0));
        // The retriever shadow reports the duration, as a string of milliseconds, for this path
        // only.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
    }

    private SongEditActivity openSongs() throws Exception {
        edit = chooseImages(3);
        click(edit, R.id.tab_music);
        SongEditActivity songs = next(edit);
        RecyclerView list = songs.findViewById(R.id.rvMusicList);
        // Songs load off the main thread; the list counts as ready once the adapter exists and
        // each item has a laid-out row.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        return songs;
    }

    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private static void assertPlaying(SongEditActivity songs, String path, boolean playing) {
        // toDataSource turns a path into the value that the player shadow stores, so this checks
        // which file was loaded.
        assertEquals(DataSource.toDataSource(path), shadowOf(songs.mediaPlayer).getDataSource());
        assertEquals(playing, songs.mediaPlayer.isPlaying());
    }

    /** Picks the file through the chooser that the menu opens; it plays, and its shown name is given. */
    private static String pickAndPlay(SongEditActivity songs, String path) {
        ((Toolbar) songs.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_pick_file, 0);
        // The menu item starts a chooser, and receiveResult answers it with a file Uri as the
        // chosen app would.
        Intent chooser = shadowOf(songs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(songs).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        idle();
        assertPlaying(songs, path, true);
        return ((TextView) songs.lnView.findViewById(R.id.tv_name_song)).getText().toString();
    }

    @Test
    public void listsSearchesPlaysAndPlaysAPickedFile() throws Exception {
        String alpha = song("Alpha", 4, true);
        String beta = song("Béta", 5, true);
        String picked = song("Gamma", 3, false);
        // left out of the list: not an mp3, no length, and a cut of the app's own
        listed("Delta", "Music/Delta.wav", 3000);
        listed("Echo", "Music/Echo.mp3", 0);
        listed("temp1", "VideoMaker/.temp_audio/temp1.mp3", 2000);
        SongEditActivity songs = openSongs();
        RecyclerView list = songs.findViewById(R.id.rvMusicList);
        // Only Alpha and Béta are listed: Gamma has a file but no media entry, and the three
        // entries added above are left out.
        assertEquals(2, list.getChildCount());
        // Lengths show as mm:ss, so 4000 ms reads 00:04.
        assertEquals("Alpha 00:04", row(list, 0, R.id.tv_name_song) + " " + row(list, 0, R.id.tv_time));
        assertEquals("Béta 00:05", row(list, 1, R.id.tv_name_song) + " " + row(list, 1, R.id.tv_time));

        // play loads the current song; then it pauses and resumes
        click(songs, R.id.iv_play);
        assertPlaying(songs, alpha, true);
        click(songs, R.id.iv_play);
        assertPlaying(songs, alpha, false);
        click(songs, R.id.iv_play);
        assertPlaying(songs, alpha, true);
        // next wraps after the last song; previous stays at the first
        click(songs, R.id.iv_next);
        assertPlaying(songs, beta, true);
        click(songs, R.id.iv_next);
        assertPlaying(songs, alpha, true);
        click(songs, R.id.iv_previous);
        assertPlaying(songs, alpha, true);

        // "BET" must match Béta, so the search ignores both case and the accent on é.
        songs.searchView.setQuery("BET", false);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        idle();
        assertPlaying(songs, beta, true);
        assertEquals("Béta", ((TextView) songs.lnView.findViewById(R.id.tv_name_song)).getText().toString());
        // the song breaks off and a search finds nothing: play has no song to load
        shadowOf(songs.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        songs.searchView.setQuery("zzz", false);
        click(songs, R.id.iv_play);
        assertEquals(0, list.getAdapter().getItemCount());

        assertEquals("Gamma", pickAndPlay(songs, picked));
        // a picked file without an extension is named by its whole file name
        File bare = new File(picked.replace(".mp3", ""));
        new File(picked).renameTo(bare);
        knownToPlayer(bare.getPath(), 3000);
        assertEquals("Gamma", pickAndPlay(songs, bare.getPath()));

        // a file that ffmpeg can't cut asks for another
        bare.delete();
        click(songs, R.id.tv_add_music);
        waitFor(() -> songs.getString(R.string.choose_other_file).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(songs.isFinishing());
    }

    /**
     * One down, move and up sequence at the bar's vertical middle, all with the same timestamp;
     * idling afterwards runs whatever the release posted.
     */
    private static void drag(RangeSeekBar bar, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }

    @Test
    public void theCutPartGoesIntoTheNextVideo() throws Exception {
        song("Alpha", 4, true);
        // the cut that ffmpeg writes, as the device's media scanner would know it
        File cut = new File(Environment.getExternalStorageDirectory(), "VideoMaker/.temp_audio/temp1.mp3");
        // Registered as 2 s, the length of the 1000–3000 ms cut made below.
        knownToPlayer(cut.getAbsolutePath(), 2000);
        SongEditActivity songs = openSongs();
        click(songs, R.id.iv_play);

        // dragging the end thumb next to the start leaves less than a second: refused
        RangeSeekBar bar = songs.findViewById(R.id.rangeSeekbar);
        // Drags from the right edge to 12% of the width; with a 4 s song the test expects the end
        // thumb to land under 1000 ms.
        drag(bar, bar.getWidth() - 1, bar.getWidth() * 0.12f);
        assertTrue(bar.getSelectedMaxValue().intValue() < 1000);
        assertFalse(songs.mediaPlayer.isPlaying());
        assertEquals(songs.getString(R.string.time_fail), ShadowToast.getTextOfLatestToast());
        click(songs, R.id.tv_add_music);
        assertFalse(cut.exists());

        // The maximum is set first: the drag left it under 1000, so setting the minimum to 1000
        // first would put it above the maximum.
        bar.setSelectedMaxValue(3000);
        bar.setSelectedMinValue(1000);
        // the cut runs off the main thread, which shows its dialog meanwhile
        songs.findViewById(R.id.tv_add_music).performClick();
        assertTrue(songs.progressDialog.isShowing());
        waitFor(songs::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(songs).getResultCode());
        // ffprobe prints only the container's duration in seconds; 3000 − 1000 ms should give 2
        // within 0.1.
        float seconds = Float.parseFloat(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", cut.getAbsolutePath()).trim());
        assertEquals(2f, seconds, 0.1f);
        // The app's music now points at the cut file, not at the original song.
        assertEquals(cut.getAbsolutePath(), MyApplication.getActivity().getMusicData().getData());

        // Two services run in turn: the one left pending after the song screen closed, then the
        // one that save starts.
        runService(nextService());
        click(edit, R.id.btn_save);
        runService(nextService());
        String shown = ((TextView) edit.findViewById(R.id.tv_video_path)).getText().toString();
        // Only each stream's codec type is printed, so an audio stream shows as a line that reads
        // audio.
        String streams = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", shown.substring(shown.indexOf('/')));
        assertTrue(streams, streams.contains("audio"));

        // with its song gone, the next video fails and its service ends
        cut.delete();
        click(edit, R.id.btn_save);
        // startService instead of runService: the test waits for the thread itself and then for
        // the toast that the failure shows.
        Thread video = startService(nextService());
        waitFor(() -> !video.isAlive());
        assertEquals(context.getString(R.string.create_video_faild), ShadowToast.getTextOfLatestToast());
    }
}
