// Stands in for com.writingminds:FFmpegAndroid's FFmpeg: its bundled binaries are Android executables,
// so this runs the host's ffmpeg from the PATH instead. Callbacks arrive on the main looper.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private volatile boolean running;

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Only checks that ffmpeg is on the host PATH and posts start, success and finish; the library
     * instead checks the device CPU and copies its binary.
     */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        if (!onPath()) {
            throw new FFmpegNotSupportedException("ffmpeg not found on the PATH");
        }
        post(handler::onStart);
        post(handler::onSuccess);
        post(handler::onFinish);
    }

    public synchronized void execute(String[] cmd, ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        running = true;
        post(handler::onStart);
        // Prepends -y and -nostdin, so every command overwrites existing output; the library runs
        // the given arguments after its binary path alone.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-nostdin"));
        command.addAll(Arrays.asList(cmd));
        new Thread(() -> run(command, handler)).start();
    }

    private void run(List<String> command, ExecuteBinaryResponseHandler handler) {
        StringBuilder output = new StringBuilder();
        boolean ok = false;
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // readLine ends a line at \r as well as \n, so progress lines come one by one
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                String progress = line;
                post(() -> handler.onProgress(progress));
            }
            ok = process.waitFor() == 0;
        } catch (Exception e) {
            output.append(e);
        }
        running = false;
        String result = output.toString();
        if (ok) {
            post(() -> handler.onSuccess(result));
        } else {
            post(() -> handler.onFailure(result));
        }
        post(handler::onFinish);
    }

    private static boolean onPath() {
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            if (new File(dir, "ffmpeg").canExecute()) {
                return true;
            }
        }
        return false;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
