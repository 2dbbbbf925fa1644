/*
 * Loads the FFmpeg binary when the application process is created, before any activity starts, so
 * later FFmpeg commands have it available. Every response callback is empty or only defers to its
 * parent, and any exception, including an unsupported device, is only printed, so a failed load
 * stays silent here.
 */
package com.renmezo.audiovideocutter;

import android.app.Application;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FFmpeg instance = FFmpeg.getInstance(this);
        try {
            instance.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    super.onFailure();
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess() {
                }
            });
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
