/*
 * Holds the state that the screens and services share: the chosen images, the chosen song, the
 * progress listener and the current theme, all reached through the static getActivity(). onCreate
 * stores the instance before anything else, so getActivity() returns null until the Application
 * has been created. It then sets up Pref with this context and registers the foreground ad
 * observer. The static fields carry the video size and the theme frame list between the frame
 * maker and the preview.
 */
package com.evvedor.slideshowmaker.videostatusmaker;

import android.app.Application;

import com.evvedor.slideshowmaker.videostatusmaker.database.Pref;
import com.evvedor.slideshowmaker.videostatusmaker.interfaces.ProgressInterface;
import com.evvedor.slideshowmaker.videostatusmaker.model.ImageModel;
import com.evvedor.slideshowmaker.videostatusmaker.model.MusicData;
import com.evvedor.slideshowmaker.videostatusmaker.theme.VideoTheme;
import com.evvedor.slideshowmaker.videostatusmaker.ui.AppOpenManager;

import java.util.ArrayList;

public class MyApplication extends Application {

    private static MyApplication instance;
    // the size of the video and of each theme frame
    public static int width = 640;
    public static int height = 360;
    public static final int NOTIFICATION_ID = 1001;
    // the frame files of the current theme, in video order
    public static ArrayList<String> themeImageList = new ArrayList<>();
    // set to stop ImageCreatorService while it makes the frames
    public static boolean stopCreatingFrames = false;

    /**
     * Only the Shine theme is chosen here, and getCurrentTheme returns its enum name, "Shine".
     */
    public VideoTheme videoTheme = VideoTheme.Shine;
    private final ArrayList<ImageModel> selectedImages = new ArrayList<>();
    private MusicData musicData;
    private ProgressInterface progressInterface;
    /**
     * This is fixed at 2 seconds. VideoEditActivity uses it for the preview delay, 2000 ms / 50 =
     * 40 ms per frame, and for the video length it shows.
     */
    private final float videoTime = 2.0f;

    public static MyApplication getActivity() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come before the calls below and before any other use of getActivity(). For
        // example, AdManager builds its ad from this instance.
        instance = this;
        Pref.setPref(this);
        new AppOpenManager();
    }

    public ArrayList<ImageModel> getSelectedImage() {
        return selectedImages;
    }

    /**
     * This appends, so a new selection needs the list cleared first, as SelectImageActivity.next
     * does. A path added twice is kept twice.
     */
    public void setSelectedImage(ImageModel imageModel) {
        selectedImages.add(imageModel);
    }

    public String getCurrentTheme() {
        return videoTheme.toString();
    }

    public MusicData getMusicData() {
        return musicData;
    }

    public void setMusicData(MusicData musicData) {
        this.musicData = musicData;
    }

    public ProgressInterface getProgressInterface() {
        return progressInterface;
    }

    public void setProgressInterface(ProgressInterface progressInterface) {
        this.progressInterface = progressInterface;
    }

    // seconds that each image pair lasts in the video
    public float getVideoTime() {
        return videoTime;
    }
}
