/*
 * Callbacks carrying a float progress; runProgress receives percentages during video creation.
 */
package com.evvedor.slideshowmaker.videostatusmaker.interfaces;

public interface ProgressInterface {
    void startProgress(float progress);

    void runProgress(float progress);

}
