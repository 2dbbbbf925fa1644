// Stands in for com.writingminds:FFmpegAndroid's ExecuteBinaryResponseHandler.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onFinish() {
    }

    public void onFailure(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onProgress(String message) {
    }
}
