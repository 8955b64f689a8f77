/*
 * Lists the device's mp3 music from MediaStore, plays a chosen song, lets the user pick a time
 * range on a RangeSeekBar, cuts that range with FFmpeg and hands the result back to
 * MyApplication's activity. setSongView builds the screen and starts LoadMusicTask, which fills
 * musicDataList and displayedMusicList off the main thread and then sets up the list and the seek
 * bar. Row taps and the previous, play and next buttons all go through setupMusicPlayer, which
 * uses playState to decide whether to pause, resume or load a new song. A file picked through the
 * system chooser goes into selectedMusicList and takes priority over the list. The add-music
 * button runs cutAndSaveAudio, then cutAudio, which runs FFmpeg on a worker thread, then onCutDone
 * back on the main thread.
 */
package com.evvedor.slideshowmaker.videostatusmaker.ui;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.google.android.gms.ads.InterstitialAd;
import com.evvedor.slideshowmaker.videostatusmaker.MyApplication;
import com.evvedor.slideshowmaker.videostatusmaker.R;
import com.evvedor.slideshowmaker.videostatusmaker.interfaces.SongItemOnClickListener;
import com.evvedor.slideshowmaker.videostatusmaker.model.MusicData;
import com.evvedor.slideshowmaker.videostatusmaker.utils.AdManager;
import com.evvedor.slideshowmaker.videostatusmaker.utils.Constant;
import com.evvedor.slideshowmaker.videostatusmaker.utils.SongConstant;
import com.evvedor.slideshowmaker.videostatusmaker.utils.VideoConstant;
import com.evvedor.slideshowmaker.videostatusmaker.view.RangeSeekBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements SongItemOnClickListener so that adapter row taps come back to onClick(int), and
 * View.OnClickListener for the four controls wired in setSongView; both overloads end in
 * setupMusicPlayer.
 */
