/*
 * Cuts a part out of the audio file whose path arrives in the "file_path" extra. Two seek bars
 * hold the start and the end in ms over the file's duration, and the listener keeps the start at
 * or before the end. save rounds both to whole seconds and asks for a name. startCut then runs
 * ffmpeg to write an mp3 into the audio output folder while a horizontal progress dialog follows
 * ffmpeg's progress lines. On success the file is added to the media store and the activity
 * finishes with RESULT_OK; on failure fail deletes the partial output and shows an alert.
 */
package com.renmezo.audiovideocutter.ringdroid;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.renmezo.audiovideocutter.util.AudioStore;
import com.renmezo.audiovideocutter.util.DebugLog;
import com.renmezo.audiovideocutter.util.ExternalAppLauncher;
import com.renmezo.audiovideocutter.util.InputDialog;
import com.renmezo.audiovideocutter.util.MediaUtils;
import com.renmezo.audiovideocutter.util.ToastHelper;
import com.satella.videoaudiocutandmerge.R;

import java.io.File;
import java.util.Locale;

/**
 * Audio cutter: picks a start and an end within the file and saves that part with ffmpeg as an mp3.
 */
public class RingdroidEditActivity extends AppCompatActivity {

    private String filePath;
    private SeekBar seekStart;
    private SeekBar seekEnd;
    private TextView textStart;
    private TextView textEnd;
    private ProgressDialog progressDialog;
    private String outputPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringdroid_edit);
        filePath = getIntent().getStringExtra("file_path");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("file_name"));
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.inflateMenu(R.menu.edit_options);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_save) {
                save();
                return true;
            }
            return false;
        });

        // The length in ms is cast to int. When the duration is unknown it is 0, so both bars get
        // max 0 and save refuses.
        int length = (int) MediaUtils.getDuration(filePath);
        seekStart = findViewById(R.id.seek_start);
        seekEnd = findViewById(R.id.seek_end);
        textStart = findViewById(R.id.text_start);
        textEnd = findViewById(R.id.text_end);
        seekStart.setMax(length);
        seekEnd.setMax(length);
        // The end bar starts at the full length, so the initial range is the whole file.
        seekEnd.setProgress(length);
        textStart.setText(formatTime(0));
        textEnd.setText(formatTime(length));

        // The start is kept at or before the end, whichever bar moves.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // setProgress calls this listener again with the clamped value, which then reaches
                // the else branch and updates the text. For example, with the end at 30000,
                // dragging the start to 35000 sets it to 30000 and the text shows "00:30".
                if (bar == seekStart && progress > seekEnd.getProgress()) {
                    bar.setProgress(seekEnd.getProgress());
                } else if (bar == seekEnd && progress < seekStart.getProgress()) {
                    bar.setProgress(seekStart.getProgress());
                } else {
                    (bar == seekStart ? textStart : textEnd).setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        };
        seekStart.setOnSeekBarChangeListener(listener);
        seekEnd.setOnSeekBarChangeListener(listener);
    }

    /**
     * Minutes do not wrap at an hour: 75500 ms gives "01:15" and 3720000 ms gives "62:00".
     */
    private static String formatTime(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private void save() {
        // ffmpeg takes whole seconds, so a short part can round to zero and is refused.
        int start = Math.round(seekStart.getProgress() / 1000f);
        // Example: 1400 and 2600 ms round to 1 and 3, giving 2 seconds. 1600 and 2400 ms both
        // round to 2, giving 0, which is refused even though they are 800 ms apart.
        int end = Math.round(seekEnd.getProgress() / 1000f);
        int duration = end - start;
        if (duration <= 0) {
            ToastHelper.show(this, R.string.msg_audio_duration_is_zero, Toast.LENGTH_LONG);
            return;
        }
        // The name box starts with a timestamped "AC_" name, and the trimmed input becomes the
        // file name and the store title.
        InputDialog.show(this, getString(R.string.title_save_audio), ExternalAppLauncher.createFileName("AC_"), s -> {
            if (TextUtils.isEmpty(s.trim())) {
                ToastHelper.show(this, R.string.msg_title_empty, Toast.LENGTH_SHORT);
            } else {
                startCut(s.trim(), start, duration);
            }
        });
    }

    private void startCut(String name, int start, int duration) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.progress_dialog_saving));
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.show();

        // Gives the audio output folder, then the name plus ".mp3". outputPath is stored in a
        // field because fail and onSuccess read it later.
        outputPath = ExternalAppLauncher.buildFilePath(ExternalAppLauncher.getAudioOutputDirectory(), name, ".mp3");
        // re-encoded, since the source may be any audio format
        String[] cmd = {"-ss", String.valueOf(start), "-i", filePath, "-t", String.valueOf(duration),
                "-acodec", "libmp3lame", outputPath};
        // "-ss" before "-i" seeks the input to start seconds, and "-t" limits the output to
        // duration seconds.
        try {
            // The callbacks arrive on the main looper.
            FFmpeg.getInstance(this).execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onProgress(String message) {
                    // duration is in seconds here. For example, "time=00:00:05.00" with a duration
                    // of 10 gives 50.
                    int progress = ExternalAppLauncher.parseProgress(message, duration);
                    // A 0 (a line without a time) is skipped so the bar does not jump back, and
                    // once the bar reaches 100 it is no longer changed.
                    if (progress != 0 && progressDialog.getProgress() != 100) {
                        progressDialog.setProgress(progress);
                    }
                }

                @Override
                public void onSuccess(String message) {
                    progressDialog.dismiss();
                    // The store row takes its size and duration from the newly written file.
                    AudioStore.insertAudio(RingdroidEditActivity.this, outputPath, name);
                    ToastHelper.show(RingdroidEditActivity.this, R.string.msg_save_audio_success, Toast.LENGTH_SHORT);
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(String message) {
                    DebugLog.error("ffmpeg onFailure " + message);
                    fail();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // When another ffmpeg command is already running, the same cleanup and alert as a
            // failed run follow.
            fail();
        }
    }

    private void fail() {
        // progressDialog and outputPath were both set in startCut before any path reaches here.
        progressDialog.dismiss();
        // Removes any partial output.
        new File(outputPath).delete();
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.alert_title_failure)
                .setMessage(R.string.write_error)
                .setPositiveButton(R.string.alert_ok_button, null)
                .show();
    }
}
