/*
 * Serializable data holder for one saved video: its title, thumbnail, path, resolution, size,
 * duration, date and a selection flag. Being Serializable, instances can be passed inside an
 * Intent or Bundle. Most values sit in public fields that are also reached through the getters and
 * setters, so both routes read and write the same value. No method checks or converts what it
 * stores.
 */
package com.evvedor.slideshowmaker.videostatusmaker.model;

import java.io.Serializable;

public class StudioModel implements Serializable {

    public String videoTitle, videoThumbnail;
    /**
     * Selection state, read through isChecked() and written through setChecked().
     */
    public boolean isChecked;
    private String resolution;
    private String videoPath;
    /**
     * Plain longs stored and returned unchanged; the class applies no unit to them.
     */
    public long videoDuration, videoSize, videoDate;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public long getVideoDate() {
        return videoDate;
    }

    public void setVideoDate(long videoDate) {
        this.videoDate = videoDate;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoThumbnail() {
        return videoThumbnail;
    }

    public void setVideoThumbnail(String videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }
}
