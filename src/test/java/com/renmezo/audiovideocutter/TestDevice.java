package com.renmezo.audiovideocutter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;


import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.renmezo.audiovideocutter.activity.BaseActivity;
import com.renmezo.host.DeviceMediaStore;
import com.renmezo.host.MediaScanner;
import com.satella.videoaudiocutandmerge.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the device, its media, and waiting for background work. */
public final class TestDevice {
    public static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    /** Installs the device's media store; with granted, the user has allowed storage access. */
    public static Application setUp(boolean granted) {
        // Must run before media(): the scan inserts rows through the content resolver, which needs
        // the "media" provider registered here.
        DeviceMediaStore.install();
        Application app = RuntimeEnvironment.getApplication();
        // Otherwise both permissions stay denied, since Robolectric grants none by default.
        if (granted) shadowOf(app).grantPermissions(STORAGE);
        return app;
    }

    /** Makes a real media file with ffmpeg (a key frame every second for videos) and scans it onto the device. */
    public static File media(String name, int seconds, int frequency) {
        // Only a ".mp4" name goes to Movies; any other name goes to Music and is made as audio.
        File dir = new File(Environment.getExternalStorageDirectory(), name.endsWith(".mp4") ? "Movies" : "Music");
        return media(dir.getPath(), name, seconds, frequency);
    }

    /** The same, in the given folder. */
    public static File media(String folder, String name, int seconds, int frequency) {
        boolean video = name.endsWith(".mp4");
        File dir = new File(folder);
        dir.mkdirs();
        File file = new File(dir, name);
        // frequency is the sine tone's pitch in Hz and is used only for audio; seconds sets the
        // length of either.
        String source = video ? "testsrc=duration=" + seconds + ":size=160x120:rate=10"
                : "sine=frequency=" + frequency + ":duration=" + seconds;
        // With -g 10 at 10 frames a second, a key frame falls every 10 frames, i.e. every second:
        // a 6 s clip has 6.
        String[] codec = video ? new String[]{"-c:v", "libx264", "-g", "10", "-pix_fmt", "yuv420p"}
                : new String[]{"-c:a", "libmp3lame"};
        // -y overwrites a file left by an earlier test, and the output path must come last.
        run(concat(new String[]{"ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", source}, codec, file.getPath()));
        MediaScanner.scan(RuntimeEnvironment.getApplication(), file, video);
        return file;
    }

    /** Runs the main looper until done holds (background work such as loads and ffmpeg runs on threads). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            // Idling first runs posted callbacks, so a condition that is already met returns
            // without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            // Checked only after done, so a condition met on the last pass still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens BaseActivity as a main-menu tile does. */
    public static BaseActivity open(String action) {
        return launch(action).get();
    }

    /** The same, with the controller that can rotate it. */
    public static ActivityController<BaseActivity> launch(String action) {
        return Robolectric.buildActivity(BaseActivity.class, new Intent(action)).setup();
    }

    /** Runs the main looper until ffmpeg takes a new command and has run it, so the last one's results are in. */
    public static void awaitFFmpeg() {
        boolean[] done = {false};
        FFmpeg ffmpeg = FFmpeg.getInstance(RuntimeEnvironment.getApplication());
        await(() -> {
            // A command is refused while another runs, so this retries until -version is taken,
            // which means the earlier process has ended.
            try {
                ffmpeg.execute(new String[]{"-version"}, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onFinish() {
                        done[0] = true;
                    }
                });
                return true;
            } catch (FFmpegCommandAlreadyRunningException e) {
                return false;
            }
        });
        // The main looper keeps being idled until this command's own onFinish, so callbacks
        // already posted by the earlier command get run.
        await(() -> done[0]);
    }

    /** Starts the activity that an intent names, as the system would. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lays the list out on a 480x800 screen so that its rows exist. */
    public static RecyclerView laidOut(RecyclerView list) {
        // Rows are created only once the list has a size, so measure and layout must come before
        // any row lookup.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** Types the name into the input dialog that shows and presses OK. */
    public static void enterName(String name) {
        // The EditText is taken as the first child of the dialog's custom frame, so the input
        // dialog must be built that way.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((FrameLayout) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper once, running what OK posted.
        await(() -> true);
    }

    public static long millis(File file) {
        return MediaScanner.probeMillis(file);
    }

    /**
     * Head, codec options, then the output path: 8 + 6 + 1 = 15 entries for a video.
     */
    private static String[] concat(String[] head, String[] codec, String out) {
        String[] all = new String[head.length + codec.length + 1];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(codec, 0, all, head.length, codec.length);
        all[all.length - 1] = out;
        return all;
    }

    private static void run(String... command) {
        try {
            Process process = new ProcessBuilder(command).inheritIO().start();
            // inheritIO puts ffmpeg's errors in the test output, and any nonzero exit fails the
            // test.
            assertTrue("ffmpeg failed", process.waitFor() == 0);
        } catch (Exception e) {
            // Only exceptions are wrapped; the AssertionError above is an Error and passes through
            // unchanged.
            throw new AssertionError(e);
        }
    }
}
