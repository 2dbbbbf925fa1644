package com.renmezo.audiovideocutter.model;

import java.io.File;

/**
 * A media file as the lists show it: a media store row, or a file picked from disk (id 0).
 */
public class MediaItem implements Comparable<MediaItem> {
    // Flipped by the adapters when the row is checked.
    public boolean selected;
    private long id;
    private String title;
    private String path;
    private long size;
    // Milliseconds.
    private long duration;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** The file name of the path, e.g. "clip.mp4". */
    public String getName() {
        // A null path throws here.
        return new File(path).getName();
    }

    /**
     * Orders by title, ignoring case. A null title on either side throws.
     */
    @Override
    public int compareTo(MediaItem other) {
        return title.compareToIgnoreCase(other.title);
    }
}
