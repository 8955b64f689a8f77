/*
 * Queries MediaStore for image file paths, newest first, and shows them in a three-column grid.
 * Ticked paths are kept in chosenPaths in the order they were ticked. next() first checks that at
 * least three images will make up the selection. It then copies the ticked files into
 * files/SelectedImages under names that keep that order, and records each copy in MyApplication's
 * list. In add mode the existing copies count toward the minimum and are kept; otherwise the
 * folder and the list are cleared first.
 */
package com.evvedor.slideshowmaker.videostatusmaker.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evvedor.slideshowmaker.videostatusmaker.MyApplication;
import com.evvedor.slideshowmaker.videostatusmaker.R;
import com.evvedor.slideshowmaker.videostatusmaker.model.ImageModel;
import com.evvedor.slideshowmaker.videostatusmaker.service.ImageCreatorService;
import com.evvedor.slideshowmaker.videostatusmaker.utils.Constant;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Lists the device's images to tick. Next copies the ticked ones into files/SelectedImages and
 * opens VideoEditActivity; started with addItem=editImage it adds them to the chosen images and
 * goes back, and the theme frames are made again.
 */
public class SelectImageActivity extends AppCompatActivity {

    /**
     * Every listed image path, in query order. Adapter positions index into this list.
     */
    private final ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * The order in which paths are ticked becomes the order of the copied files.
     */
    private final ArrayList<String> chosenPaths = new ArrayList<>();
    private boolean addMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        // Add mode is on only when the extra equals "editImage"; a missing extra means a new
        // selection.
        addMore = "editImage".equals(getIntent().getStringExtra("addItem"));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.next_click_msg);
        loadImages();
        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new GridLayoutManager(this, 3));
        recycler.setAdapter(new ImageAdapter());
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    private void loadImages() {
        // Only the DATA column is requested, so cursor.getString(0) below reads that column.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with a null path or a file that is gone are skipped, so the grid lists only
                // files that exist.
                if (path != null && new File(path).exists()) {
                    imagePaths.add(path);
                }
            }
            cursor.close();
        }
    }

    private void next() {
        File folder = new File(getFilesDir(), "SelectedImages");
        String[] existing = folder.list();
        // In add mode with 2 copies already in the folder and 1 tick, count is 3 and passes; a new
        // selection needs 3 ticks. existing is null when the folder doesn't exist, which counts as
        // 0.
        int count = chosenPaths.size() + (addMore && existing != null ? existing.length : 0);
        if (count < 3) {
            Toast.makeText(this, R.string.next_click_msg, Toast.LENGTH_SHORT).show();
            return;
        }
        MyApplication myApplication = MyApplication.getActivity();
        if (!addMore) {
            // Deletes the folder and everything in it; mkdirs below creates it again.
            Constant.clearListFile(folder);
            myApplication.getSelectedImage().clear();
        }
        folder.mkdirs();
        // One timestamp is used for the whole batch, and the loop index orders the files within
        // it.
        long stamp = System.currentTimeMillis();
        for (int i = 0; i < chosenPaths.size(); i++) {
            String path = chosenPaths.get(i);
            // For example, the third tick, photo.jpg, becomes IMG_S_002.jpg, where S is the stamp;
            // the source's extension is kept.
            File copy = new File(folder, String.format("IMG_%d_%03d%s", stamp, i, path.substring(path.lastIndexOf('.'))));
            try {
                // Without options, Files.copy throws if the target exists. Like any other copy
                // failure, that skips this image, and it is not added to the list.
                Files.copy(new File(path).toPath(), copy.toPath());
                // Modification times stamp+i follow tick order, so sorting by time gives the same
                // order as sorting by name.
                copy.setLastModified(stamp + i);
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }
            myApplication.setSelectedImage(new ImageModel(copy.getAbsolutePath()));
        }
        // Add mode goes back to the caller and rebuilds the frames with the new images. A new
        // selection opens the editor and leaves this screen open beneath it.
        if (addMore) {
            ImageCreatorService.start(this);
            finish();
        } else {
            startActivity(new Intent(this, VideoEditActivity.class));
        }
    }

    class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final String path = imagePaths.get(position);
            Glide.with(SelectImageActivity.this).load(path).into(holder.thumb);
            // The tick is set from chosenPaths on every bind, so a reused holder shows the right
            // state.
            holder.tick.setVisibility(chosenPaths.contains(path) ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove returns false when the path wasn't ticked, so each tap toggles the
                    // tick.
                    if (!chosenPaths.remove(path)) {
                        chosenPaths.add(path);
                    }
                    // The position is read at click time, because the position given at bind time
                    // can go out of date.
                    notifyItemChanged(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return imagePaths.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView thumb, tick;

            ViewHolder(View itemView) {
                super(itemView);
                thumb = itemView.findViewById(R.id.ivThumb);
                tick = itemView.findViewById(R.id.iv_select);
            }
        }
    }
}
