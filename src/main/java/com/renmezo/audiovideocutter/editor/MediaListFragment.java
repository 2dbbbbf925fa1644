/*
 * Shows device audio files in one of two modes, chosen when the fragment is made. In saved mode
 * the toolbar and floating button are hidden, rows support multi-selection and an action dialog,
 * and a tap opens the file in another app. Otherwise a tap, or a file picked through the button,
 * opens RingdroidEditActivity with request code 1. When that screen returns RESULT_OK, the main
 * layout is replaced by the audio tab of StudioFragment.
 */
package com.renmezo.audiovideocutter.editor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renmezo.audiovideocutter.adapter.MediaAdapter;
import com.renmezo.audiovideocutter.model.AudioItem;
import com.renmezo.audiovideocutter.model.MediaItem;
import com.renmezo.audiovideocutter.util.AudioStore;
import com.renmezo.audiovideocutter.util.DebugLog;
import com.renmezo.audiovideocutter.util.FileUriHelper;
import com.renmezo.audiovideocutter.ringdroid.RingdroidEditActivity;
import com.renmezo.audiovideocutter.touch.SwipeStateListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.satella.videoaudiocutandmerge.R;

import java.io.File;
import java.util.List;

public class MediaListFragment extends BaseListFragment {
    /**
     * Set through newInstance, which keeps it in the arguments too, so a fragment the system
     * recreates reads it back in onCreate.
     */
    private boolean savedMode;

    public static MediaListFragment newInstance(boolean saved) {
        MediaListFragment fragment = new MediaListFragment();
        fragment.savedMode = saved;
        Bundle args = new Bundle();
        args.putBoolean("saved_mode", saved);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedMode = requireArguments().getBoolean("saved_mode");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.debug("onActivityResult");
        // 1: request code used when starting the cut screen
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                StudioFragment fragment = StudioFragment.newInstance(StudioFragment.TAB_AUDIO);
                requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, fragment).commit();
            }
        }
    }

    @Override
    protected void loadItems() {
        List<AudioItem> currItems;
        // Runs on the load task's background thread. Saved mode loads only saved audios, and the
        // other mode loads all audios.
        if (savedMode) currItems = AudioStore.getSavedAudios(getContext());
        else currItems = AudioStore.getAllAudios(getContext());

        // Both lists are filled: items is the adapter's shown list, and setItems gives search its
        // full list.
        items.addAll(currItems);
        adapter.setItems(currItems);
    }


    @Override
    protected void setupAdapter() {
        int itemLayoutRes = R.layout.item_audio;
        int adLayoutRes = R.layout.item_audio_ads;
        adapter = new MediaAdapter(getContext(), items, itemLayoutRes, adLayoutRes);
        // Only saved mode gets the select listener. Elsewhere long presses do nothing and every
        // tap goes to onItemClick.
        adapter.setSelectionMode(savedMode);
        if (savedMode) {
            adapter.setSelectListener(new SwipeStateListener() {
                @Override
                public void onSwipeStart(int pos) {
                    // Stored before the dialog opens, because each action callback reads items at
                    // this index. Showing the dialog in the child fragment manager lets a
                    // recreated dialog find this fragment as its listener.
                    selectedPosition = pos;
                    ActionDialogFragment dialogFragment = ActionDialogFragment
                            .newInstance(items.get(pos).getTitle(), MediaListFragment.this);
                    dialogFragment.show(getChildFragmentManager(), null);
                }

                @Override
                public void onSwipeEnd(int pos) {
                    // The count reaches StudioFragment only when it is the fragment in the main
                    // layout. Otherwise the change is not reported.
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
        requireActivity().finish();
    }

    @Override
    protected void openFilePicker() {
        //create a file chooser dialog
        DialogProperties properties = new DialogProperties();
        // Single mode with file selection only, starting from the library's default folder and
        // listing only the given audio extensions, so paths holds one entry.
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        properties.root = new File(DialogConfigs.DEFAULT_DIR);
        properties.error_dir = new File(DialogConfigs.DEFAULT_DIR);
        properties.offset = new File(DialogConfigs.DEFAULT_DIR);
        properties.extensions = new String[]{".mp3", ".wav", ".aac", ".m4a", ".3gpp", ".amr"};
        FilePickerDialog dialog = new FilePickerDialog(getActivity(), properties);
        dialog.setTitle(getString(R.string.title_select_audio));
        //get return files
        dialog.setDialogSelectionListener(paths -> {
            String filePath = paths[0];
            // Takes the text after the last slash, so /sdcard/Music/song.mp3 gives song.mp3. A
            // path with no slash gives the whole path, since -1 + 1 is 0, and a path ending in a
            // slash is also used whole.
            String fileName = filePath.lastIndexOf("/") + 1 >= filePath.length() ? filePath
                    : filePath.substring(filePath.lastIndexOf("/") + 1);

            Intent intent = new Intent(getActivity(), RingdroidEditActivity.class);
            intent.setAction(Intent.ACTION_EDIT);
            intent.putExtra("file_path", filePath);
            intent.putExtra("file_name", fileName);
            // Code 1 is the request code onActivityResult checks.
            startActivityForResult(intent, 1);

        });
        dialog.show();
    }

    @Override
    protected void updateToolbar() {
        if (savedMode) {
            toolbar.setVisibility(View.GONE);
            fab.hide();
        } else {
            toolbar.setTitle(R.string.audio_cutter);
        }
    }

    @Override
    protected void onItemClick(int position) {
        if (savedMode) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The read grant lets the player app open the URI from FileUriHelper.
            Uri uri = FileUriHelper.getUri(getContext(), new File(items.get(position).getPath()));
            intent.setDataAndType(uri, "audio/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } else {
            MediaItem item = items.get(position);
            Intent intent = new Intent(getActivity(), RingdroidEditActivity.class);
            intent.setAction(Intent.ACTION_EDIT);
            intent.putExtra("file_path", item.getPath());
            // Here the item title is passed as the name, while the picker passes the file name
            // with its extension.
            intent.putExtra("file_name", item.getTitle());
            startActivityForResult(intent, 1);
        }
    }

}
