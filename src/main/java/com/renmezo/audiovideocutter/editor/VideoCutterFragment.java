/*
 * Trims one video. A timeline sets the start and end, a video view previews them, and saving runs
 * an ffmpeg stream copy, then opens the studio on its video tab. Save converts the timeline's
 * fractions to whole seconds, showSaveDialog asks for a name, and startCut shows a progress dialog
 * and starts CutThread. CutThread builds the output path and command and hands them to FFmpeg with
 * a CutCallback. The callbacks update progress, and they post any work that changes screens to the
 * fragment's Handler. The thread and the callback share state with the fragment through its
 * package-visible fields filePath, outputPath, outputName, progressDialog, handler and resumed.
 */
package com.renmezo.audiovideocutter.editor;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import com.renmezo.audiovideocutter.util.DebugLog;
import com.renmezo.audiovideocutter.util.ExternalAppLauncher;
import com.renmezo.audiovideocutter.util.InputDialog;
import com.renmezo.audiovideocutter.util.MediaUtils;
import com.renmezo.audiovideocutter.util.ToastHelper;
import com.renmezo.audiovideocutter.video.MyVideoView_Old;
import com.renmezo.audiovideocutter.video.VideoControllerView;
import com.renmezo.audiovideocutter.video.VideoTimelineView;
import com.satella.videoaudiocutandmerge.R;

import java.io.File;

public class VideoCutterFragment extends Fragment implements Runnable {

