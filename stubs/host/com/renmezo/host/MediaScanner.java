// Stands in for the device's media scanner: puts a media file onto "the device", i.e. its row in
// DeviceMediaStore with its real size and duration, and that duration for MediaMetadataRetriever.
package com.renmezo.host;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

public final class MediaScanner {
    private MediaScanner() {
    }

    /** Adds the file to the store as a video or an audio and returns its uri. */
    public static Uri scan(Context context, File file, boolean video) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        long duration = probeMillis(file);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, dot > 0 ? name.substring(0, dot) : name);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DURATION, duration);
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getAbsolutePath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        Uri collection = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Inserted at once, whereas Android's MediaScannerConnection.scanFile works asynchronously
        // and reports through a callback.
        return context.getContentResolver().insert(collection, values);
    }

    /** The file's duration in ms as ffprobe reads it. */
    public static long probeMillis(File file) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", file.getAbsolutePath()).redirectErrorStream(true).start();
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (process.waitFor() != 0) {
                throw new IllegalStateException("ffprobe failed on " + file + ": " + out);
            }
            return Math.round(Double.parseDouble(out) * 1000);
        } catch (java.io.IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
