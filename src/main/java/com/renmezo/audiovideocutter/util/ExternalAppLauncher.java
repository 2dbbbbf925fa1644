package com.renmezo.audiovideocutter.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small helpers: opening another app, sizes, output names and folders, ffmpeg progress.
 */
public class ExternalAppLauncher {
    /**
     * Matches, for example, "time=00:01:30.50". Hours and minutes are whole numbers; seconds may
     * have a fraction.
     */
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    /** Starts the app, or its store page when it is not installed. */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
            return;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // No store app: the web page instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /** e.g. 1572864 gives "1.5 MB". */
    public static String formatSize(long bytes) {
        double value = bytes;
        int unit = 0;
        // Stops at GB, so larger sizes show as many GB.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }

    /** e.g. "VC_" gives "VC_20240131_142501". */
    public static String createFileName(String prefix) {
        // Resolution is one second, so two names made in the same second are equal.
        return prefix + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    public static String buildFilePath(String dir, String name, String ext) {
        // No dot is added, so ext must bring its own, such as ".mp3".
        return dir + "/" + name + ext;
    }

    /** The folder for saved videos. */
    public static String getOutputDirectory() {
        return outputFolder("Video");
    }

    /** The folder for saved audios. */
    public static String getAudioOutputDirectory() {
        return outputFolder("Audio");
    }

    private static String outputFolder(String name) {
        // Sits under the external storage root and is created on first use.
        File dir = new File(Environment.getExternalStorageDirectory(), "AVCutter/" + name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** Free bytes on external storage. */
    public static long getFreeSpace() {
        return Environment.getExternalStorageDirectory().getFreeSpace();
    }

    /**
     * The percentage (0 to 100) that the "time=HH:MM:SS.xx" of an ffmpeg progress line is of
     * totalSeconds; 0 when the line has no time or the total is 0.
     */
    public static int parseProgress(String ffmpegLine, long totalSeconds) {
        Matcher m = TIME.matcher(ffmpegLine);
        // Returns 0 before any parsing when the total is 0 or negative.
        if (totalSeconds <= 0 || !m.find()) {
            return 0;
        }
        // For example, time=00:01:30.50 is 90.5 s; with a total of 181 s, that gives 50.
        double seconds = Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                + Double.parseDouble(m.group(3));
        // Capped, since ffmpeg's time can run past the expected length.
        return (int) Math.min(100, seconds * 100 / totalSeconds);
    }
}
