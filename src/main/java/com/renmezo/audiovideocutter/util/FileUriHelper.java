/*
 * Turns a file into a content uri through the androidx FileProvider, under one fixed authority,
 * for handing to other apps.
 */
package com.renmezo.audiovideocutter.util;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Content uris for files handed to other apps.
 */
public class FileUriHelper {
    /**
     * This must match the authority of the FileProvider declared in the manifest; getUriForFile
     * fails for files outside its configured paths.
     */
    private static final String AUTHORITY = "com.satella.videoaudiocutandmerge.provider";

    public static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, AUTHORITY, file);
    }
}
