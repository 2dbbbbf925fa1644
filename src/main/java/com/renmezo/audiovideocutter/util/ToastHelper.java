/*
 * Shows a toast at once, from either a string resource id or literal text, with the given Toast
 * length.
 */
package com.renmezo.audiovideocutter.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages on screen.
 */
public class ToastHelper {

    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
