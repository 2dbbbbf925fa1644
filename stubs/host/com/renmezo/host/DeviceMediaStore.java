// Stands in for the device's media store (legacy "media" provider, _data accepted) as the app uses it:
// audio and video rows in one SQLite table. Robolectric's FakeMediaProvider refuses _data, so tests
// run with -Drobolectric.installFakeMediaProvider=false and call install().
package com.renmezo.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Only the four audio and video collection and item uris match; any other media uri, such as
 * images, throws IllegalArgumentException here, while the system media store serves them.
 */
public class DeviceMediaStore extends ContentProvider {
    private static final String TABLE = "files";
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", 0);
        MATCHER.addURI("media", "external/audio/media/#", 1);
        MATCHER.addURI("media", "external/video/media", 2);
        MATCHER.addURI("media", "external/video/media/#", 3);
    }

    private SQLiteOpenHelper helper;

    /** Registers a fresh, empty store for the "media" authority. */
    public static DeviceMediaStore install() {
        return Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
    }

    @Override
    public boolean onCreate() {
        // null name: an in-memory database
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type TEXT,"
                        + " _data TEXT, title TEXT, _size INTEGER, duration INTEGER, album_id INTEGER, mime_type TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Where where = new Where(uri, selection, selectionArgs);
        return helper.getReadableDatabase().query(TABLE, projection, where.sql, where.args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("media_type", mediaType(uri));
        long id = helper.getWritableDatabase().insert(TABLE, null, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Where where = new Where(uri, selection, selectionArgs);
        return helper.getWritableDatabase().update(TABLE, values, where.sql, where.args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Where where = new Where(uri, selection, selectionArgs);
        return helper.getWritableDatabase().delete(TABLE, where.sql, where.args);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here; the system media store answers with a MIME type for its audio and
        // video uris.
        return null;
    }

    private static String mediaType(Uri uri) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return match < 2 ? "audio" : "video";
    }

    /** The caller's selection ANDed with the uri's media type and, for an item uri, its id. */
    private static class Where {
        final String sql;
        final String[] args;

        Where(Uri uri, String selection, String[] selectionArgs) {
            boolean item = MATCHER.match(uri) % 2 == 1;
            String sql = item ? "media_type=? AND _id=?" : "media_type=?";
            String[] own = item ? new String[]{mediaType(uri), uri.getLastPathSegment()} : new String[]{mediaType(uri)};
            if (selection != null && !selection.isEmpty()) {
                sql += " AND (" + selection + ")";
            }
            int extra = selectionArgs == null ? 0 : selectionArgs.length;
            String[] args = new String[own.length + extra];
            System.arraycopy(own, 0, args, 0, own.length);
            if (extra > 0) {
                System.arraycopy(selectionArgs, 0, args, own.length, extra);
            }
            this.sql = sql;
            this.args = args;
        }
    }
}
