package com.evvedor.slideshowmaker.videostatusmaker.model;

import java.io.Serializable;

public class StudioModel implements Serializable {

    public String songName, videoThumbnail;
    public boolean isChecked;
    private String resolution;
    private String videoPath;
    public long videoDuration, videoSize, videoShowResolution;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public long getVideoShowResolution() {
        return videoShowResolution;
    }

    public void setVideoShowResolution(long videoShowResolution) {
        this.videoShowResolution = videoShowResolution;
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

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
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
