package com.evvedor.slideshowmaker.videostatusmaker.interfaces;

public interface SongItemOnClickListener {
    /**
     * @param position Item Position*/
    void onClick(int position);
}
