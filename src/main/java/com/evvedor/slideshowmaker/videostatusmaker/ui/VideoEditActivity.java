/*
 * Loops the frame files in MyApplication.themeImageList on the main thread as a preview. It
 * registers itself as the app's progress listener and listens for the finished and failed
 * broadcasts. Frame and effect choices arrive through setFrameView and setEffectView, which show
 * them over the preview and rewrite the combined overlay PNG. onCreate resets the choices and
 * deletes any old overlay, then starts ImageCreatorService to make the frames. Save stops the
 * preview and starts CreateVideoService with a new file name.
 */
package com.evvedor.slideshowmaker.videostatusmaker.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.evvedor.slideshowmaker.videostatusmaker.MyApplication;
import com.evvedor.slideshowmaker.videostatusmaker.R;
import com.evvedor.slideshowmaker.videostatusmaker.fragment.EditImageFragment;
import com.evvedor.slideshowmaker.videostatusmaker.fragment.EffectFragment;
import com.evvedor.slideshowmaker.videostatusmaker.fragment.FrameFragment;
import com.evvedor.slideshowmaker.videostatusmaker.interfaces.ProgressInterface;
import com.evvedor.slideshowmaker.videostatusmaker.service.CreateVideoService;
import com.evvedor.slideshowmaker.videostatusmaker.service.ImageCreatorService;
import com.evvedor.slideshowmaker.videostatusmaker.utils.Utils;
import com.evvedor.slideshowmaker.videostatusmaker.utils.VideoConstant;
import com.evvedor.slideshowmaker.videostatusmaker.view.PreviewImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Plays the theme frames as a preview and hosts the Edit Image, Frame and Effect tabs. Save makes
 * the video with CreateVideoService; Music opens SongEditActivity.
 */
public class VideoEditActivity extends AppCompatActivity implements ProgressInterface, View.OnClickListener {

    // the chosen rows of FrameFragment and EffectFragment
    public static int selectFramePos = 0;
    public static int selectEffectPos = 0;
    // the chosen drawables, -1 for none
    private int frameId = -1;
    /**
     * While both are -1, writeEffect deletes the overlay file instead of writing one.
     */
    private int effectId = -1;

    private MyApplication myApplication;
    private PreviewImageView previewImage;
    private ImageView ivFrame, ivEffect;
    private TextView tvDuration, tvProgress, tvVideoPath;
    private View btnCancel;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This counts up without limit; the modulo in previewRunnable maps it onto the list.
     */
    private int previewIndex = 0;

