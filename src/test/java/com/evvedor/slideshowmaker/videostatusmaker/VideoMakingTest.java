/*
 * Tests the slideshow path end to end under Robolectric, using AppTestBase's helpers. Chosen
 * images go to a frame service that fills MyApplication.themeImageList and writes per-pair
 * transition frames. Saving from VideoEditActivity then queues a video service that writes an mp4
 * under VideoMaker, which ffprobe checks. The frame service must run before the save, and
 * MyApplication's static state and external storage are shared across each test's steps.
 */
package com.evvedor.slideshowmaker.videostatusmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.TextView;

import com.evvedor.slideshowmaker.videostatusmaker.model.ImageModel;
import com.evvedor.slideshowmaker.videostatusmaker.model.StudioModel;
import com.evvedor.slideshowmaker.videostatusmaker.service.ImageCreatorService;
import com.evvedor.slideshowmaker.videostatusmaker.theme.VideoTheme;
import com.evvedor.slideshowmaker.videostatusmaker.ui.VideoEditActivity;
import com.evvedor.slideshowmaker.videostatusmaker.utils.FileClearance;
import com.evvedor.slideshowmaker.videostatusmaker.utils.VideoConstant;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class VideoMakingTest extends AppTestBase {

    /**
     * Every video the app writes is looked for here, so the folder's mp4 count is each test's
     * measure of success.
     */
    private File videoFolder() {
        return new File(Environment.getExternalStorageDirectory(), "VideoMaker");
    }

    /**
     * listFiles gives null while the folder does not exist, so an empty array lets tests assert
     * zero videos before any has been made.
     */
    private File[] videos() {
        File[] videos = videoFolder().listFiles((dir, name) -> name.endsWith(".mp4"));
        return videos == null ? new File[0] : videos;
    }

    /**
     * Looks through every broadcast the shadow application has recorded in this test, so one sent
     * by any earlier step also counts.
     */
    private boolean sent(String action) {
        return shadowOf((android.app.Application) context).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    /** Saves from VideoEditActivity and runs the service; gives the path that Finish_create names. */
    protected String saveVideo(Activity edit) throws Exception {
        // The click only queues the video service; runService then runs it to completion before
        // the path view is read, which is empty when the video failed.
        click(edit, R.id.btn_save);
        runService(nextService());
        return ((TextView) view(edit, R.id.tv_video_path)).getText().toString();
    }

    @Test
    public void makesAnMp4OfTheChosenImages() throws Exception {
        // Choosing four images copies them into SelectedImages and queues the frame service, which
        // is the next service taken here.
        VideoEditActivity edit = chooseImages(4);
        assertEquals(4, new File(context.getFilesDir(), "SelectedImages").list().length);
        runService(nextService());
        // each of the 3 pairs: a transition and 14 still frames before and after it
        assertEquals(3 * 50, MyApplication.themeImageList.size());

        String shown = saveVideo(edit);
        File[] videos = videos();
        assertEquals(1, videos.length);
        // endsWith, since the view may show text before the path.
        assertTrue(shown, shown.endsWith(videos[0].getAbsolutePath()));
        String probe = run("ffprobe", "-v", "error", "-show_entries", "stream=width,height:format=duration",
                "-of", "default=nw=1", videos[0].getAbsolutePath());
        assertTrue(probe, probe.contains("width=" + MyApplication.width) && probe.contains("height=" + MyApplication.height));
        // The (?s) flag lets the pattern span ffprobe's key=value lines; for example
        // "duration=9.000000" yields 9.0.
        float seconds = Float.parseFloat(probe.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
        // Each of the 3 image pairs should last getVideoTime seconds, within a tenth of a second.
        assertEquals(3 * MyApplication.getActivity().getVideoTime(), seconds, 0.1f);
        // With exactly one video made, the first studio item of type 0 is that video.
        StudioModel made = VideoConstant.getStudioItem(context, 0).get(0);
        assertEquals(videos[0].getAbsolutePath(), made.videoThumbnail);
        // dated when its file was written, in milliseconds
        assertEquals(videos[0].lastModified(), made.videoDate, 1000);
        // ffmpeg's log reaches the screen as progress
        String progress = ((TextView) view(edit, R.id.tv_progress)).getText().toString();
        assertTrue(progress, progress.startsWith(context.getString(R.string.creatting_video)));
    }

    private static int colorAt(String path, int x, int y) {
        return BitmapFactory.decodeFile(path).getPixel(x, y);
    }

    @Test
    public void eachTransitionRunsFromTheCurrentImageToTheNext() throws Exception {
        chooseImages(3);
        runService(nextService());
        int[] photos = new int[3];
        for (int i = 0; i < 3; i++) {
            photos[i] = colorAt(MyApplication.getActivity().getSelectedImage().get(i).imagePath, 10, 10);
        }
        String theme = MyApplication.getActivity().getCurrentTheme();
        // transitionFrames is a float, so it is cast before taking the last frame's index.
        int last = (int) VideoTheme.transitionFrames - 1;
        for (int pair = 0; pair < 2; pair++) {
            // The frames of pair n are in createShapeFile(theme, n); the first must show photo n
            // and the last photo n+1, sampled at (320, 180).
            File frames = FileClearance.createShapeFile(theme, pair);
            assertColor(photos[pair], colorAt(frames + "/img00.jpg", 320, 180));
            assertColor(photos[pair + 1], colorAt(frames + "/img" + last + ".jpg", 320, 180));
        }
        // halfway: the slide shows the first image on the left and the second on the right; the
        // circle shows the third image in the middle and the second around it
        String slide = FileClearance.createShapeFile(theme, 0) + "/img10.jpg";
        assertColor(photos[0], colorAt(slide, 100, 180));
        assertColor(photos[1], colorAt(slide, 500, 180));
        String circle = FileClearance.createShapeFile(theme, 1) + "/img10.jpg";
        assertColor(photos[2], colorAt(circle, 320, 180));
        assertColor(photos[1], colorAt(circle, 100, 180));
    }

    @Test
    public void framesThatCannotBeReadFailTheVideo() throws Exception {
        VideoEditActivity edit = chooseImages(3);
        runService(nextService());
        // Deleting the theme's frame folders leaves ffmpeg no input, so saving fails with the
        // failure toast and no file.
        FileClearance.clearShapeFile(MyApplication.getActivity().getCurrentTheme());
        assertEquals("", saveVideo(edit));
        assertEquals(context.getString(R.string.create_video_faild), ShadowToast.getTextOfLatestToast());
        assertEquals(0, videos().length);

        // a chosen photo that can't be decoded: the frames fail, and no short video is made of the rest
        Files.write(Paths.get(MyApplication.getActivity().getSelectedImage().get(2).imagePath), new byte[]{1, 2, 3});
        ImageCreatorService.start(context);
        runService(nextService());
        // The frame service reports failure by broadcasting fail_stop_service.
        assertTrue(sent("fail_stop_service"));
        assertEquals("", saveVideo(edit));
        assertEquals(0, videos().length);
    }

    @Test
    public void fewerThanThreeImagesAreRefused() throws Exception {
        addImage("a", COLORS[0]);
        addImage("b", COLORS[1]);
        Activity main = launch();
        click(main, R.id.btn_start);
        Activity select = next(main);
        androidx.recyclerview.widget.RecyclerView recycler = select.findViewById(R.id.recycler);
        recycler.getChildAt(0).performClick();
        recycler.getChildAt(1).performClick();
        click(select, R.id.btn_next);
        // Two images are refused at the selection screen with a toast, and no next activity is
        // started.
        assertEquals(context.getString(R.string.next_click_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(select).getNextStartedActivity());

        // the frame maker refuses two images too, and no frames come of them
        MyApplication.getActivity().getSelectedImage().clear();
        for (File image : new File(Environment.getExternalStorageDirectory(), "DCIM").listFiles()) {
            MyApplication.getActivity().setSelectedImage(new ImageModel(image.getAbsolutePath()));
        }
        Intent intent = new Intent(context, ImageCreatorService.class).putExtra("selected_theme", MyApplication.getActivity().getCurrentTheme());
        runService(intent);
        assertTrue(sent("fail_stop_service"));
        assertTrue(MyApplication.themeImageList.isEmpty());
        assertEquals(0, videos().length);
    }

    @Test
    public void aCancelLeavesNoFileAndTheNextVideoIsMade() throws Exception {
        VideoEditActivity edit = chooseImages(3);
        // startService runs each service on its own thread, so save and cancel can be clicked
        // while work is still going on.
        Thread frames = startService(nextService());
        click(edit, R.id.btn_save);
        Thread video = startService(nextService());
        // Cancel only reaches the video service once it has registered its cancel_video receiver;
        // clicking before that would not be heard.
        waitFor(() -> shadowOf((android.app.Application) context).hasReceiverForIntent(new Intent("cancel_video")));
        click(edit, R.id.btn_cancel);
        // Short joins with idle() between them let the main looper deliver what the service
        // threads post while both finish.
        while (frames.isAlive() || video.isAlive()) {
            frames.join(50);
            idle();
        }
        assertEquals(0, videos().length);

        // A cancelled run must not block the next save, which makes one video.
        String shown = saveVideo(edit);
        assertEquals(1, videos().length);
        assertTrue(shown, shown.endsWith(videos()[0].getAbsolutePath()));
        // csv=p=0 prints the duration alone, so trimming is enough to parse it.
        float seconds = Float.parseFloat(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                videos()[0].getAbsolutePath()).trim());
        // Three images give 2 pairs, so the video lasts 2 × getVideoTime seconds.
        assertEquals(2 * MyApplication.getActivity().getVideoTime(), seconds, 0.1f);
    }
}
