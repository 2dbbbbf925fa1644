/*
 * Background thread that chooses the output path and launches the FFmpeg concat that merges the
 * listed files. It writes the path into the fragment's outputPath before executing, and
 * MergeCallback later reads that path to register or delete the file. The duration is kept only
 * for progress. If FFmpeg is already running a command, the progress dialog is closed and an error
 * is posted to the main thread.
 */
package com.renmezo.audiovideocutter.merge;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import com.renmezo.audiovideocutter.util.ExternalAppLauncher;
import com.satella.videoaudiocutandmerge.R;

class MergeThread extends Thread
{

    final MergeFragment fragment;
    final String listPath;
    /**
     * Summed input length in milliseconds, used by MergeCallback to turn FFmpeg progress into a
     * percentage.
     */
    final long duration;

    MergeThread(MergeFragment fragment, String listPath, long duration)
    {
        super();
        this.fragment = fragment;
        this.listPath = listPath;
        this.duration = duration;
    }

    @Override
    public void run()
    {
        if (fragment.selectType == 1)
        {
            String outputDir = ExternalAppLauncher.getAudioOutputDirectory();
            // Audio goes to the audio output folder as .mp3, video to the general output folder as
            // .mp4, named by the confirmed title.
            fragment.outputPath = ExternalAppLauncher.buildFilePath(outputDir, fragment.outputTitle, ".mp3");
        } else
        {
            String outputDir = ExternalAppLauncher.getOutputDirectory();
            fragment.outputPath = ExternalAppLauncher.buildFilePath(outputDir, fragment.outputTitle, ".mp4");
        }

        // Reads the file list with the concat demuxer; -safe 0 lets it accept absolute paths, and
        // -c copy joins the streams without re-encoding.
        String[] command = {
                "-f",
                "concat",
                "-safe",
                "0",
                "-i", listPath,
                "-c",
                "copy",
                "-metadata",
                "title=" + fragment.outputTitle,
                fragment.outputPath};
        FFmpeg ffmpeg = FFmpeg.getInstance(fragment.getActivity());
        try
        {
            // Hands the command to the FFmpeg library, and results arrive later through
            // MergeCallback.
            ffmpeg.execute(command, new MergeCallback(this));
        } catch (FFmpegCommandAlreadyRunningException e)
        {
            e.printStackTrace();
            fragment.progressDialog.dismiss();
            // The error dialog touches views, so it is posted to the fragment's main-thread
            // handler.
            Runnable showErrorTask = () -> {
                if (fragment.selectType == 1)
                {
                    fragment.showErrorDialog(fragment.getString(R.string.msg_cannot_merge_audio));
                } else
                {
                    fragment.showErrorDialog(fragment.getString(R.string.msg_cannot_merge_video));
                }

            };
            fragment.handler.post(showErrorTask);// post Runnable object
        }
    }
}