  private String fileName;
  /**
   * Source video path from the arguments. CutThread reads it as the ffmpeg input.
   */
  String filePath;
  private MyVideoView_Old videoView;
  private VideoTimelineView timeline;
  /**
   * Set by CutThread before ffmpeg runs. It is deleted on failure and registered on success.
   */
  String outputPath;
  /**
   * First holds the suggested default name, then the name the user confirmed in startCut.
   */
  String outputName;
  private VideoControllerView controller;
  /**
   * Created for each cut. onDestroy dismisses it and sets it to null, which is why the callbacks
   * check it for null.
   */
  ProgressDialog progressDialog;
  private Thread cutThread = null;
  /**
   * Created without a Looper in onViewCreated, so it posts to the main thread. The ffmpeg
   * callbacks use it to reach the UI.
   */
  Handler handler = null;
  /**
   * True from onResume until onStop. It decides whether the final transaction uses commit or
   * commitAllowingStateLoss.
   */
  boolean resumed = false;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_video_cutter, container, false);
  }

  @Override
  public void onDestroy() {
    // Drops the reference only; a running cut keeps going and its callbacks still reach this
    // fragment, which then has no dialog and, once detached, shows nothing.
    cutThread = null;
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Playback stops when the fragment leaves the foreground, and updatePausePlay keeps the
    // controller's play/pause button in step.
    videoView.pause();
    controller.updatePausePlay();
  }

  @Override
  public void onResume() {
    super.onResume();
    resumed = true;
  }

  @Override
  public void onStop() {
    resumed = false;
    super.onStop();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (getArguments() == null) {
      requireActivity().getSupportFragmentManager().popBackStack();
    }

    // These keys match the ones written by newInstance.
    fileName = getArguments().getString("file_name");
    filePath = getArguments().getString("file_path");

    handler = new Handler();

    // setupVideoView assigns videoView and controller, which the timeline and toolbar listeners
    // use.
    setupVideoView(view);

    setupToolbar(view);

    setupTimeline(view);
  }

  /**
   * Pauses and seeks to the start of the selection. The seek is posted, so it runs after the
   * current message. For example, a left handle at 0.25 of a 40000 ms video seeks to 10000 ms.
   */
  @Override
  public void run() {
    videoView.pause();
    new Handler().post(() -> videoView.seekTo((int) (timeline.getLeftProgress() * timeline.getVideoLength())));
  }

  private void setupTimeline(View view) {
    timeline = view.findViewById(R.id.video_timeline);
    timeline.reset();
    timeline.setVideoPath(filePath);
    // Each handle drag pauses playback, seeks to the dragged time and resets the controller's
    // start and end in ms from the handle fractions.
    timeline.setOnProgressChangeListener((progress, progressTime) -> {
      if (videoView.isPlaying()) {
        videoView.pause();
        controller.updatePausePlay();
      }
      videoView.seekTo((int) progressTime);
      controller.setStartTime((int) (timeline.getLeftProgress() * timeline.getVideoLength()));
      controller.setEndTime((int) (timeline.getRightProgress() * timeline.getVideoLength()));
    });
  }

  private void setupVideoView(View view) {
    videoView = view.findViewById(R.id.video_view);
    videoView.setDependentView(view.findViewById(R.id.foreground_video));
    videoView.setVideoPath(filePath);
    videoView.setMediaListener(new MyVideoView_Old.MediaListener() {
      @Override
      public void onPause() {

      }

      @Override
      public void onPlay() {

      }

      @Override
      public void onProgress(long pos) {

      }
    });
    videoView.setOnPreparedListener(mediaPlayer -> {
      // start and pause once so the first frame is shown
      videoView.setHandleListener(false);
      videoView.start();
      videoView.pause();
      videoView.setHandleListener(true);
      // The end starts at the full length in ms, so the first selection covers the whole video.
      controller.setEndTime((int) timeline.getVideoLength());
    });
    // This is the same view registered above as the video view's dependent view.
    controller = view.findViewById(R.id.foreground_video);
    controller.setViewVideoView(videoView);
  }

  /**
   * Passes the display name and path through the arguments that onViewCreated reads.
   */
  static VideoCutterFragment newInstance(String fileName, String filePath) {
    VideoCutterFragment fragment = new VideoCutterFragment();
    Bundle args = new Bundle();
    args.putString("file_name", fileName);
    args.putString("file_path", filePath);
    fragment.setArguments(args);
    return fragment;
  }

  private void setupToolbar(View view) {
    Toolbar toolbar = view.findViewById(R.id.toolbar);
    toolbar.setTitle(fileName);
    toolbar.setNavigationIcon(R.drawable.ic_back);
    // Back pops the back stack, returning to the screen that added this fragment.
    toolbar.setNavigationOnClickListener(v -> requireActivity().getSupportFragmentManager().popBackStack());
    toolbar.inflateMenu(R.menu.edit_options);
    toolbar.setOnMenuItemClickListener(item -> {
      if (item.getItemId() == R.id.action_save) {

        videoView.pause();
        controller.updatePausePlay();

        // Fraction times length in ms, divided by 1000 and rounded, gives whole seconds. For
        // example, handles at 0.1 and 0.55 on a 61000 ms video give 6.1 → 6 and 33.55 → 34, so the
        // duration is 28.
        int start = Math.round((timeline.getLeftProgress() * timeline.getVideoLength()) / 1000);
        int end = Math.round((timeline.getRightProgress() * timeline.getVideoLength()) / 1000);
        DebugLog.debug(start + " - " + end);
        int duration = (end - start);

        // The duration is zero when both handles round to the same second, for example 5.2 s and
        // 5.4 s.
        if (duration <= 0) {
          ToastHelper.show(getContext(), getString(R.string.msg_video_duration_is_zero), Toast.LENGTH_LONG);
        } else {
          showSaveDialog(start, duration);
        }
        return true;
      } else {
        return false;
      }
    });
  }

  /**
   * The dialog cannot be cancelled, and OK leaves the cutter by popping the back stack.
   */
  private void showErrorDialog(String msg) {
    new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
        .setTitle(R.string.alert_title_failure)
        .setMessage(msg)
        .setPositiveButton(R.string.alert_ok_button, (dialog, which) ->
            requireActivity().getSupportFragmentManager().popBackStack())
        .setCancelable(false)
        .show();
  }

  private void showSaveDialog(int start, int duration) {
    outputName = ExternalAppLauncher.createFileName("VC_");
    InputDialog.show(getContext(), getString(R.string.title_save_video), outputName, s -> {
      // An empty name only shows a toast, and no cut starts.
      if (TextUtils.isEmpty(s)) {
        ToastHelper.show(getActivity(), getString(R.string.msg_title_empty), Toast.LENGTH_SHORT);
      } else {
        startCut(s, start, duration);
      }
    });
  }

  private void startCut(String outputName, final int start, final int duration) {

    this.outputName = outputName;

    // Progress runs from 0 to 100, and the dialog cannot be cancelled, so it stays up until a
    // callback or onDestroy dismisses it.
    progressDialog = new ProgressDialog(getActivity());
    progressDialog.setTitle(getString(R.string.progress_dialog_saving));
    progressDialog.setCancelable(false);
    progressDialog.setMax(100);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setProgress(0);
    progressDialog.show();

    // The thread holds the fragment directly and writes outputPath onto it.
    cutThread = new CutThread(this, start, duration);
    cutThread.start();
  }

  /**
   * A static nested class, so it reaches the fragment only through its explicit field. Its run
   * method only prepares and submits the ffmpeg command, and the results arrive through
   * CutCallback.
   */
  static class CutThread extends Thread {

    final VideoCutterFragment fragment;
    final int start;
    final int duration;

    CutThread(VideoCutterFragment fragment, int start, int duration) {
      this.fragment = fragment;
      this.start = start;
      this.duration = duration;
    }

    @Override
    public void run() {
      // The output is an .mp4 named by the user, placed in the app's output directory.
      fragment.outputPath = ExternalAppLauncher.buildFilePath(ExternalAppLauncher.getOutputDirectory(), fragment.outputName, ".mp4");
      // cut by stream copy, without re-encoding
      String[] commands = new String[]{"-ss", String.valueOf(start), "-i", fragment.filePath, "-t", String.valueOf(duration), "-c", "copy", fragment.outputPath};
      FFmpeg ffmpeg = FFmpeg.getInstance(fragment.getContext());
      try {
        ffmpeg.execute(commands, new CutCallback(this));
      } catch (FFmpegCommandAlreadyRunningException e) {
        e.printStackTrace();
        fragment.progressDialog.dismiss();

        Runnable runnable = () -> fragment.showErrorDialog(fragment.getString(R.string.msg_cannot_cut_video));
        fragment.handler.post(runnable);
      }
    }

    /**
     * Receives ffmpeg events and reaches the fragment, and the cut's duration, through the thread
     * it was built with.
     */
    static class CutCallback extends ExecuteBinaryResponseHandler {

      final CutThread thread;

      CutCallback(CutThread thread) {
        this.thread = thread;
      }

      @Override
      public void onFinish() {
        DebugLog.debug("ffmpeg onFinish");
      }

      @Override
      public void onFailure(String message) {
        DebugLog.error("ffmpeg onFailure " + message);
        // The dialog may already have been cleared by onDestroy.
        if (thread.fragment.progressDialog != null) {
          thread.fragment.progressDialog.dismiss();
        }
        // The partial output is removed so a failed cut leaves no file behind.
        File file = new File(thread.fragment.outputPath);
        if (file.exists()) {
          file.delete();
        }

        Runnable runnable = () -> {
          // The posted work can run after the fragment is detached, so it shows nothing then.
          if (thread.fragment.isAdded()) {
            thread.fragment.showErrorDialog(thread.fragment.getString(R.string.write_error));
          }
        };
        thread.fragment.handler.post(runnable);
      }

      @Override
      public void onSuccess(String msg) {
        DebugLog.debug("ffmpeg onSuccess " + msg);
        if (thread.fragment.progressDialog != null) {
          thread.fragment.progressDialog.dismiss();
        }

        // The duration is in seconds and becomes milliseconds when registered, so 28 becomes
        // 28000.
        final int duration = thread.duration;

        Runnable runnable = () -> {
          if (!thread.fragment.isAdded()) {
            return;
          }
          ToastHelper.show(thread.fragment.getContext(), thread.fragment.getString(R.string.msg_save_video_success), Toast.LENGTH_SHORT);
          // Registers the new file through MediaUtils with its path, name and length in ms.
          MediaUtils.insertVideo(thread.fragment.getContext(), thread.fragment.outputPath, thread.fragment.outputName, duration * 1000);

          // Replaces the current screen with the studio opened on its video tab, without adding to
          // the back stack.
          StudioFragment fragment = StudioFragment.newInstance(StudioFragment.TAB_VIDEO);
          FragmentTransaction trans = thread.fragment.requireActivity().getSupportFragmentManager().beginTransaction();
          trans.replace(R.id.main_layout, fragment);
          // A plain commit after the state has been saved throws IllegalStateException, so
          // commitAllowingStateLoss is used while not resumed.
          if (thread.fragment.resumed) {
            trans.commit();
          } else {
            trans.commitAllowingStateLoss();
          }
        };
        thread.fragment.handler.post(runnable);
      }

      @Override
      public void onProgress(String message) {
        // parseProgress is given the cut's duration in seconds. A result of 0 is ignored, and the
        // dialog stops updating once it reads 100.
        int progress = ExternalAppLauncher.parseProgress(message, thread.duration);
        if (progress != 0 && thread.fragment.progressDialog != null && thread.fragment.progressDialog.getProgress() != 100) {
          thread.fragment.progressDialog.setProgress(progress);
        }
      }

      @Override
      public void onStart() {
        DebugLog.debug("ffmpeg onStart");
      }
    }
  }
}
