/*
 * Shows one horizontal row of frame thumbnails and, on a tap, passes the chosen drawable id to
 * VideoEditActivity.setFrameView. The chosen index is kept in the static
 * VideoEditActivity.selectFramePos, so the tick survives the adapter being recreated with each
 * onCreateView. Building the adapter also increments the "new_frame" count in Pref, so
 * Pref.setPref must already have run. onAttach casts the host to VideoEditActivity, so no other
 * activity can hold this fragment.
 */
package com.evvedor.slideshowmaker.videostatusmaker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evvedor.slideshowmaker.videostatusmaker.MyApplication;
import com.evvedor.slideshowmaker.videostatusmaker.R;
import com.evvedor.slideshowmaker.videostatusmaker.database.Pref;
import com.evvedor.slideshowmaker.videostatusmaker.ui.VideoEditActivity;

public class FrameFragment extends Fragment {

    private VideoEditActivity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (VideoEditActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frame, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rvFrame);
        FrameAdapter adapter = new FrameAdapter(activity);
        // Span 1 with HORIZONTAL orientation puts every frame in a single sideways-scrolling row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        return view;
    }

    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.ViewHolder> {
        /**
         * Last position refreshed as chosen; begins at 0 and changes only when a real frame, not
         * -1, is picked.
         */
        int oldPos = 0;
        private LayoutInflater inflater;
        private MyApplication myApplication;
        VideoEditActivity activity;

        /**
         * 15 entries: -1 at index 0, which is no drawable, then fr1 to fr8 and fr10 to fr15;
         * selectFramePos stores an index into this array.
         */
        private int[] frameList = {-1,
                R.drawable.fr1, R.drawable.fr2, R.drawable.fr3, R.drawable.fr4,
                R.drawable.fr5, R.drawable.fr6, R.drawable.fr7, R.drawable.fr8,
                R.drawable.fr10,  R.drawable.fr11, R.drawable.fr12,
                R.drawable.fr13, R.drawable.fr14, R.drawable.fr15
        };

        class ViewHolder extends RecyclerView.ViewHolder {

            ImageView ivThumb, ivSelect, ivBg;

            ViewHolder(View view) {
                super(view);
                ivThumb = view.findViewById(R.id.ivThumb);
                ivSelect = view.findViewById(R.id.iv_select);
                ivBg = view.findViewById(R.id.ivBg);
            }
        }

        FrameAdapter(VideoEditActivity afterEffectActivity) {
            activity = afterEffectActivity;
            myApplication = MyApplication.getActivity();
            inflater = LayoutInflater.from(activity);
            // A missing "new_frame" key reads as 0, so the first adapter stores 1 and the second
            // stores 2.
            int frameCount = Pref.getPrefContext().getPrefValue("new_frame", Integer.class);
            Pref.getPrefContext().putPrefValue("new_frame", frameCount + 1);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.frame_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

            final int frameId = frameList[position];
            // Index 0 holds -1, so it is loaded through Glide, since setImageResource expects a
            // valid resource id.
            if (position == 0) {
                Glide.with(myApplication).load(frameList[position]).into(holder.ivThumb);
            } else {
                holder.ivThumb.setImageResource(frameList[position]);
            }

            Glide.with(myApplication).load(R.drawable.bgbgbg).into(holder.ivBg);

            holder.ivThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the frame already applied is ignored.
                    if (frameId != activity.getSelectedFrameId()) {
                        VideoEditActivity.selectFramePos = position;
                        activity.setFrameView(frameId);
                        // Example: tapping index 9 stores 9, applies R.drawable.fr10, refreshes
                        // rows 0 and 9 and sets oldPos to 9; tapping index 0 then applies -1 and
                        // keeps oldPos at 9. The full notifyDataSetChanged afterwards redraws
                        // every tick either way.
                        if (frameId != -1) {
                            notifyItemChanged(oldPos);
                            notifyItemChanged(position);
                            oldPos = position;
                        }
                        notifyDataSetChanged();
                    }
                }
            });
            // Visibility of the tick depends only on the static selectFramePos, never on oldPos.
            if (VideoEditActivity.selectFramePos == position) {
                holder.ivSelect.setVisibility(View.VISIBLE);
            } else {
                holder.ivSelect.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return frameList.length;
        }
    }
}
