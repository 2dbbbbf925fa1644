/*
 * Lists videos in one of two modes, filling the hooks of BaseListFragment (loadItems,
 * setupAdapter, updateToolbar, onItemClick, openFilePicker, closeScreen) and using the inherited
 * items, adapter, toolbar, fab and selectedPosition. In studio mode it lists saved videos, enables
 * selection, reports the selected count to StudioFragment and opens a tapped file in an external
 * viewer. Otherwise it lists all videos, and both tapping an item and picking a file open
 * VideoCutterFragment on the back stack.
 */
package com.renmezo.audiovideocutter.editor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;

import com.renmezo.audiovideocutter.adapter.MediaAdapter;
import com.renmezo.audiovideocutter.touch.SwipeStateListener;
import com.renmezo.audiovideocutter.model.VideoItem;
import com.renmezo.audiovideocutter.util.FileUriHelper;
import com.renmezo.audiovideocutter.util.MediaUtils;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.satella.videoaudiocutandmerge.R;

import java.io.File;
import java.util.List;

public class VideoListFragment extends BaseListFragment {

  /**
   * Kept in the arguments too, so a fragment the system recreates reads it back in onCreate.
   */
  private boolean studioMode;

  /**
   * The flag is set on the instance and also stored in the arguments that onCreate reads.
   */
  public static VideoListFragment newInstance(boolean studioMode) {
    VideoListFragment fragment = new VideoListFragment();
    fragment.studioMode = studioMode;
    Bundle args = new Bundle();
    args.putBoolean("studio_mode", studioMode);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requireArguments throws if there are no arguments, so instances must come from newInstance.
    studioMode = requireArguments().getBoolean("studio_mode");
  }

  @Override
  protected void loadItems() {
    List<VideoItem> videos;
    if (studioMode) {
      videos = MediaUtils.getSavedVideos(getContext());
    } else {
      videos = MediaUtils.getAllVideos(getContext());
    }
    // The loaded list is appended to items and also handed to the adapter.
    items.addAll(videos);
    adapter.setItems(videos);
  }

  @Override
  protected void setupAdapter() {
    // The adapter is built over the same items list that loadItems appends to and the click
    // handlers index.
    adapter = new MediaAdapter(getContext(), items, R.layout.item_video, R.layout.item_video_ads);
    // Selection is enabled only in studio mode.
    adapter.setSelectionMode(studioMode);
    if (studioMode) {
      adapter.setSelectListener(new SwipeStateListener() {
        @Override
        public void onSwipeStart(int position) {
          // The swiped position is stored before the action dialog opens. The dialog receives this
          // fragment as its second argument.
          selectedPosition = position;
          ActionDialogFragment
              .newInstance(items.get(position).getName(), VideoListFragment.this)
              .show(getChildFragmentManager(), null);
        }

        @Override
        public void onSwipeEnd(int position) {
          // The new selected count reaches the toolbar only when a StudioFragment is the screen in
          // main_layout; otherwise nothing is updated.
          Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.main_layout);
          if (fragment instanceof StudioFragment) {
            ((StudioFragment) fragment).setSelectionCount(adapter.getSelectedCount());
          }
        }
      });
    }
  }

  @Override
  protected void closeScreen() {
    // Closing this screen finishes the hosting activity.
    requireActivity().finish();
  }

  @Override
  protected void openFilePicker() {
    DialogProperties properties = new DialogProperties();
    // One file only. The first entry of the returned paths is used below.
    properties.selection_mode = DialogConfigs.SINGLE_MODE;
    properties.selection_type = DialogConfigs.FILE_SELECT;
    properties.root = new File(DialogConfigs.DEFAULT_DIR);
    properties.error_dir = new File(DialogConfigs.DEFAULT_DIR);
    properties.offset = new File(DialogConfigs.DEFAULT_DIR);
    // The picker offers only files that match these extension strings.
    properties.extensions = new String[]{".mp4", "m4v", "mkv", "mov", ".avi", ".wmv", ".flv", ".3gp", ".webm", ".ts"};
    FilePickerDialog pickDialog = new FilePickerDialog(getActivity(), properties);
    pickDialog.setTitle(getString(R.string.title_select_video));
    pickDialog.setDialogSelectionListener(paths -> {
      // The display name is the last path segment. Adding to the back stack lets back return to
      // this list.
      VideoCutterFragment fragment = VideoCutterFragment.newInstance(new File(paths[0]).getName(), paths[0]);
      requireActivity().getSupportFragmentManager().beginTransaction()
          .replace(R.id.main_layout, fragment)
          .addToBackStack(null)
          .commit();
    });
    pickDialog.show();
  }

  @Override
  protected void updateToolbar() {
    if (studioMode) {
      // The toolbar and FAB are hidden because the enclosing StudioFragment supplies its own
      // toolbar.
      toolbar.setVisibility(View.GONE);
      fab.hide();
    } else {
      toolbar.setTitle(R.string.video_cutter);
    }
  }

  @Override
  protected void onItemClick(int position) {
    if (studioMode) {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      // A content Uri from FileUriHelper, typed as video/mp4 with read permission granted, lets an
      // outside viewer play the saved file.
      intent.setDataAndType(FileUriHelper.getUri(getContext(), new File(items.get(position).getPath())), "video/mp4");
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      startActivity(intent);
    } else {
      // Opens the cutter for the tapped video, and back returns here.
      VideoCutterFragment fragment = VideoCutterFragment.newInstance(items.get(position).getName(), items.get(position).getPath());
      requireActivity().getSupportFragmentManager().beginTransaction()
          .replace(R.id.main_layout, fragment)
          .addToBackStack(null)
          .commit();
    }
  }

}
