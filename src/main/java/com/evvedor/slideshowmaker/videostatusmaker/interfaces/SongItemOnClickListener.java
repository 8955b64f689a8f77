package com.evvedor.slideshowmaker.videostatusmaker.interfaces;

public interface SongItemOnClickListener {
    /**
     * @param position Item Position*/
    Void onClick(int position);
}
