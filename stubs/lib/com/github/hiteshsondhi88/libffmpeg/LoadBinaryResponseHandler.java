// Stands in for com.writingminds:FFmpegAndroid's LoadBinaryResponseHandler.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onStart() {
    }

    public void onFinish() {
    }

    public void onFailure() {
    }

    public void onSuccess() {
    }
}