public class SongEditActivity extends AppCompatActivity implements SongItemOnClickListener, View.OnClickListener {
    /**
     * Request code that onActivityResult matches to recognise the answer from the audio chooser.
     */
    private static final int AUDIO_REQUEST = 213;
    public ImageView ivPlay;
    public SearchView searchView;
    public TextView tvNoAudio;
    /**
     * Created lazily in setMusicSelected; it drives the once-a-second range-end check, and
     * onDestroy removes every callback on it.
     */
    public Handler handler;
    public View lnView;
    /**
     * Song currently loaded; LoadMusicTask sets it to the first listed song, setupMusicPlayer
     * replaces it on each load, and onCutDone points it at the cut file.
     */
    public MusicData musicData;
    public ProgressDialog progressDialog;
    public RangeSeekBar rangeSeekbar;
    /**
     * Length in whole seconds of the range passed to FFmpeg as -t.
     */
    int selectedDuration;
    /**
     * Set only in setMusicSelected when the range is at least a second, so cutAndSaveAudio refuses
     * to cut until such a song has been loaded.
     */
    private String sourcePath;
    /**
     * Index into displayedMusicList of the current song; the previous and next buttons step it and
     * setupMusicPlayer clamps it to the last index.
     */
    private int pos = 0;
    private MusicListAdapter adapter;
    private RecyclerView rvMusicList;
    private TextView tvNameSong;
    /**
     * Output path of the cut; cutAudio sets it before running FFmpeg and onCutDone reads it.
     */
    public String tempAudioPath = null;
    /**
     * Full MediaStore result; search filters it into displayedMusicList and never changes it.
     */
    public ArrayList<MusicData> musicDataList = new ArrayList<>();
    /**
     * Set on every query change; the next load in stopped state then takes item 0 instead of pos,
     * and onClick(int) clears it so a tapped row plays its own position.
     */
    private boolean searchActive = false;
    // Playback states kept in playState
    public int stateStopped = 0;
    private int statePlaying = 1;
    public int statePaused = 2;
    /**
     * Starts as stopped, so the first play tap loads a song instead of toggling a player.
     */
    public int playState = 0;
    /**
     * Set by the range-end check when playback reaches the selected end; startMusicPlayer then
     * seeks back to the range start and clears it.
     */
    public boolean seekToStart = false;
    /**
     * Set whenever the user moves a range thumb, so the next resume jumps to the new start.
     */
    public boolean seekChanged = false;
    /**
     * "record" means no song is loaded; onCreateOptionsMenu and LoadMusicTask.onPostExecute branch
     * on it.
     */
    public String currentSongPath = "record";
    /**
     * What the adapter shows and what pos indexes; LoadMusicTask fills it in place with clear and
     * addAll, while musicChangeData swaps in a new list.
     */
    public ArrayList<MusicData> displayedMusicList = new ArrayList<>();
    /**
     * Holds at most the one file picked through the chooser; while it has an entry
     * setupMusicPlayer plays it instead of the list, and onClick(int) empties it.
     */
    private ArrayList<MusicData> selectedMusicList = new ArrayList<>();
    /**
     * Null whenever nothing is loaded; each method that uses it checks for null first.
     */
    public MediaPlayer mediaPlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The interstitial shows only while MainActivity.counter is at most 2, and loadGoogleAds
        // raises the counter only when an ad is actually shown.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_edit);
        setSongView();
        if (MainActivity.counter <= 2) {
            loadGoogleAds();
        }
    }

    /**
     * Takes the search action view from the toolbar menu, so it must run after inflateMenu in
     * setSongView.
     */
    private void setSearchView(Toolbar appBar) {
        searchView = (SearchView) appBar.getMenu().findItem(R.id.item_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only drops focus, because filtering has already happened on each text
                // change.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                musicChangeData(newText);
                return true;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus shows the player bar only if a player exists; gaining focus hides
                // it while a player exists, leaving the list more room.
                if (!hasFocus) {
                    lnView.setVisibility(mediaPlayer != null ? View.VISIBLE : View.GONE);
                } else {
                    if (mediaPlayer != null) {
                        lnView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Replaces displayedMusicList with whatever VideoConstant.getMusicData returns for
     * musicDataList and the query, so pos may now point into a different or shorter list;
     * searchActive makes the next load start at item 0.
     */
    public void musicChangeData(String newText) {
        searchActive = true;
        displayedMusicList = VideoConstant.getMusicData(musicDataList, newText);
        // The adapter is null until LoadMusicTask finishes, so typing before then only changes the
        // list.
        if (adapter != null)
            adapter.resetMusicData(displayedMusicList);

        if (lnView != null)
            lnView.setVisibility(View.GONE);
    }

    /**
     * Wires the toolbar, its menu, the views and the listeners, and starts LoadMusicTask last so
     * every view its onPostExecute touches already exists.
     */
    private void setSongView() {
        Toolbar appBar = findViewById(R.id.toolbar);
        appBar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        appBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Must come before the findItem lookups below and in setSearchView, which read this menu.
        appBar.inflateMenu(R.menu.menu_search_song);
        appBar.getMenu().findItem(R.id.item_pick_file).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Opens the system chooser for any audio type; the answer arrives in
                // onActivityResult with AUDIO_REQUEST.
                Intent intent = new Intent();
                intent.setType("audio/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.pick_audio)), AUDIO_REQUEST);
                return false;
            }
        });
        setSearchView(appBar);
        tvNoAudio = findViewById(R.id.tv_no_audio);
        ImageView ivNext = findViewById(R.id.iv_next);
        ivPlay = findViewById(R.id.iv_play);
        ImageView ivPrevious = findViewById(R.id.iv_previous);
        rvMusicList = findViewById(R.id.rvMusicList);
        tvNameSong = findViewById(R.id.tv_name_song);
        TextView tvAddMusic = findViewById(R.id.tv_add_music);
        rangeSeekbar = findViewById(R.id.rangeSeekbar);

        ivNext.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        tvAddMusic.setOnClickListener(this);
        ivPrevious.setOnClickListener(this);
        lnView = findViewById(R.id.lnView);
        new LoadMusicTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a Uri is handled; a Uri that pickedFilePath cannot
        // turn into a path is dropped without a message.
        if (requestCode == AUDIO_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = pickedFilePath(data.getData());
            if (path != null) {
                // the picked file is the one that setupMusicPlayer plays first
                selectedMusicList.clear();
                selectedMusicList.add(new MusicData(path, new SongConstant(this, path).title, path, Constant.getMusicDuration(path)));
                // Stopped state makes setupMusicPlayer load the picked file instead of toggling
                // the current player.
                playState = stateStopped;
                lnView.setVisibility(View.VISIBLE);
                // pos is passed but unused here, because a non-empty selectedMusicList makes
                // setupMusicPlayer use index 0.
                setupMusicPlayer(pos);
            }
        }
    }

    /**
     * A file: Uri gives its path directly; any other Uri is queried for the MediaStore DATA column
     * of its first row, giving null when there is no cursor or no row.
     */
    private String pickedFilePath(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    public void setRecycler() {
        // The adapter keeps the displayedMusicList reference current at this moment; later
        // searches reach it through resetMusicData.
        adapter = new MusicListAdapter(displayedMusicList, this);
        rvMusicList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        rvMusicList.setItemAnimator(new DefaultItemAnimator());
        rvMusicList.setAdapter(adapter);
    }

    /**
     * Runs on the background thread of LoadMusicTask; asks MediaStore for rows with IS_MUSIC=1
     * sorted by title and keeps only those with a path containing ".mp3", a positive duration and
     * no place in the temp cut folder.
     */
    public ArrayList<MusicData> getMusicList() {
        ArrayList<MusicData> mData = new ArrayList<>();
        Cursor data = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATE_MODIFIED}, MediaStore.Audio.Media.IS_MUSIC + "=1", null, MediaStore.Audio.Media.TITLE + " ASC");
        // On a fresh cursor moveToNext lands on the first row, so false means an empty result, and
        // the cursor is still closed in the else branch.
        if (data != null && data.moveToNext()) {
            do {
                String id = data.getString(data.getColumnIndex(MediaStore.Audio.Media._ID));
                String name = data.getString(data.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String dataPath = data.getString(data.getColumnIndex(MediaStore.Audio.Media.DATA));
                String duration = data.getString(data.getColumnIndex(MediaStore.Audio.Media.DURATION));

                // Skip the app's own temporary cut files
                String musicDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/VideoMaker/.temp_audio";
                try {
                    // Long.parseLong throws on a null or non-numeric duration, and the catch skips
                    // just that row.
                    MusicData music = new MusicData(id, name, dataPath, Long.parseLong(duration));
                    // For example "/Music/song.mp3" with duration "215000" is kept, while a ".m4a"
                    // file or a row with duration "0" is dropped.
                    if (dataPath != null && Long.parseLong(duration) > 0 && dataPath.contains(".mp3") && !dataPath.contains(musicDirectory))
                        mData.add(music);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (data.moveToNext());
            data.close();
        } else if (data != null) {
            data.close();
        }
        return mData;
    }

       @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With no song loaded the options menu is emptied, otherwise menu_back is shown;
        // LoadMusicTask calls supportInvalidateOptionsMenu after loading so this reruns with the
        // new path.
        if (!TextUtils.isEmpty(currentSongPath) && currentSongPath.equals("record")) {
            menu.clear();
        } else {
            getMenuInflater().inflate(R.menu.menu_back, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

       @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The home item goes through onBackPressed, so it behaves like the back key.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

       public void renameAudioFile(File fileSrc, File fileDest) {
        // Renames only when both the source's folder and the source file exist; otherwise nothing
        // happens.
        if (fileSrc.getParentFile().exists()) {
            if (fileSrc.exists()) {
                fileSrc.renameTo(fileDest);
            }
        }
    }

       @Override
    public void onDestroy() {
        // Stops and releases the player so audio does not outlive the screen.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (handler != null) {
            // Null removes every pending callback, which ends the range-end loop that reposts
            // itself each second.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @SuppressLint("SetTextI18n")
    public void setSeekbarValue() {
        SongConstant songConstant = new SongConstant(this, currentSongPath);
        rangeSeekbar.setRangeProgress(0, Integer.parseInt(
                String.valueOf(Constant.getMusicDuration(currentSongPath))));
        rangeSeekbar.setSelectedMinValue(0);
        rangeSeekbar.setSelectedMaxValue(Integer.parseInt(
                String.valueOf(Constant.getMusicDuration(currentSongPath))));
        rangeSeekbar.setOnRangeSeekBarChangeListener(new RangeSeekBar.SeekbarInterface() {
            @Override
            public void onSeekbarChange(RangeSeekBar rangeSeekBar, Number minValue, Number maxValue) {
                // Any thumb move marks seekChanged and pauses; both ends are truncated to whole
                // seconds, so 1200 ms and 1900 ms both give 1, a delta of 0 and the toast, while
                // 1500 ms and 2900 ms give a delta of 1.
                seekChanged = true;
                pauseMusicPlayer();
                int min = Integer.parseInt(rangeSeekbar.getSelectedMinValue() + "") / 1000;
                int max = Integer.parseInt(rangeSeekbar.getSelectedMaxValue() + "") / 1000;
                int delta = max - min;
                if (delta == 0) {
                    Toast.makeText(SongEditActivity.this,
                            getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
                }
            }
        });
        tvNameSong.setText(songConstant.title);
    }

    /**
     * Returns <external storage>/VideoMaker/.temp_audio/<name>.mp3 and creates the folder if
     * needed. getMusicList excludes this folder, so cut files never appear in the list. An existing
     * file at this path is passed to Constant.clearListFile before the path is reused.
     */
    private String audioPath(CharSequence name) {
        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/VideoMaker/.temp_audio");
        if (!path.exists()) {
            path.mkdirs();
        }
        File file = new File(path, name + ".mp3");
        if (file.exists()) {
            Constant.clearListFile(file);
        }
        return file.getAbsolutePath();
    }

       /**
        * Runs on the main thread with the return code of the cut, which cutAudio runs on a
        * thread of its own, as FFmpeg.execute blocks until the command ends. On success the temp
        * file is registered in MediaStore and becomes musicData's path and duration. That musicData
        * is handed to MyApplication's activity, audio1.mp3 replaces audio.mp3, and the activity
        * finishes with RESULT_OK. On failure only the dialog
        * closes and a toast asks for another file.
        */
       private void onCutDone(int rc) {
        if (rc == RETURN_CODE_SUCCESS) {
            // Registers the cut file in MediaStore under the title "temp", updating the row if its
            // path is already there.
            musicDataQuery(SongEditActivity.this, tempAudioPath, Constant.getMusicDuration(tempAudioPath), "temp");
            musicData.setData(tempAudioPath);
            musicData.setDuration(Constant.getMusicDuration(tempAudioPath));
            MyApplication.getActivity().setMusicData(musicData);
            // audio.mp3 is deleted first so the rename of audio1.mp3 has a free target; if
            // audio1.mp3 does not exist the rename is skipped.
            String audioFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoMaker/audio.mp3";
            String audio1FilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoMaker/audio1.mp3";
            File mainFile = new File(audioFilePath);
            if (mainFile.exists()) {
                mainFile.delete();
            }
            renameAudioFile(new File(audio1FilePath), new File(audioFilePath));
            try {
                // Guarded because dismissing a dialog can throw once the activity's window is
                // gone.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // The result carries no data; the cut song already reached the caller through
            // MyApplication.getActivity().setMusicData.
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            Toast.makeText(this, getString(R.string.choose_other_file), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns the range thumbs into whole seconds: a range of 12400 ms to 42900 ms gives -ss 12 -t
     * 30, written to temp1.mp3 in the temp folder.
     */
    private void cutAudio() {
        tempAudioPath = audioPath("temp1");
        String[] command;
        int min = Integer.parseInt(rangeSeekbar.getSelectedMinValue() + "") / 1000;
        int max = Integer.parseInt(rangeSeekbar.getSelectedMaxValue() + "") / 1000;
        selectedDuration = max - min;
        if (selectedDuration > 0) {
            // For .aac, .wav and .m4a sources the audio is re-encoded into the .mp3 output. Every
            // other source takes the audio stream only (-map 0:a) and copies it without
            // re-encoding, so those are expected to be mp3 already, as getMusicList lists only .mp3
            // paths.
            if (sourcePath.contains(".aac") || sourcePath.contains(".wav") || sourcePath.contains(".m4a")) {
                command = new String[]{"-i", sourcePath, "-ss", "" + min, "-t",
                        String.valueOf(selectedDuration), tempAudioPath};
            } else {
                command = new String[]{"-i", sourcePath, "-ss", "" + min, "-t", String.valueOf(selectedDuration), "-map", "0:a", "-c", "copy", tempAudioPath};
            }
            // Modal spinner that cannot be cancelled, so the user waits for the cut; onCutDone
            // dismisses it on both outcomes.
            progressDialog = new ProgressDialog(SongEditActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle(R.string.progress_dialog_saving);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // FFmpeg.execute blocks, so it runs on its own thread, and the return code is posted
            // back with runOnUiThread because onCutDone touches views and finishes the activity.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final int rc = FFmpeg.execute(command);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onCutDone(rc);
                        }
                    });
                }
            }).start();
        } else {
            // A range under one whole second runs no command.
            Toast.makeText(this, getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
        }
    }

   /**
    * Does nothing if the file is missing; otherwise writes a MediaStore row keyed by the file
    * path, with songName as the title, fixed artist and album values and a duration measured again
    * from the file.
    */
   public void musicDataQuery(Context context, String songData, int duration, String songName) {
        File songFile = new File(songData);
        if (!songFile.exists()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.AudioColumns.TITLE, songName);
        values.put(MediaStore.Audio.AudioColumns.ARTIST, "Artist");
        values.put(MediaStore.Audio.AudioColumns.ALBUM, "Album");
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
        values.put(MediaStore.MediaColumns.DATA, songData);
        values.put(MediaStore.Audio.AudioColumns.DURATION, Constant.getMusicDuration(songData));
        Uri uri;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor;
        cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.MediaColumns.DATA + " = ?", new String[]{songData}, null);
        // A matching row already exists for this path, so it is updated instead of duplicated.
        if (cursor != null && cursor.getCount() > 0) {
            resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.MediaColumns.DATA + " = ?", new String[]{songData});
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // A new row is inserted and a media scan is broadcast for the returned Uri.
            uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        }
    }

       @Override
    public void onResume() {
        super.onResume();
    }

       @Override
    public void onPause() {
        super.onPause();
        // Pausing here also sets playState to paused, so returning and tapping play resumes
        // instead of reloading.
        pauseMusicPlayer();
    }

    /**
     * Pauses playback directly instead of through pauseMusicPlayer, so playState stays as it was
     * while the cut runs.
     */
    private void cutAndSaveAudio() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            ivPlay.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        }
        // sourcePath is set only once a song with a range of at least a second has been loaded.
        if (sourcePath != null) {
            cutAudio();
        } else {
            Toast.makeText(this, getString(R.string.choose_other_file), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * No-op without a player; otherwise it always sets paused state and the play icon, even after
     * completion, so the next tap resumes instead of reloading.
     */
    public void pauseMusicPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            ivPlay.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            playState = statePaused;
        }
    }

    /**
     * Resumes the player and, when the range moved or playback hit the range end, seeks to the
     * selected start in milliseconds; each flag is cleared once used.
     */
    private void startMusicPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            if (seekChanged) {
                mediaPlayer.seekTo(rangeSeekbar.getSelectedMinValue().intValue());
                seekChanged = false;
            } else
                mediaPlayer.start();
            if (seekToStart) {
                seekToStart = false;
                mediaPlayer.seekTo(rangeSeekbar.getSelectedMinValue().intValue());
            }
            ivPlay.setImageResource(R.drawable.ic_pause_black_24dp);
            playState = statePlaying;
        }
    }

    @Override
    public void onClick(int position) {
        if (searchView != null) {
            searchView.clearFocus();
        }
        if (selectedMusicList.size() > 0)
            selectedMusicList.clear();
        this.pos = position;
        playState = stateStopped;
        lnView.setVisibility(View.VISIBLE);
        // Clearing the flag here makes setupMusicPlayer use the tapped position rather than item
        // 0.
        if (searchActive) {
            searchActive = !searchActive;
        }
        setupMusicPlayer(this.pos);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_previous: {
                if (displayedMusicList.size() > 0) {
                    playState = stateStopped;
                    // A pos past the end, possible after a search shrank the list, goes back to 0;
                    // on the first item previous stays at 0.
                    if (this.pos > displayedMusicList.size() - 1) {
                        this.pos = 0;
                    } else if (this.pos > 0) {
                        this.pos = this.pos - 1;
                    }
                    setupMusicPlayer(this.pos);
                }
                break;
            }
            case R.id.iv_play: {
                // Play only toggles through playState, leaving pos unchanged.
                setupMusicPlayer(this.pos);
                break;
            }
            case R.id.iv_next: {
                if (displayedMusicList.size() > 0) {
                    playState = stateStopped;
                    // Next wraps from the last item to the first: with five songs, pos 4 becomes
                    // 0.
                    if (this.pos < displayedMusicList.size() - 1)
                        this.pos = this.pos + 1;
                    else
                        this.pos = 0;
                    setupMusicPlayer(this.pos);
                }
                break;
            }
            case R.id.tv_add_music: {
                cutAndSaveAudio();
                break;
            }
        }
    }

    /**
     * Acts as a three-state toggle driven by playState. Playing pauses. Paused resumes if the
     * range is at least one whole second. Stopped loads a song, if one is listed or picked, and
     * starts it from scratch.
     */
    public void setupMusicPlayer(int position) {
        if (playState == statePlaying) {
            pauseMusicPlayer();
        } else if (playState == statePaused) {
            // Resume needs at least one whole second: a range of 3000 ms to 3999 ms gives 3 minus
            // 3, so the toast shows and nothing plays.
            int min = Integer.parseInt(rangeSeekbar.getSelectedMinValue() + "") / 1000;
            int max = Integer.parseInt(rangeSeekbar.getSelectedMaxValue() + "") / 1000;
            if (max - min == 0) {
                Toast.makeText(SongEditActivity.this, getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
            } else {
                startMusicPlayer();
            }
        } else if (selectedMusicList.size() > 0 || displayedMusicList.size() > 0) {
            pos = position;
            // A picked file takes priority over the list.
            if (selectedMusicList.size() > 0) {
                pos = 0;
                musicData = selectedMusicList.get(0);
            } else if (searchActive) {
                searchActive = !searchActive;
                pos = 0;
                musicData = displayedMusicList.get(pos);
            } else {
                // Clamps pos to the last index, so a pos left over from a longer list still reads
                // a valid item.
                if (pos >= displayedMusicList.size() - 1) {
                    pos = displayedMusicList.size() - 1;
                }
                musicData = displayedMusicList.get(pos);
            }
            currentSongPath = musicData.getData();
            tvNameSong.setText(musicData.getTitle());
            // The range is reset to the whole new song, in milliseconds.
            rangeSeekbar.setRangeProgress(0, Integer.parseInt(String.valueOf(musicData.getDuration())));
            rangeSeekbar.setSelectedMinValue(0);
            rangeSeekbar.setSelectedMaxValue(Integer.parseInt(String.valueOf(musicData.getDuration())));
            rangeSeekbar.setOnRangeSeekBarChangeListener(new RangeSeekBar.SeekbarInterface() {
                @Override
                public void onSeekbarChange(RangeSeekBar rangeSeekBar, Number minValue, Number maxValue) {
                    seekChanged = true;
                    pauseMusicPlayer();
                    int min = Integer.parseInt(rangeSeekbar.getSelectedMinValue() + "") / 1000;
                    int max = Integer.parseInt(rangeSeekbar.getSelectedMaxValue() + "") / 1000;
                    int delta = max - min;
                    if (delta == 0) {
                        Toast.makeText(SongEditActivity.this, getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The old player is torn down first; releasePlayer leaves state stopped and
            // setMusicSelected then sets it to playing.
            releasePlayer();
            setMusicSelected();
        }
    }

    /**
     * Builds a new MediaPlayer for musicData with a blocking prepare, starting playback at the
     * selected range start from the prepared listener, and starts the range-end check.
     */
    private void setMusicSelected() {
        // Set before loading so that a failed load in the catch can replace it with stopped.
        playState = statePlaying;
        int min = Integer.parseInt(rangeSeekbar.getSelectedMinValue() + "") / 1000;
        int max = Integer.parseInt(rangeSeekbar.getSelectedMaxValue() + "") / 1000;
        int delta = max - min;

        // A fresh range spans the whole song, so only a song under one second fails this check.
        if (delta > 0) {
            try {
                // Recorded before the load so that a later cut reads this same file.
                sourcePath = musicData.getData();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(musicData.getData());
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        mp.seekTo(rangeSeekbar.getSelectedMinValue().intValue());
                    }
                });
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        ivPlay.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                        // Completion resets to stopped, so the next play tap reloads the song from
                        // the start.
                        playState = stateStopped;
                    }
                });
                ivPlay.setImageResource(R.drawable.ic_pause_black_24dp);
            } catch (IOException e) {
                // With no explicit selection, a file that fails to load moves pos one item
                // forward and the next song is loaded; on the last item the player is paused.
                if (selectedMusicList.size() > 0) {
                    ivPlay.setVisibility(View.VISIBLE);
                    ivPlay.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                } else {
                    if (pos < displayedMusicList.size() - 1) {
                        pos = pos + 1;
                        playState = stateStopped;
                    }
                    setupMusicPlayer(pos);
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
        }
        if (handler == null) {
            handler = new Handler();
        }
        // Pause playback once it reaches the end of the selected range
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    try {
                        if (mediaPlayer.getCurrentPosition() >= rangeSeekbar.getSelectedMaxValue().intValue() - 1000) {
                            ivPlay.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                            seekToStart = true;
                            mediaPlayer.pause();
                            playState = statePaused;

                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    /**
     * Shows the play icon, sets stopped state and tears down the player; any exception from stop
     * is logged.
     */
    private void releasePlayer() {
        ivPlay.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        playState = stateStopped;
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the interstitial from AdManager only if it has loaded; any exception while getting or
     * showing it is logged and ignored.
     */
    public void loadGoogleAds() {
        try {
            InterstitialAd interstitialAd = AdManager.getInstance().getAd();
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                MainActivity.counter++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

       @SuppressLint("NotifyDataSetChanged")
    public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.ViewHolder> {
        private ArrayList<MusicData> musicList;
        SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
        SongItemOnClickListener songItemOnClickListener;

        MusicListAdapter(ArrayList<MusicData> musicList, SongItemOnClickListener songItemOnClickListener) {
            super();
            this.musicList = musicList;
            sparseBooleanArray.put(0, true);
            this.songItemOnClickListener = songItemOnClickListener;
        }

        @NonNull
        @Override
        public MusicListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MusicListAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_list, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.tvNameSong.setText(musicList.get(position).getTitle());
            holder.tvTime.setText(VideoConstant.getFileDuration(musicList.get(position).getDuration()));
        }

        /**
         * Swaps in the new list reference and redraws every row.
         */
        void resetMusicData(ArrayList<MusicData> musicList) {
            this.musicList = musicList;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return musicList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvNameSong;
            TextView tvTime;

            ViewHolder(View view) {
                super(view);
                tvNameSong = view.findViewById(R.id.tv_name_song);
                tvTime = view.findViewById(R.id.tv_time);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition gives the row's position at the time of the click,
                        // not at bind time.
                        songItemOnClickListener.onClick(getAdapterPosition());
                    }
                });
            }
        }
    }

       /**
        * onPreExecute shows a progress dialog, doInBackground fills the lists off the main thread,
        * and onPostExecute builds the list or the empty state on the main thread.
        */
       public class LoadMusicTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SongEditActivity.this);
            progressDialog.setTitle(getString(R.string.please_wait));
            progressDialog.setMessage(getString(R.string.loading_music));
            progressDialog.show();
        }

           @Override
        public Void doInBackground(Void... voids) {
            // Clears and refills in place, keeping the same list objects that the rest of the
            // activity reads.
            musicDataList.clear();
            musicDataList.addAll(getMusicList());
            displayedMusicList.clear();
            displayedMusicList.addAll(musicDataList);
            // The first song becomes musicData; "record" marks an empty result for onPostExecute.
            if (displayedMusicList != null && displayedMusicList.size() > 0) {
                musicData = displayedMusicList.get(0);
                currentSongPath = musicData.getData();
            } else {
                currentSongPath = "record";
            }
            return null;
        }

           @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // With songs found the empty label and player bar are hidden, the list and seek bar
            // are built and the options menu is refreshed so menu_back appears.
            if (!currentSongPath.equals("record")) {
                tvNoAudio.setVisibility(View.GONE);
                lnView.setVisibility(View.GONE);
                setRecycler();
                setSeekbarValue();
                supportInvalidateOptionsMenu();
            } else {
                if (displayedMusicList == null || displayedMusicList.size() == 0) {
                    // With no songs the empty label shows and a long toast reports that no music
                    // was found.
                    tvNoAudio.setVisibility(View.VISIBLE);
                    lnView.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), getString(R.string.no_music), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
