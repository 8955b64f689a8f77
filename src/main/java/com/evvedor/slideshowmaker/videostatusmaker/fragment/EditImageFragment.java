/*
 * Shows the images stored under the app's files directory in SelectedImages as a three-column
 * grid, and keeps the application's selected-image list equal to that folder. onResume re-reads
 * the folder and rebuilds the list and adapter each time the fragment returns, so changes made by
 * the picker or the editor appear on return. Tapping edit writes a PNG copy of the photo to
 * Utils.tempFile and opens ImageEditingActivity. Tapping delete removes the file, re-lists and
 * sorts the folder, restarts ImageCreatorService and listens for a "fail_stop_service" broadcast.
 * The host must be a VideoEditActivity, since onAttach casts to it and every action pauses its
 * player.
 */
package com.evvedor.slideshowmaker.videostatusmaker.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evvedor.slideshowmaker.videostatusmaker.MyApplication;
import com.evvedor.slideshowmaker.videostatusmaker.R;
import com.evvedor.slideshowmaker.videostatusmaker.model.ImageModel;
import com.evvedor.slideshowmaker.videostatusmaker.service.ImageCreatorService;
import com.evvedor.slideshowmaker.videostatusmaker.ui.ImageEditingActivity;
import com.evvedor.slideshowmaker.videostatusmaker.ui.SelectImageActivity;
import com.evvedor.slideshowmaker.videostatusmaker.ui.VideoEditActivity;
import com.evvedor.slideshowmaker.videostatusmaker.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class EditImageFragment extends Fragment {

    RecyclerView recycler;
    Toolbar toolbar;
    ImageView addMore;
    MyApplication myApplication;
    String addItem = "";
    /**
     * Folder listing that the adapter indexes by position; it is replaced in onResume and after
     * each delete, so the grid always shows the latest listing.
     */
    File[] selectedFiles;
    private VideoEditActivity videoEditActivity;
    FrameLayout ads_container;
    /**
     * Set once the failure receiver is registered, so it is registered at most once and onDestroy
     * unregisters only what was registered.
     */
    private boolean receiverRegistered = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        videoEditActivity = (VideoEditActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_image, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        recycler = view.findViewById(R.id.recycler);
        addMore = view.findViewById(R.id.add_more);

        ads_container = view.findViewById(R.id.ads_container);
        toolbar.setTitle("Edit Image");

        myApplication = MyApplication.getActivity();

        // The selection is cleared here only when addItem equals "editImage"; with its initial
        // empty string nothing is cleared.
        if (addItem != null) {
            if (addItem.equals("editImage")){
                myApplication.getSelectedImage().clear();
            }
        }

        addMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused before the picker opens, and the picker receives "editImage"
                // as its addItem extra.
                videoEditActivity.pauseVideoPlayer();
                Intent intent = new Intent(getActivity(), SelectImageActivity.class);
                intent.putExtra("addItem","editImage");
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        File file = new File(getActivity().getFilesDir() + "/SelectedImages");
        // listFiles gives no guaranteed order here; only the delete path sorts the listing by
        // modification time.
        selectedFiles = file.listFiles();

        selectAll();
        // A new adapter is set on each resume, so binding starts from the freshly read
        // selectedFiles array.
        EditImageAdapter adapter = new EditImageAdapter();
        recycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recycler.setAdapter(adapter);

    }

    // Every chosen image goes into the video, not only the ones that are scrolled into view.
    private void selectAll() {
        // Clearing first keeps the list free of duplicates: with three files, a second resume
        // still yields three entries, not six.
        MyApplication.getActivity().getSelectedImage().clear();
        for (File image : selectedFiles) {
            myApplication.setSelectedImage(new ImageModel(image.getAbsolutePath()));
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // hence the flag check.
        if (receiverRegistered) {
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    public class EditImageAdapter extends RecyclerView.Adapter<EditImageAdapter.ViewHolder> {

        ImageModel imageModel;

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new ViewHolder(inflater.inflate(R.layout.gallery_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

            // gallery_item holds both a pick view and a selected view; this grid always shows the
            // selected one, with its edit and delete buttons.
            holder.selectImgView.setVisibility(View.GONE);
            holder.selectedImageView.setVisibility(View.VISIBLE);

            // Both Glide caches are skipped, so a file rewritten at the same path is decoded fresh
            // rather than shown from a cached thumbnail.
            Glide.with(getActivity()).load(selectedFiles[position].getAbsolutePath()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache( true ).into(holder.selectedImg);

            holder.editImg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    videoEditActivity.pauseVideoPlayer();
                    // The editor gets the original path through Utils.selectEditImagePath, while
                    // the decoded pixels are written to Utils.tempFile.
                    Utils.selectEditImagePath = selectedFiles[position].getAbsolutePath();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeFile(selectedFiles[position].getAbsolutePath(), options);
                    if (bitmap == null) {
                        // a photo that can't be decoded can't be edited
                        return;
                    }
                    Utils.tempFile = getActivity().getFilesDir() + "temp.jpg";
                    try (FileOutputStream fos = new FileOutputStream(new File(Utils.tempFile))) {
                        // PNG is lossless, so the quality value of 100 has no effect; a failed
                        // write is only logged and the editor still opens.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    } catch (IOException e){
                        e.printStackTrace();
                    }

                    Intent editImageIntent = new Intent(getActivity(), ImageEditingActivity.class);
                    startActivity(editImageIntent);
                }
            });

            holder.deleteEditImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // At least three images must remain: with four files the delete goes ahead and
                    // leaves three, with three the toast is shown and nothing changes.
                    if (selectedFiles.length > 3){
                        File editFiles = new File(selectedFiles[position].getPath());
                        editFiles.delete();

                        File file = new File(getActivity().getFilesDir() + "/SelectedImages");
                        selectedFiles = file.listFiles();

                        if (selectedFiles != null && selectedFiles.length > 1){
                            // Oldest file first: files last modified at 1000, 3000 and 2000 ms
                            // come out in the order 1000, 2000, 3000.
                            Arrays.sort(selectedFiles, new Comparator<File>() {
                                @TargetApi(Build.VERSION_CODES.KITKAT)
                                @Override
                                public int compare(File f1, File f2) {
                                    return Long.compare(f1.lastModified(), f2.lastModified());
                                }
                            });

                        }
                        // The app-wide list is rebuilt from the new listing before the grid
                        // redraws, so both match the files left on disk.
                        selectAll();
                        notifyDataSetChanged();
                        // The service is restarted with the current theme after each delete, and
                        // the receiver registered next shows a toast when a "fail_stop_service"
                        // broadcast arrives.
                        Intent intent = new Intent(getActivity(), ImageCreatorService.class);
                        intent.putExtra("selected_theme",myApplication.getCurrentTheme());
                        getActivity().startService(intent);
                        if (!receiverRegistered) {
                            getActivity().registerReceiver(receiver, new IntentFilter("fail_stop_service"));
                            receiverRegistered = true;
                        }
                        videoEditActivity.changeVideoDuration();
                    }else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.next_click_msg), Toast.LENGTH_SHORT).show();
                    }

                }
            });

        }

        @Override
        public int getItemCount() {
            return selectedFiles.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout selectImgView,selectedImageView;
            ImageView selectedImg,
                    editImg, deleteEditImg;
            ProgressBar progress;

            public ViewHolder(View itemView) {
                super(itemView);

                selectImgView = itemView.findViewById(R.id.select_img_view);
                selectedImageView = itemView.findViewById(R.id.selected_image_view);
                selectedImg = itemView.findViewById(R.id.selected_img);
                editImg= itemView.findViewById(R.id.edit_img);
                deleteEditImg = itemView.findViewById(R.id.delete_edit_img);
                progress = itemView.findViewById(R.id.progress);
            }
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents or actions are ignored, and the action is checked again even though the
            // filter admits only "fail_stop_service".
            if (intent != null && intent.getAction() != null &&
                    intent.getAction().equals("fail_stop_service")) {
                Toast.makeText(getActivity(), R.string.create_video_faild, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
