/*
 * Holds a song's id, title, data string and duration, all set by the constructor. Later only data
 * and duration can be changed. setDuration takes an int and widens it into the long field.
 */
package com.evvedor.slideshowmaker.videostatusmaker.model;

public class MusicData {

    private String id;
    private String title;
    private String data;
    private long duration;

    public MusicData(String id, String title, String data, long duration) {
        this.id = id;
        this.title = title;
        this.data = data;
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
