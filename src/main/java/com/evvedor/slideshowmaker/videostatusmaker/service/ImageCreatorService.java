/*
 * Turns the chosen images into a sequence of JPEG transition frames on the IntentService worker
 * thread. start puts the current theme name in the intent. onHandleIntent builds a notification,
 * resets the shared state and calls createThemeImage. That method walks the images as consecutive
 * pairs and renders each pair's transition with the theme shape picked for that pair. It writes
 * every frame to disk and appends its path to the static MyApplication.themeImageList, while
 * circleProgressExec reports progress to the main thread. The run stops early if the app's current
 * theme no longer matches the intent's theme or MyApplication.stopCreatingFrames is set, and any
 * failure clears the list and broadcasts fail_stop_service.
 */
package com.evvedor.slideshowmaker.videostatusmaker.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.evvedor.slideshowmaker.videostatusmaker.MyApplication;
import com.evvedor.slideshowmaker.videostatusmaker.R;
import com.evvedor.slideshowmaker.videostatusmaker.interfaces.ProgressInterface;
import com.evvedor.slideshowmaker.videostatusmaker.model.ImageModel;
import com.evvedor.slideshowmaker.videostatusmaker.theme.ImageCreator;
import com.evvedor.slideshowmaker.videostatusmaker.theme.VideoTheme;
import com.evvedor.slideshowmaker.videostatusmaker.utils.FileClearance;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ImageCreatorService extends IntentService {

    private NotificationCompat.Builder builder = null;
    private NotificationManager notificationManager;
    /**
     * Public static flag: set false when handling starts, and true when the run finishes or ends
     * through stopService.
     */
    public static boolean stopCreator;
    MyApplication myApplication;
    ArrayList<ImageModel> selectImagelist;
    private String selectTheme;
    /**
     * Image count taken when frame making starts; circleProgressExec builds its progress
     * denominator from it.
     */
    int selectImageSize;
    /**
     * Set by any failed decode, shape render or file write; it is checked before each pair and at
     * the end, where it discards the whole list.
     */
    private boolean hasError = false;

    public ImageCreatorService() {
        this(ImageCreatorService.class.getName());
    }

    public ImageCreatorService(String name) {
        super(name);
    }

    // Makes the frames of the current theme again from the chosen images.
    public static void start(Context context) {
        Intent intent = new Intent(context, ImageCreatorService.class);
        // The theme current at start travels with the intent, so the worker can later tell through
        // currentTheme whether the user has switched themes and its frames are stale.
        intent.putExtra("selected_theme", MyApplication.getActivity().getCurrentTheme());
        context.startService(intent);
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        myApplication = MyApplication.getActivity();
    }

    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onHandleIntent(Intent intent) {

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and above a channel has to exist before a notification can post on it, so it
        // is created first; the channel-less builder is used only when no manager was obtained.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                NotificationChannel notificationChannel = new NotificationChannel("chanel_id_create_image", "create_image", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription("description_create_image");
                notificationChannel.enableVibration(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        if (notificationManager == null) {
            builder = new NotificationCompat.Builder(this);
        } else {
            builder = new NotificationCompat.Builder(this, "chanel_id_create_image");
        }
        builder.setContentTitle(getString(R.string.creatting_video))
                .setContentText(getString(R.string.making_process))
                .setSmallIcon(R.mipmap.ic_launcher);
        builder.build();


        selectTheme = intent.getStringExtra("selected_theme");
        selectImagelist = myApplication.getSelectedImage();
        stopCreator = false;
        // The shared list is emptied before any frame is added, so paths from an earlier run do
        // not mix with this one.
        MyApplication.themeImageList.clear();

        // This code needs at least three images; with fewer, the run ends as a failure through the
        // fail_stop_service broadcast.
        if (selectImagelist.size() < 3) {
            stopService();
        } else {
            createThemeImage();
        }
    }

    /**
     * Ends a run as failed: marks the creator stopped, tells receivers by broadcast, then stops
     * the service.
     */
    private void stopService() {
        hasError = false;
        stopCreator = true;
        sendBroadcast(new Intent("fail_stop_service"));
        stopSelf();
    }

    private void createThemeImage() {
        selectImageSize = selectImagelist.size();
        Paint paint = new Paint();
        Bitmap currentBitmap = null;
        Bitmap nextBitmap = null;
        File outPutImgGet;
        // Iterates over the pairs (i, i+1), so n images give n-1 transitions; with 5 images, i
        // runs from 0 to 3.
        for (int i = 0; i < selectImagelist.size() - 1; i++) {
            if (!currentTheme() || MyApplication.stopCreatingFrames || hasError) {
                break;
            }
            // The output location for this pair's frames comes from FileClearance, keyed by the
            // theme's string and the pair index.
            outPutImgGet = FileClearance.createShapeFile(myApplication.videoTheme.toString(), i);
            // Only the first pair decodes its left image. Later pairs reuse the right image the
            // previous pair decoded, so each file is decoded once unless that bitmap is null or
            // recycled.
            if (i == 0) {
                Bitmap imageBitmap = null;
                try {
                    imageBitmap = ImageCreator.listOfImageBitmap(selectImagelist.get(i).imagePath);
                } catch (Exception e1) {
                    hasError = true;
                }
                // Each image becomes a width x height frame: a blurred cover-scaled copy with the
                // whole image fitted over it. The intermediate bitmaps are recycled at once to
                // limit memory.
                Bitmap resizImgBitmap = ImageCreator.imageBgBitmap(imageBitmap, MyApplication.width, MyApplication.height);
                currentBitmap = ImageCreator.imageWdBgBitmap(imageBitmap, resizImgBitmap, MyApplication.width, MyApplication.height);
                if (resizImgBitmap != null) {
                    resizImgBitmap.recycle();
                }
                if (imageBitmap != null) {
                    imageBitmap.recycle();
                }
                System.gc();
            } else {
                if (nextBitmap == null || nextBitmap.isRecycled()) {
                    Bitmap imageBitmap = null;
                    try {
                        imageBitmap = ImageCreator.listOfImageBitmap(selectImagelist.get(i).imagePath);
                    } catch (Exception e1) {
                        hasError = true;
                    }
                    Bitmap resizImgBitmap = ImageCreator.imageBgBitmap(imageBitmap, MyApplication.width, MyApplication.height);
                    nextBitmap = ImageCreator.imageWdBgBitmap(imageBitmap, resizImgBitmap, MyApplication.width, MyApplication.height);
                    if (resizImgBitmap != null) {
                        resizImgBitmap.recycle();
                    }
                    if (imageBitmap != null) {
                        imageBitmap.recycle();
                    }
                }
                // the previous pair's second image becomes this pair's first image
                currentBitmap = nextBitmap;
            }
            if (!MyApplication.stopCreatingFrames) {
                Bitmap imageBitmap = null;
                try {
                    // Both branches clamp index i+1 to the last image; because i is at most
                    // size-2, this always resolves to i+1.
                    if (selectImagelist.size() - 1 < i + 1) {
                        imageBitmap = ImageCreator.listOfImageBitmap(selectImagelist.get(selectImagelist.size() - 1).imagePath);
                    } else {
                        imageBitmap = ImageCreator.listOfImageBitmap(selectImagelist.get((i + 1 >= selectImagelist.size()) ? selectImagelist.size() - 1 : i + 1).imagePath);
                    }
                } catch (Exception e1) {
                    hasError = true;
                }

                if (!hasError) {
                    Bitmap resizImgBitmap = ImageCreator.imageBgBitmap(imageBitmap, MyApplication.width, MyApplication.height);
                    nextBitmap = ImageCreator.imageWdBgBitmap(imageBitmap, resizImgBitmap, MyApplication.width, MyApplication.height);

                    if (resizImgBitmap != null) {
                        resizImgBitmap.recycle();
                    }
                    if (imageBitmap != null) {
                        imageBitmap.recycle();
                    }
                    System.gc();
                    Bitmap bitmap = null;
                    VideoTheme.releasePair();
                    // Shapes are cycled by pair index: with 3 shapes, pair 4 uses shape 4 % 3 = 1.
                    VideoTheme.Shape currentShape = myApplication.videoTheme.getShape().get(i % myApplication.videoTheme.getShape().size());
                    // A whole-frame shape is prepared once per pair with both images and then
                    // asked for each frame; any other shape only supplies a mask per frame.
                    if (currentShape.isWholeFrame()) {
                        try {
                            currentShape.createShape(currentBitmap, nextBitmap);
                        } catch (Exception e) {
                            hasError = true;
                        }
                    }
                    for (int frameNumber = 0; frameNumber < VideoTheme.transitionFrames; frameNumber++) {
                        if (!MyApplication.stopCreatingFrames && currentTheme()) {
                            if (currentShape.isWholeFrame()) {
                                try {
                                    bitmap = currentShape.getShapeBitmap(currentBitmap, nextBitmap, frameNumber);
                                } catch (Exception e) {
                                    hasError = true;
                                    bitmap = null;
                                }
                            } else {
                                // Mask path: the current image is drawn into a transparent layer,
                                // then the mask is drawn with DST_OUT, which erases that image
                                // wherever the mask is opaque. This layer, drawn over the next
                                // image, lets the next image show through the masked area.
                                Bitmap solidBitmap = Bitmap.createBitmap(MyApplication.width, MyApplication.height, Bitmap.Config.ARGB_8888);
                                Paint solid = new Paint();
                                solid.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                                Canvas csolid = new Canvas(solidBitmap);
                                if (currentBitmap != null) {
                                    csolid.drawBitmap(currentBitmap, 0, 0, paint);
                                }
                                csolid.drawBitmap(currentShape.getBitmap(MyApplication.width, MyApplication.height, frameNumber), 0, 0, solid);

                                bitmap = Bitmap.createBitmap(MyApplication.width, MyApplication.height, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bitmap);
                                if (nextBitmap != null) {
                                    canvas.drawBitmap(nextBitmap, 0, 0, paint);
                                }
                                canvas.drawBitmap(solidBitmap, 0, 0, new Paint());
                            }

                            if (currentTheme()) {
                                // Frames are named img00.jpg, img01.jpg and so on by frame number;
                                // any existing file is deleted first, and the JPEG is written at
                                // quality 100.
                                File currentOutFrame = new File(outPutImgGet, String.format("img%02d.jpg", frameNumber));
                                try {
                                    if (currentOutFrame.exists()) {
                                        currentOutFrame.delete();
                                    }
                                    FileOutputStream currentOutStream = new FileOutputStream(currentOutFrame);
                                    if (bitmap != null) {
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                                                currentOutStream);
                                    }

                                    currentOutStream.close();
                                } catch (Exception e) {
                                    hasError = true;
                                    e.printStackTrace();
                                }
                                if (currentTheme() && !MyApplication.stopCreatingFrames) {
                                    MyApplication.themeImageList.add(currentOutFrame.getAbsolutePath());
                                    circleProgressExec();
                                    // The first and the last frame of a pair are each added once
                                    // plus up to 14 repeats, so the video holds still around each
                                    // transition; a full pair adds transitionFrames + 28 entries.
                                    if (frameNumber == 0) {
                                        for (int j = 0; j < 14 && currentTheme() && !MyApplication.stopCreatingFrames; j++) {
                                            MyApplication.themeImageList.add(currentOutFrame.getAbsolutePath());
                                            circleProgressExec();
                                        }
                                    }
                                    if (frameNumber == VideoTheme.transitionFrames - 1.0f) {
                                        for (int j = 0; j < 14 && currentTheme() && !MyApplication.stopCreatingFrames; j++) {
                                            MyApplication.themeImageList.add(currentOutFrame.getAbsolutePath());
                                            circleProgressExec();
                                        }
                                    }
                                    // Later draws pass a null Paint, which Canvas accepts and
                                    // draws with default settings.
                                    paint = null;
                                }
                            } else {
                                break;
                            }

                        } else {
                            break;
                        }
                    }
                }
            }
            paint = null;
        }

        // Glide allows clearing its disk cache only off the main thread; this runs on the
        // IntentService worker.
        Glide.get(this).clearDiskCache();
        if (hasError) {
            // an image or frame that failed leaves the list short: no video is made of it
            MyApplication.themeImageList.clear();
            stopService();
            return;
        }
        // The success path sends no broadcast; it only sets stopCreator before the service stops
        // itself.
        stopCreator = true;
        stopSelf();
    }

    /**
     * Compares the theme captured at start with the app's current theme; after a switch mid-run
     * every check returns false and the loops stop.
     */
    private boolean currentTheme() {
        return selectTheme.equals(myApplication.getCurrentTheme());
    }

    private void circleProgressExec() {
        // The percentage assumes 40 list entries per pair. With 5 images the denominator is 4 * 40
        // = 160, so 80 entries report 50; the value is computed on the worker and captured as
        // final before posting.
        final float progress = MyApplication.themeImageList.size() * 100.0f / ((selectImageSize - 1) * 40);

        // Posted to the main looper so the progress listener runs on the UI thread; a null
        // listener is skipped.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                ProgressInterface progressInterface = myApplication.getProgressInterface();
                if (progressInterface != null) {
                    progressInterface.startProgress(progress);
                }
            }
        });
    }

    private void updateProgress(int progress) {

        // Maps 0 to 100 onto a quarter of the bar: progress 80 shows as 20.
        builder.setProgress(100, (int) (progress * 25.0f / 100.0f), false);
        notificationManager.notify(MyApplication.NOTIFICATION_ID, builder.build());
    }

    public void onDestroy() {
        super.onDestroy();
    }
}
