/*
 * Checks that the frame and the effect chosen on the video editing screen end up in the saved
 * video. It builds a three-photo slideshow with a generated song, picks a frame and an effect,
 * saves, and reads pixels of one decoded frame back with ffmpeg. It then chooses the first entry
 * of each list and expects the same points to show only the photo.
 */
package com.evvedor.slideshowmaker.videostatusmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvedor.slideshowmaker.videostatusmaker.model.MusicData;
import com.evvedor.slideshowmaker.videostatusmaker.ui.VideoEditActivity;
import com.evvedor.slideshowmaker.videostatusmaker.utils.Utils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class FrameEffectTest extends AppTestBase {

    /**
     * Scrolling and then idling the looper for 100 ms lets the RecyclerView bind the item, since
     * findViewHolderForAdapterPosition gives null for a position with no bound view.
     */
    private static void choose(VideoEditActivity edit, int tab, int position) {
        click(edit, tab);
        RecyclerView list = edit.findViewById(R.id.rvFrame);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivThumb).performClick();
        idle();
    }

    /** The RGB pixel at x, y of the video's frame at 0.5 s, when the first image stands still. */
    private static int[] pixels(String video, int... xy) throws Exception {
        File raw = File.createTempFile("frame", ".rgb");
        // -y is needed because createTempFile has already made the file. rgb24 gives three bytes
        // per pixel, row after row.
        run("ffmpeg", "-y", "-v", "error", "-ss", "0.5", "-i", video, "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", raw.getAbsolutePath());
        byte[] bytes = Files.readAllBytes(raw.toPath());
        int[] colors = new int[xy.length / 2];
        for (int i = 0; i < colors.length; i++) {
            // Byte offset of pixel x, y in rows that are MyApplication.width pixels long: x 320, y
            // 20 starts at (20 × width + 320) × 3.
            int at = (xy[2 * i + 1] * MyApplication.width + xy[2 * i]) * 3;
            // Masking turns Java's signed bytes into values from 0 to 255.
            colors[i] = Color.rgb(bytes[at] & 0xff, bytes[at + 1] & 0xff, bytes[at + 2] & 0xff);
        }
        return colors;
    }

    private String save(VideoEditActivity edit) throws Exception {
        click(edit, R.id.btn_save);
        runService(nextService());
        String shown = ((TextView) edit.findViewById(R.id.tv_video_path)).getText().toString();
        // The shown text carries the path after a label, so it is cut at the first slash.
        return shown.substring(shown.indexOf('/'));
    }

    @Test
    public void theChosenFrameAndEffectAreDrawnOverTheVideo() throws Exception {
        VideoEditActivity edit = chooseImages(3);
        runService(nextService());
        File song = new File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
        song.getParentFile().mkdirs();
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=3", song.getAbsolutePath());
        // The song is set directly on the app's state instead of being picked through the song
        // screen.
        MyApplication.getActivity().setMusicData(new MusicData("1", "song", song.getAbsolutePath(), 3000));

        choose(edit, R.id.tab_frame, 3);
        choose(edit, R.id.tab_effect, 5);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.iv_frame).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.iv_effect).getVisibility());
        // the frame's band at the top, the photo, and the effect's half-transparent disk in the middle
        int[] colors = pixels(save(edit), 320, 20, 100, 180, 320, 180);
        Bitmap frame = BitmapFactory.decodeResource(edit.getResources(), R.drawable.fr3);
        assertColor(frame.getPixel(0, 0), colors[0]);
        int effect = BitmapFactory.decodeResource(edit.getResources(), R.drawable.e5).getPixel(32, 18);
        int alpha = Color.alpha(effect);
        int photo = colors[1];
        // The disk's pixel from e5 is blended at its own alpha over the plain photo pixel sampled
        // at x 100.
        assertColor(blend(effect, Color.alpha(effect), photo), colors[2]);

        choose(edit, R.id.tab_frame, 0);
        choose(edit, R.id.tab_effect, 0);
        // Choosing position 0 of the effect list removes the effect's file.
        assertFalse(Utils.effectPath.exists());
        colors = pixels(save(edit), 320, 20, 100, 180, 320, 180);
        // With neither a frame nor an effect chosen, the top band and the middle show the photo's
        // colour.
        assertColor(colors[1], colors[0]);
        assertColor(colors[1], colors[2]);
    }
}
