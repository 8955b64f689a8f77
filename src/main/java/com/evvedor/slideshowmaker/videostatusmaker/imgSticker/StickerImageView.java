package com.evvedor.slideshowmaker.videostatusmaker.imgSticker;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

// A sticker placed over an image; Utils.stickerList holds the ones in use.
public class StickerImageView extends AppCompatImageView {

    public StickerImageView(Context context) {
        super(context);
    }
}
