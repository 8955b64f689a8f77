/*
 * Shows one horizontal row of effect thumbnails and, on a tap, hands the chosen drawable id to
 * VideoEditActivity.setEffectView. The selected position lives in the static
 * VideoEditActivity.selectEffectPos, so the check mark survives the adapter being rebuilt each
 * time onCreateView runs. Each adapter construction also increments the "effect_frame" counter in
 * Pref, which needs Pref.setPref to have run already. The host must be a VideoEditActivity, since
 * onAttach casts to it.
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

public class EffectFragment extends Fragment {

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
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_effect, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rvFrame);
        EffectAdapter adapter = new EffectAdapter(activity);
        // A GridLayoutManager with span 1 and HORIZONTAL orientation lays the items out as a
        // single scrolling row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        return view;
    }

    public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ViewHolder> {
        /**
         * Position last refreshed as selected; it starts at 0 and moves only for entries other
         * than -1.
         */
        int oldPos = 0;
        private LayoutInflater inflater;
        private MyApplication myApplication;
        VideoEditActivity activity;

        /**
         * 28 entries: -1 at position 0, which is not a drawable id, then e1 to e27. The index in
         * this array is what selectEffectPos stores.
         */
        private int[] effectList = {-1, R.drawable.e1, R.drawable.e2,
                R.drawable.e3, R.drawable.e4, R.drawable.e5, R.drawable.e6,
                R.drawable.e7, R.drawable.e8, R.drawable.e9,
                R.drawable.e10, R.drawable.e11, R.drawable.e12,
                R.drawable.e13, R.drawable.e14, R.drawable.e15, R.drawable.e16,R.drawable.e17,R.drawable.e18,
                R.drawable.e19,R.drawable.e20, R.drawable.e21, R.drawable.e22, R.drawable.e23, R.drawable.e24, R.drawable.e25,
                R.drawable.e26, R.drawable.e27};

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView ivThumb, ivSelect, ivBg;

            ViewHolder(View view) {
                super(view);
                ivThumb = view.findViewById(R.id.ivThumb);
                ivSelect = view.findViewById(R.id.iv_select);
                ivBg = view.findViewById(R.id.ivBg);
            }
        }

        EffectAdapter(VideoEditActivity afterEffectActivity) {
            activity = afterEffectActivity;
            myApplication = MyApplication.getActivity();
            inflater = LayoutInflater.from(activity);
            // The first read of a missing key gives 0, so the stored count goes from 0 to 1, then
            // from 1 to 2 when the next adapter is built.
            int effectCount = Pref.getPrefContext().getPrefValue("effect_frame", Integer.class);
            Pref.getPrefContext().putPrefValue("effect_frame", effectCount + 1);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.effetc_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

            final int effectId = effectList[position];
            // The -1 entry goes through Glide instead of setImageResource, which needs a real
            // resource id.
            if (position == 0) {
                Glide.with(myApplication).load(effectList[position]).into(holder.ivThumb);
            } else {
                holder.ivThumb.setImageResource(effectList[position]);
            }

            Glide.with(myApplication).load(R.drawable.bgbgbg).into(holder.ivBg);

            holder.ivThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the effect that is already active does nothing.
                    if (effectId != activity.getSelectedEffectId()) {
                        VideoEditActivity.selectEffectPos = position;
                        activity.setEffectView(effectId);
                        // Example: tapping position 3 stores 3, passes R.drawable.e3, refreshes
                        // rows 0 and 3 and sets oldPos to 3; tapping position 0 then passes -1 and
                        // leaves oldPos at 3. notifyDataSetChanged rebinds every row in both
                        // cases, and that is what moves the check mark.
                        if (effectId != -1) {
                            notifyItemChanged(oldPos);
                            notifyItemChanged(position);
                            oldPos = position;
                        }
                        notifyDataSetChanged();
                    }
                }
            });
            // The check mark follows the static position, not oldPos.
            if (VideoEditActivity.selectEffectPos == position) {
                holder.ivSelect.setVisibility(View.VISIBLE);
            } else {
                holder.ivSelect.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return effectList.length;
        }
    }
}
