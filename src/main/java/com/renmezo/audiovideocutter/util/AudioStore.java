/*
 * Wraps the media store's external audio table using MediaUtils' shared query, fill, delete,
 * update and insert helpers. It adds the album_id column, which MediaUtils does not read, and
 * saved audios are inserted with the "audio/mpeg" type.
 */
package com.renmezo.audiovideocutter.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.renmezo.audiovideocutter.model.AudioItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Audios in the media store, through the helpers of MediaUtils.
 */
public class AudioStore {
    private static final Uri AUDIOS = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    /**
     * The first five columns must stay in the order fill reads them; album_id sits at index 5 for
     * readAudios.
     */
    private static final String[] COLUMNS = {"_id", "title", "_data", "_size", "duration", "album_id"};

    public static List<AudioItem> getAllAudios(Context context) {
        return readAudios(MediaUtils.query(context, AUDIOS, COLUMNS, null));
    }

    /** Only the audios in the audio output folder. */
    public static List<AudioItem> getSavedAudios(Context context) {
        return readAudios(MediaUtils.query(context, AUDIOS, COLUMNS, ExternalAppLauncher.getAudioOutputDirectory()));
    }

    public static int deleteAudio(Context context, long id) {
        return MediaUtils.delete(context, AUDIOS, id);
    }

    public static void updateAudio(Context context, String title, String path, long id) {
        MediaUtils.update(context, AUDIOS, title, path, id);
    }

    /** Adds a saved mp3 with its size and duration. */
    public static Uri insertAudio(Context context, String path, String title) {
        return MediaUtils.insert(context, AUDIOS, path, title, MediaUtils.getDuration(path), "audio/mpeg");
    }

    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    private static List<AudioItem> readAudios(Cursor cursor) {
        List<AudioItem> items = new ArrayList<>();
        // A null cursor yields an empty list instead of an error.
        if (cursor == null) {
            return items;
        }
        while (cursor.moveToNext()) {
            AudioItem item = new AudioItem();
            MediaUtils.fill(item, cursor);
            item.setAlbumId(cursor.getLong(5));
            items.add(item);
        }
        // The cursor is closed only after every row has been read.
        cursor.close();
        return items;
    }
}
