/*
 * Reads the external video table into VideoItem lists and provides package-private store helpers
 * that take the table uri, so AudioStore reuses them for audios. query sorts rows by title and can
 * limit them to one folder by matching the _data path. fill maps the first five cursor columns in
 * a fixed order, so every caller's column array must start with them. getDuration measures a file
 * with MediaMetadataRetriever and is shared with the audio cutter and the timeline.
 */
package com.renmezo.audiovideocutter.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.renmezo.audiovideocutter.model.MediaItem;
import com.renmezo.audiovideocutter.model.VideoItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Videos in the media store (rows keyed by their _data file path), and file durations.
 * The store helpers here serve AudioStore too.
 */
public class MediaUtils {
    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * The order must match the indexes fill reads.
     */
    private static final String[] COLUMNS = {"_id", "title", "_data", "_size", "duration"};

    public static List<VideoItem> getAllVideos(Context context) {
        return readVideos(query(context, VIDEOS, COLUMNS, null));
    }

    /** Only the videos in the video output folder. */
    public static List<VideoItem> getSavedVideos(Context context) {
        // Getting the output directory creates the folder when it does not exist.
        return readVideos(query(context, VIDEOS, COLUMNS, ExternalAppLauncher.getOutputDirectory()));
    }

    public static int deleteVideo(Context context, long id) {
        return delete(context, VIDEOS, id);
    }

    public static void updateVideo(Context context, String title, String path, long id) {
        update(context, VIDEOS, title, path, id);
    }

    /**
     * Unlike the audio insert, the caller supplies the duration.
     */
    public static Uri insertVideo(Context context, String path, String title, long durationMs) {
        return insert(context, VIDEOS, path, title, durationMs, "video/mp4");
    }

    /** The file's duration in ms, 0 when unknown. */
    public static long getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A bad path throws here, and a non-numeric duration throws in parseLong; both are
            // RuntimeExceptions caught below and give 0.
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // A failing release is ignored so that it never replaces the returned duration.
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    private static List<VideoItem> readVideos(Cursor cursor) {
        List<VideoItem> items = new ArrayList<>();
        // A null cursor yields an empty list.
        if (cursor == null) {
            return items;
        }
        while (cursor.moveToNext()) {
            VideoItem item = new VideoItem();
            fill(item, cursor);
            items.add(item);
        }
        cursor.close();
        return items;
    }

    /** Rows ordered by title; with a folder, only the files under it. */
    static Cursor query(Context context, Uri table, String[] columns, String folder) {
        if (folder == null) {
            return context.getContentResolver().query(table, columns, null, null, "title");
        }
        // Matching on folder + "/%" keeps files in that folder and its subfolders. The slash keeps
        // a sibling such as "Video2" out.
        return context.getContentResolver().query(table, columns, "_data LIKE ?",
                new String[]{folder + "/%"}, "title");
    }

    /** Sets the fields of the columns _id, title, _data, _size, duration (in that order). */
    static void fill(MediaItem item, Cursor cursor) {
        // Columns are read by index, not by name.
        item.setId(cursor.getLong(0));
        item.setTitle(cursor.getString(1));
        item.setPath(cursor.getString(2));
        item.setSize(cursor.getLong(3));
        item.setDuration(cursor.getLong(4));
    }

    static int delete(Context context, Uri table, long id) {
        // Returns the number of rows removed, which is 0 when no row has that id.
        return context.getContentResolver().delete(table, "_id=?", new String[]{String.valueOf(id)});
    }

    static void update(Context context, Uri table, String title, String path, long id) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        // Only the store row gets the new title and path; no file is renamed here.
        values.put("_data", path);
        context.getContentResolver().update(table, values, "_id=?", new String[]{String.valueOf(id)});
    }

    static Uri insert(Context context, Uri table, String path, String title, long durationMs, String mimeType) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("title", title);
        // The size is read from the file now, so it must already be written; File.length gives 0
        // for a missing file.
        values.put("_size", new File(path).length());
        values.put("duration", durationMs);
        values.put("mime_type", mimeType);
        return context.getContentResolver().insert(table, values);
    }
}