    private final Runnable previewRunnable = new Runnable() {
        @Override
        public void run() {
            // The size is read on every tick, so the loop follows a list that grows or shrinks. An
            // empty list just waits for the next tick.
            int size = MyApplication.themeImageList.size();
            if (size > 0) {
                // With 44 frames, previewIndex 45 shows entry 1. A file that fails to decode
                // leaves the previous frame on screen.
                Bitmap frame = BitmapFactory.decodeFile(MyApplication.themeImageList.get(previewIndex++ % size));
                if (frame != null) {
                    previewImage.setImageBitmap(frame);
                }
            }
            // the video shows 50 frames in each getVideoTime() seconds
            handler.postDelayed(this, (long) (myApplication.getVideoTime() * 1000 / 50));
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Either result ends the run, so the cancel button is hidden in both cases.
            btnCancel.setVisibility(View.GONE);
            // Any action other than Finish_create is handled as a failure; the filter admits only
            // the two actions registered below.
            if ("Finish_create".equals(intent.getAction())) {
                // File_path is taken from the broadcast and inserted into the saved_to string.
                tvVideoPath.setText(getString(R.string.saved_to, intent.getStringExtra("File_path")));
            } else {
                tvProgress.setText("");
                Toast.makeText(VideoEditActivity.this, R.string.create_video_faild, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        myApplication = MyApplication.getActivity();
        // This is set early so that progress reported while the frames are made reaches this
        // screen.
        myApplication.setProgressInterface(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        previewImage = findViewById(R.id.preview_image);
        ivFrame = findViewById(R.id.iv_frame);
        ivEffect = findViewById(R.id.iv_effect);
        tvDuration = findViewById(R.id.tv_duration);
        tvProgress = findViewById(R.id.tv_progress);
        tvVideoPath = findViewById(R.id.tv_video_path);
        btnCancel = findViewById(R.id.btn_cancel);
        for (int id : new int[]{R.id.btn_save, R.id.btn_cancel, R.id.tab_edit, R.id.tab_frame, R.id.tab_effect, R.id.tab_music}) {
            findViewById(id).setOnClickListener(this);
        }
        // The receiver is registered here and removed only in onDestroy, so results still arrive
        // while the screen is paused.
        IntentFilter filter = new IntentFilter("Finish_create");
        filter.addAction("action_faild_create_video");
        registerReceiver(receiver, filter);

        // These static positions outlive the activity, so they are reset here to the first rows.
        // frameId and effectId are instance fields and start at -1.
        selectFramePos = 0;
        selectEffectPos = 0;
        // With both ids at -1, this deletes any overlay left from an earlier video.
        writeEffect();
        // Makes the frames the preview loops; the loop itself is started in onResume.
        ImageCreatorService.start(this);
        showTab(new EditImageFragment());
        changeVideoDuration();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                saveVideo();
                break;
            case R.id.btn_cancel:
                // Sent as a plain broadcast; this screen clears its own progress text without
                // waiting for a reply.
                sendBroadcast(new Intent("cancel_video"));
                btnCancel.setVisibility(View.GONE);
                tvProgress.setText("");
                break;
            case R.id.tab_edit:
                showTab(new EditImageFragment());
                break;
            case R.id.tab_frame:
                showTab(new FrameFragment());
                break;
            case R.id.tab_effect:
                showTab(new EffectFragment());
                break;
            case R.id.tab_music:
                // The preview is stopped here, and onResume starts it again on return.
                pauseVideoPlayer();
                startActivity(new Intent(this, SongEditActivity.class));
                break;
        }
    }

    private void showTab(Fragment fragment) {
        // replace drops the previous tab. Each click builds a new fragment, so a tab's state is
        // not kept between clicks.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    private void saveVideo() {
        pauseVideoPlayer();
        Intent intent = new Intent(this, CreateVideoService.class);
        // The name carries the current time in milliseconds, e.g. Video_<millis>.mp4, so repeated
        // saves get different names.
        intent.putExtra(Intent.EXTRA_TEXT, "Video_" + System.currentTimeMillis() + ".mp4");
        startService(intent);
        btnCancel.setVisibility(View.VISIBLE);
        // Clears the previous saved path until a new finish broadcast sets it.
        tvVideoPath.setText("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first keeps a single loop running even if onResume comes twice without onPause
        // in between.
        handler.removeCallbacks(previewRunnable);
        handler.post(previewRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseVideoPlayer();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
        // A newer screen may have set itself as listener since; only this screen's own reference
        // is cleared.
        if (myApplication.getProgressInterface() == this) {
            myApplication.setProgressInterface(null);
        }
        super.onDestroy();
    }

    public void pauseVideoPlayer() {
        handler.removeCallbacks(previewRunnable);
    }

    // Shows the length of the video that the chosen images make.
    public void changeVideoDuration() {
        // Counts the copied files on disk, so images added in add mode are included.
        String[] images = new File(getFilesDir(), "SelectedImages").list();
        int count = images == null ? 0 : images.length;
        // With n images there are n-1 pairs of getVideoTime seconds each: 5 images give 4 × 2 s =
        // 8000 ms, and 0 or 1 image gives 0.
        tvDuration.setText(VideoConstant.getFileDuration((long) (Math.max(0, count - 1) * myApplication.getVideoTime() * 1000)));
    }

    public int getSelectedFrameId() {
        return frameId;
    }

    public int getSelectedEffectId() {
        return effectId;
    }

    public void setFrameView(int frameId) {
        this.frameId = frameId;
        showOver(ivFrame, frameId);
        writeEffect();
    }

    public void setEffectView(int effectId) {
        this.effectId = effectId;
        showOver(ivEffect, effectId);
        writeEffect();
    }

    private void showOver(ImageView view, int drawableId) {
        view.setVisibility(drawableId == -1 ? View.GONE : View.VISIBLE);
        if (drawableId != -1) {
            view.setImageResource(drawableId);
        }
    }

    // Writes the chosen effect with the chosen frame over it, at the video's size, to
    // Utils.effectPath, which CreateVideoService lays over the video; none for both deletes it.
    private void writeEffect() {
        if (frameId == -1 && effectId == -1) {
            Utils.effectPath.delete();
            return;
        }
        // Drawn at MyApplication.width × height, 640 × 360 unless changed, to match the frames.
        Bitmap bitmap = Bitmap.createBitmap(MyApplication.width, MyApplication.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect rect = new Rect(0, 0, MyApplication.width, MyApplication.height);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // The effect is drawn first and the frame over it. Each drawable is stretched to the full
        // rect, whatever its own shape.
        for (int id : new int[]{effectId, frameId}) {
            if (id != -1) {
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), id), null, rect, paint);
            }
        }
        // Creates the folder if needed. The ARGB bitmap starts transparent, and PNG keeps that
        // transparency wherever neither drawable covers.
        Utils.effectPath.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(Utils.effectPath)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startProgress(float progress) {
        // The value is truncated and capped at 100, so 99.7 shows 99% and 104 shows 100%.
        tvProgress.setText(Math.min(100, (int) progress) + "%");
    }

    @Override
    public void runProgress(float progress) {
        // Same cap as startProgress, with the creating-video label in front.
        tvProgress.setText(getString(R.string.creatting_video) + " " + Math.min(100, (int) progress) + "%");
    }
}
