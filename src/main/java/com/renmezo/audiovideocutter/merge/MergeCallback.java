/*
 * Relays FFmpeg's merge outcome to MergeFragment, reaching the fragment through the MergeThread
 * that started the command and reading its outputPath, selectType and handler. On success it
 * registers the new file through AudioStore or MediaUtils, shows a toast and swaps in the studio
 * screen on the audio or video tab. On failure it deletes any partial output and shows a
 * write-error dialog. Progress lines are measured against the thread's total duration to move the
 * progress bar.
 */
package com.renmezo.audiovideocutter.merge;

import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;

import com.renmezo.audiovideocutter.editor.StudioFragment;
import com.renmezo.audiovideocutter.util.AudioStore;
import com.renmezo.audiovideocutter.util.DebugLog;
import com.renmezo.audiovideocutter.util.ExternalAppLauncher;
import com.renmezo.audiovideocutter.util.MediaUtils;
import com.renmezo.audiovideocutter.util.ToastHelper;
import com.satella.videoaudiocutandmerge.R;

import java.io.File;

/**
 * Receives merge results; progress and dismiss calls reach the fragment's views from the callback
 * thread. A fragment destroyed while the merge ran has no dialog, and once detached shows nothing.
 */
class MergeCallback extends ExecuteBinaryResponseHandler
{

    /**
     * Source of the fragment, of the total duration and, through the fragment, of the output path
     * the thread chose before running FFmpeg.
     */
    final MergeThread mergeThread;

    MergeCallback(MergeThread mergeThread)
    {
        super();
        this.mergeThread = mergeThread;
    }

    @Override
    public void onFailure(String message)
    {
        DebugLog.debug("onFailure " + message);
        if (mergeThread.fragment.progressDialog != null)
        {
            mergeThread.fragment.progressDialog.dismiss();
        }
        // Removes a partly written output so a failed merge leaves no broken file behind.
        File outFile = new File(mergeThread.fragment.outputPath);
        if (outFile.exists())
        {
            outFile.delete();
        }
        // The dialog needs the main thread, so it runs through the fragment's handler, which was
        // created on that thread.
        Runnable showMessageTask = () -> {
            if (!mergeThread.fragment.isAdded())
            {
                return;
            }
            mergeThread.fragment.showErrorDialog(mergeThread.fragment.getString(R.string.write_error));
        };
        mergeThread.fragment.handler.post(showMessageTask);
    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void onSuccess(String message)
    {
        DebugLog.debug("onSuccess " + message);
        if (mergeThread.fragment.progressDialog != null)
        {
            mergeThread.fragment.progressDialog.dismiss();
        }
        // Copied into a local so the posted runnable uses the total summed before the merge began.
        long duration = mergeThread.duration;
        Runnable runnable = () -> {
            if (!mergeThread.fragment.isAdded())
            {
                return;
            }
            StudioFragment studioFragment;
            if (mergeThread.fragment.selectType == 1)
            {
                ToastHelper.show(mergeThread.fragment.getContext(), mergeThread.fragment.getString(R.string.msg_save_audio_success), Toast.LENGTH_SHORT);
                // Audio results are registered with the chosen title; video results also pass the
                // duration, through MediaUtils.insertVideo.
                AudioStore.insertAudio(mergeThread.fragment.getContext(), mergeThread.fragment.outputPath, mergeThread.fragment.outputTitle);
                studioFragment = StudioFragment.newInstance(StudioFragment.TAB_AUDIO);
            } else
            {
                ToastHelper.show(mergeThread.fragment.getContext(), mergeThread.fragment.getString(R.string.msg_save_video_success), Toast.LENGTH_SHORT);
                MediaUtils.insertVideo(mergeThread.fragment.getContext(), mergeThread.fragment.outputPath, mergeThread.fragment.outputTitle, duration);
                studioFragment = StudioFragment.newInstance(StudioFragment.TAB_VIDEO);
            }
            FragmentTransaction transaction = mergeThread.fragment.requireActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_layout, studioFragment);
            // resumed is true only between onResume and onStop; after that a plain commit could be
            // refused because the fragment state may already be saved, so the loss-tolerant commit
            // is used.
            if (mergeThread.fragment.resumed)
            {
                transaction.commit();
            } else
            {
                transaction.commitAllowingStateLoss();
            }
        };
        mergeThread.fragment.handler.post(runnable);// post Runnable object
    }

    @Override
    public void onFinish()
    {

    }

    @Override
    public void onProgress(String progress)
    {
        // With a zero total there is nothing to measure progress against, so progress lines are
        // ignored.
        if (mergeThread.duration > 0)
        {
            // Integer division drops milliseconds, so 90500 ms becomes 90 seconds.
            long seconds = mergeThread.duration / 1000;
            int completed = ExternalAppLauncher.parseProgress(progress, seconds);
            // Only positive values are applied, and once the bar reads 100 it is left there.
            if (completed > 0 && mergeThread.fragment.progressDialog != null &&
                    mergeThread.fragment.progressDialog.getProgress() != 100)
            {
                mergeThread.fragment.progressDialog.setProgress(completed);
            }
        }
    }
}
