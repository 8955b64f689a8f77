package com.evvedor.slideshowmaker.videostatusmaker.interfaces;

public interface ProgressInterface {
    void startProgress(float watermarkCount);

    void runProgress(float watermarkCount);

}
