package com.renmezo.audiovideocutter.model;

/**
 * A video file.
 */
public class VideoItem extends MediaItem {
}
