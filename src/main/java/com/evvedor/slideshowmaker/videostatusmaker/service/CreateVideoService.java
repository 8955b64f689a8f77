/*
 * Runs on an IntentService worker thread and uses mobile-ffmpeg to turn the app's selected images
 * and optional music into a video under the VideoMaker folder on external storage. onHandleIntent
 * clears the shared "STOP" preference, registers the cancel receiver, sets up the notification and
 * log callback, then calls videoExecute. videoExecute first builds a looped audio track with
 * audioCommand, then waits for the image creator, writes a concat list of frames and runs the
 * encode. Each FFmpeg run ends in execFFmpegBinary, which uses isAudioRunning to tell the audio
 * step from the video step and adds each result to MediaStore. Cancelling works through the "STOP"
 * value 1, which the wait loops, each log line and each finished run check.
 */
package com.evvedor.slideshowmaker.videostatusmaker.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.evvedor.slideshowmaker.videostatusmaker.MyApplication;
import com.evvedor.slideshowmaker.videostatusmaker.R;
import com.evvedor.slideshowmaker.videostatusmaker.database.Pref;
import com.evvedor.slideshowmaker.videostatusmaker.interfaces.ProgressInterface;
import com.evvedor.slideshowmaker.videostatusmaker.utils.Constant;
import com.evvedor.slideshowmaker.videostatusmaker.utils.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateVideoService extends IntentService {
    /**
     * Preference key for the cancel flag: 1 asks the running job to stop, and 0 is written at the
     * start of each job.
     */
    public static final String stop = "STOP";
    public File audioFile;

    public String filePath;
    MyApplication myApplication;
    public String title = "";
    private final String channelId;
    /**
     * Last percentage parsed from an FFmpeg log line, returned again for lines that carry no time
     * stamp.
     */
    int lastProgress;

    /**
     * Slideshow length in seconds, set in videoExecute; it is the divisor for both progress
     * percentages and, times 1000, the MediaStore duration.
     */
    public float duration;
    /**
     * isAudioRunning marks that the current FFmpeg run builds audio.mp3; isAudioFinished releases
     * the first wait loop in videoExecute.
     */
    boolean isAudioFinished = false;
    boolean isAudioRunning = false;
    /**
     * Set once the video run returns 0, after which appendLog only clears the notification.
     */
    private boolean isSuccess;
    /**
     * Keeps appendLog from calling stopFfmpeg more than once per cancel.
     */
    private boolean isStop;
    private String folderPath;
    public NotificationCompat.Builder builder = null;
    public NotificationManager notificationManager = null;

    /**
     * Turns the "cancel_video" broadcast into the STOP flag instead of cancelling directly, so the
     * worker thread picks it up in its loops and log handling.
     */
    class StopVideoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cancel_video".equals(intent.getAction())) {
                Pref.getPrefContext().putPrefValue(stop, 1);
            }
        }
    }

    private BroadcastReceiver receiver = new StopVideoReceiver();

    public CreateVideoService(String s) {
        super(s);
        title = null;

        channelId = "chanel_id_create";
        isSuccess = false;
        isStop = false;
        lastProgress = 0;
    }

    public CreateVideoService() {
        this(CreateVideoService.class.getName());
    }

    /**
     * Static so that code without a service instance can remove the progress notification by its
     * shared id.
     */
    public static void cancelNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(MyApplication.NOTIFICATION_ID);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Reset first so that a cancel left over from an earlier job does not abort this one.
        Pref.getPrefContext().putPrefValue(stop, 0);
        // Unregistered again in onDestroy.
        registerReceiver(receiver, new IntentFilter("cancel_video"));

        myApplication = MyApplication.getActivity();
        title = intent.getStringExtra(Intent.EXTRA_TEXT);

        // Output goes to VideoMaker/<title>; the .temp subfolder holds the concat lists and
        // audio.mp3 sits beside the output.
        folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoMaker";
        filePath = folderPath + "/" + title;

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android O on; older versions ignore the builder's channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "create_notification", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription("create_description");
                notificationChannel.enableVibration(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        builder = new NotificationCompat.Builder(getApplicationContext(), channelId);
        builder.setContentTitle(getString(R.string.creatting_video)).setContentText(getString(R.string.making_process)).setSmallIcon(R.drawable.logo);
        builder.build();
        // Registered before any FFmpeg run, so the log lines of both the audio and video runs
        // reach appendLog.
        enableLogCallback();
        videoExecute();
    }

    /**
     * Runs one FFmpeg command synchronously and acts on its return code. Non-zero stops the job. A
     * 0 after a cancel tears the job down, a 0 from the audio step registers audio.mp3, and a 0
     * from the video step publishes the video and ends the service.
     */
    private void execFFmpegBinary(String[] command) {
        int rc = FFmpeg.execute(command);
        if (rc != 0) {
            // a failed or cancelled step ends the job: videoExecute stops waiting and makes no video
            Pref.getPrefContext().putPrefValue(stop, 1);
            // Code 255 counts as a cancel: it only sets the stop flag, with no output deletion,
            // toast or failure broadcast.
            if (rc != 255) {
                File file = new File(this.filePath);
                if (file.exists()) {
                    file.delete();
                }
                Toast.makeText(getApplicationContext(), R.string.create_video_faild, Toast.LENGTH_SHORT).show();
                sendBroadcast(new Intent("action_faild_create_video"));
                stopSelf();
            }
        } else if (Pref.getPrefContext().getPrefValue(stop, Integer.class).equals(1)) {
            myApplication.setMusicData(null);
            stopFfmpeg();
        } else if (isAudioRunning) {
            isAudioRunning = false;
            isAudioFinished = true;

            ContentValues content = new ContentValues();
            content.put(MediaStore.MediaColumns.DATA, audioFile.getAbsolutePath());
            content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            content.put(MediaStore.Audio.Media.DURATION, Constant.getMusicDuration(audioFile.getAbsolutePath()));
            getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(audioFile.getAbsolutePath()), content);
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + audioFile.getAbsolutePath())));
        } else {
            isSuccess = true;

            try {
                long videoSize = new File(filePath).length();
                // Save the video to the gallery
                ContentValues content = new ContentValues();

                content.put(MediaStore.Video.Media.DATA, filePath);
                content.put(MediaStore.Video.Media.TITLE, title);
                content.put(MediaStore.Video.Media.SIZE, videoSize);
                content.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
                // Seconds to milliseconds, e.g. 30 s becomes 30000.
                content.put(MediaStore.MediaColumns.DURATION, this.duration * 1000f);
                // MediaStore date columns hold seconds, hence the division by 1000.
                content.put(MediaStore.MediaColumns.DATE_MODIFIED, String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000));
                content.put(MediaStore.MediaColumns.DATE_ADDED, String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000));

                // Insert into the database
                getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
            } catch (Exception e) {
                e.printStackTrace();
            }

            cancelNotification(getApplicationContext());
            // Receivers get the finished video's path under "File_path".
            sendBroadcast(new Intent("Finish_create").putExtra("File_path", filePath));
            stopSelf();
        }
    }

    /**
     * Turns an encoded time in seconds into a percentage of duration (65.5 s of 131 s gives 50.0).
     * It posts the value to the app's ProgressInterface on the main thread because this code runs
     * on the worker thread.
     */
    private void circleProgressExec(float seconds) {
        double progress = (seconds * 100.0d) / duration;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                ProgressInterface progressInterface = CreateVideoService.this.myApplication.getProgressInterface();
                if (progressInterface != null) {
                    progressInterface.runProgress((float) progress);
                }
            }
        });
    }

    private void videoExecute() {
        // One interval per pair of images: 11 images at 3 each give (11 - 1) * 3 = 30.
        duration = (myApplication.getSelectedImage().size() - 1.0f) * myApplication.getVideoTime();
        // The audio step runs to completion before the video step, because the music commands read
        // audio.mp3.
        audioCommand();
        // Waits until the audio step is done or a cancel arrives.
        while (Pref.getPrefContext().getPrefValue(stop, Integer.class) != 1 && !isAudioFinished) {
        }
        // Then waits for ImageCreatorService.stopCreator, so the frame list is complete before it
        // is written out, unless a cancel arrives first.
        while (Pref.getPrefContext().getPrefValue(stop, Integer.class) != 1 && !ImageCreatorService.stopCreator) {
        }
        // video.txt is only ever appended to, so the old list must go first; otherwise frames from
        // an earlier job would be concatenated too.
        File file = new File(folderPath + "/.temp/video.txt");
        // Delete existing clip data
        file.delete();
        // Scroll through the list and add the images to the clip
        for (int i = 0; i < MyApplication.themeImageList.size(); i++) {

            // Enter the path to the image
            videoTxtFile(String.format("file '%s'", MyApplication.themeImageList.get(i)));
        }
        File videoTxtFilePath = new File(folderPath + "/.temp/video.txt");

        // The output is written at 50 fps, while the input rate of frameRate divided by
        // getVideoTime() sets how fast the listed frames are read.
        int frameRate = 50;
        String[] cmds;
        // With music there are extra inputs, and -t duration trims the looped audio to the
        // slideshow length. Without music only the frame list is encoded and no -t is set.
        if (myApplication.getMusicData() != null) {

            // When the effect file exists, it is laid over the frames at the top-left corner by
            // the overlay filter.
            if (Utils.effectPath.exists()) {
                // -f concat with -safe 0 reads the list of absolute image paths as one input
                // stream.
                cmds = new String[]{"-r", String.valueOf(frameRate / myApplication.getVideoTime()), "-f", "concat", "-safe", "0", "-i", videoTxtFilePath.getAbsolutePath(),

                        "-i", Utils.effectPath.getAbsolutePath(), "-i", folderPath + "/audio.mp3", "-filter_complex", "overlay= 0:0", "-strict", "experimental", "-r", String.valueOf(frameRate),
                        "-t", String.valueOf(duration), "-c:v", "libx264", "-preset", "ultrafast",
                        "-pix_fmt", "yuv420p",
                        "-ac", "2",
                        filePath
                };
            } else {
                cmds = new String[]{"-r", String.valueOf(frameRate / myApplication.getVideoTime()), "-f", "concat", "-safe", "0", "-i", videoTxtFilePath.getAbsolutePath(),
                        "-i", folderPath + "/audio.mp3", "-strict", "experimental", "-r", String.valueOf(frameRate),
                        "-t", String.valueOf(duration), "-c:v", "libx264", "-preset", "ultrafast",
                        "-pix_fmt", "yuv420p",
                        "-ac", "2",
                        filePath
                };
            }
        } else {
            cmds = new String[]{"-r", String.valueOf(frameRate / myApplication.getVideoTime()), "-f", "concat", "-safe", "0", "-i", videoTxtFilePath.getAbsolutePath(),

                    "-r", String.valueOf(frameRate),
                    "-c:v", "libx264", "-preset", "ultrafast",
                    "-pix_fmt", "yuv420p",
                    filePath
            };
        }

        System.gc();
        // Last cancel check before the long encode, so a cancel that arrives while the list is
        // being written skips the encode.
        if (Pref.getPrefContext().getPrefValue(stop, Integer.class, 0) == 1) {
            stopFfmpeg();
        } else {
            execFFmpegBinary(cmds);
        }
    }

    /**
     * Builds audio.mp3 by joining the chosen track to itself until it covers the slideshow.
     */
    private void audioCommand() {
        File file = new File(folderPath + "/.temp/audio.txt");
        audioFile = new File(folderPath + "/audio.mp3");
        // Old output and list are removed, because the list is appended to and the command has no
        // -y overwrite option.
        audioFile.delete();
        file.delete();

        if (myApplication.getMusicData() != null) {
            int i = 0;
            // Writes i + 1 entries and stops once i copies cover duration * 1000. For 30000
            // against a track duration of 12000, entries are written at i = 0 to 3, so four copies
            // (48000) are joined and later cut by -t.
            while (true) {
                writeMusicData(String.format("file '%s'", myApplication.getMusicData().getData()));
                if (duration * 1000f <= (myApplication.getMusicData().getDuration() * i)) {
                    break;
                }
                i++;
            }

            // -c copy joins the copies without re-encoding them.
            String[] cmds =
                    {"-f", "concat", "-safe", "0", "-i", file.getAbsolutePath(),
                            "-c", "copy", "-preset", "ultrafast", "-ac", "2", audioFile.getAbsolutePath()};

            // Set before the run so that execFFmpegBinary takes the audio branch and appendLog
            // keeps this run's logs off the notification.
            isAudioRunning = true;
            execFFmpegBinary(cmds);
        } else {
            // With no music there is nothing to build, so the first wait in videoExecute passes at
            // once.
            isAudioFinished = true;
        }
    }

    // Register the log callback function
    public void enableLogCallback() {
        Config.enableLogCallback(new LogCallback() {
            @Override
            public void apply(LogMessage message) {
                appendLog(message);
            }
        });
    }

    // Handling log
    public void appendLog(final LogMessage message) {
        if (message == null || message.getText() == null) {
            return;
        }
        // A pending cancel stops FFmpeg from inside the log stream, and isStop makes this happen
        // only once.
        if (Pref.getPrefContext().getPrefValue(CreateVideoService.stop, Integer.class).equals(1)) {
            if (!isStop) {

                notificationManager.cancel(MyApplication.NOTIFICATION_ID);
                stopFfmpeg();
            }
        } else if (!isAudioRunning) {
            if (isSuccess) {
                notificationManager.cancel(MyApplication.NOTIFICATION_ID);
            } else {
                // Maps the 0–100 encode percentage onto 25–100: 50 gives (int)(50 * 75 / 100) + 25
                // = 37 + 25 = 62.
                int notiProg = (int) (notificationProgress(message.getText()) * 75.0f / 100.0f) + 25;

                // Values above 100, or not above 0, are dropped, so an overshoot past duration
                // leaves the bar where it was.
                if (notiProg <= 100 && notiProg > 0) {
                    builder.setProgress(100, notiProg, false);
                    notificationManager.notify(MyApplication.NOTIFICATION_ID, builder.build());
                }
            }
        }
    }

    // Cancel the handling of video
    public void stopFfmpeg() {
        // Set first so that later log lines do not call back into this method.
        isStop = true;
        FFmpeg.cancel();
        // Removes the partial output file and its media entry.
        if (filePath != null) {
            File outputFile = new File(filePath);
            if (outputFile.exists()) {
                outputFile.delete();
                Utils.deleteMediaEntry(getApplicationContext(), filePath);
            }
        }
        stopSelf();
    }

    // Creating and writing the file
    public void videoTxtFile(String str) {
        String folderPath = this.folderPath + "/.temp";
        File temFolderFile = new File(folderPath);
        if (!temFolderFile.exists()) {
            temFolderFile.mkdirs();
        }
        File videoTxtFilePath = new File(folderPath + "/video.txt");
        if (!videoTxtFilePath.exists()) {
            try {
                videoTxtFilePath.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(videoTxtFilePath, true));
            bw.append(str);
            bw.newLine();
            bw.close();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Uses the same append pattern as videoTxtFile, but for .temp/audio.txt, which audioCommand
     * clears beforehand.
     */
    public void writeMusicData(String str) {
        String folderPath = this.folderPath + "/.temp";
        File temFolderFile = new File(folderPath);
        if (!temFolderFile.exists()) {
            temFolderFile.mkdirs();
        }
        FileWriter fileWriter;
        String audioFilePath = folderPath + "/audio.txt";
        File audioTxtFile = new File(audioFilePath);
        if (!audioTxtFile.exists()) {
            try {
                audioTxtFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            fileWriter = new FileWriter(audioFilePath, true);
            BufferedWriter bufferWriter = new BufferedWriter(fileWriter);
            bufferWriter.append(str);
            bufferWriter.newLine();
            bufferWriter.close();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    // Handling notification progress
    public int notificationProgress(String str) {
        // Matches stamps such as time=00:01:05.50; the leading \b stops a word that merely ends in
        // "time" from matching.
        Matcher matcher = Pattern.compile("\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d").matcher(str);
        float floatValue = 0.0f;
        // Lines with no time stamp repeat the last value, so the bar does not jump back.
        if (TextUtils.isEmpty(str) || !str.contains("time=")) {
            return lastProgress;
        }
        // If a line holds several stamps, the last one wins. For example, 00:01:05.50 gives 0 *
        // 3600 + 1 * 60 + 5.5 = 65.5 s, which is 50 for a 131 s duration. Each stamp also updates
        // the on-screen progress.
        while (matcher.find()) {
            String time = matcher.group();
            String[] split = time.substring(time.lastIndexOf('=') + 1).split(":");
            float hoursAndMinutes = Float.valueOf(split[0]) * 3600.0f + Float.valueOf(split[1]) * 60.0f;
            circleProgressExec(hoursAndMinutes + Float.valueOf(split[2]));
            floatValue = ((100.0f * (hoursAndMinutes + Float.valueOf(split[2]))) / this.duration);
        }
        // Stored so that the next line without a stamp can repeat it.
        lastProgress = (int) floatValue;
        return (int) floatValue;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onHandleIntent.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
