package com.renmezo.audiovideocutter.merge;

import androidx.fragment.app.m;

import b.a.b.a.f;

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
 * thread.
 */
class MergeCallback extends f
{

    final MergeThread mergeThread;

    MergeCallback(MergeThread mergeThread)
    {
        super();
        this.mergeThread = mergeThread;
    }

    @Override
    public void b(String message)
    {
        DebugLog.a("onFailure " + message);
        // The partial output is removed so a failed merge leaves no broken file.
        mergeThread.fragment.progressDialog.dismiss();
        File outFile = new File(mergeThread.fragment.outputPath);
        if (outFile.exists())
        {
            outFile.delete();
        }
        Runnable showMessageTask = () -> {
            mergeThread.fragment.showErrorDialog(mergeThread.fragment.getString(R.string.write_error));
        };
        mergeThread.fragment.handler.post(showMessageTask);
    }

    @Override
    public void n()
    {

    }

    @Override
    public void c(String message)
    {
        DebugLog.a("onSuccess " + message);
        mergeThread.fragment.progressDialog.dismiss();
        long duration = mergeThread.duration;
        Runnable runnable = () -> {
            StudioFragment studioFragment;
            if (mergeThread.fragment.selectType == 1)
            {
                ToastHelper.a(mergeThread.fragment.getContext(), mergeThread.fragment.getString(R.string.msg_save_audio_success), 0);
                AudioStore.a(mergeThread.fragment.getContext(), mergeThread.fragment.outputPath, mergeThread.fragment.outputTitle);
                studioFragment = StudioFragment.newInstance(0);
            } else
            {
                ToastHelper.a(mergeThread.fragment.getContext(), mergeThread.fragment.getString(R.string.msg_save_video_success), 0);
                MediaUtils.a(mergeThread.fragment.getContext(), mergeThread.fragment.outputPath, mergeThread.fragment.outputTitle, duration);
                studioFragment = StudioFragment.newInstance(1);
            }
            m transaction = mergeThread.fragment.requireActivity().t().a();
            transaction.b(R.id.main_layout, studioFragment);
            // After stop, state may already be saved, so the change is committed allowing state
            // loss.
            if (mergeThread.fragment.resumed)
            {
                transaction.a();
            } else
            {
                transaction.b();
            }
        };
        mergeThread.fragment.handler.post(runnable);// post Runnable object
    }

    @Override
    public void a()
    {

    }

    @Override
    public void d(String progress)
    {
        if (mergeThread.duration > 0)
        {
            // Turns duration into whole seconds for the progress math: 125000 ms gives 125.
            long millis = mergeThread.duration / 1000;
            int completed = ExternalAppLauncher.a(progress, millis);
            // Progress only moves when a value was read, and stops once it hits 100.
            if (completed > 0 &&
                    mergeThread.fragment.progressDialog.getProgress() != 100)
            {
                mergeThread.fragment.progressDialog.setProgress(completed);
            }
        }
    }
}
