package com.renmezo.audiovideocutter.model;

/**
 * An audio file; the album id gives its cover art.
 */
public class AudioItem extends MediaItem {
    /**
     * The media store album_id; getAlbumArtUri turns it into a cover uri.
     */
    private long albumId;

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }
}
