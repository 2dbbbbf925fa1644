/*
 * Provides the shared list screen for media files: a toolbar with search, a RecyclerView fed by a
 * MediaAdapter, a floating button, and the rename, delete, share and details actions that a
 * subclass's dialog triggers. onViewCreated restores the chosen row and wires the toolbar, adapter
 * and list in that order. It then runs loadItems on a background thread and reveals the list when
 * loading finishes. Subclasses build the adapter over the items list, so the fragment and adapter
 * share one list object and a search narrows both. Every action reads items at selectedPosition,
 * an index into that shown list.
 */
package com.renmezo.audiovideocutter.editor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmezo.audiovideocutter.adapter.MediaAdapter;
import com.renmezo.audiovideocutter.model.AudioItem;
import com.renmezo.audiovideocutter.model.MediaItem;
import com.renmezo.audiovideocutter.model.VideoItem;
import com.renmezo.audiovideocutter.util.AudioStore;
import com.renmezo.audiovideocutter.util.ExternalAppLauncher;
import com.renmezo.audiovideocutter.util.FileUriHelper;
import com.renmezo.audiovideocutter.util.InputDialog;
import com.renmezo.audiovideocutter.util.MediaUtils;
import com.renmezo.audiovideocutter.util.ToastHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.satella.videoaudiocutandmerge.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment extends Fragment implements ActionDialogFragment.ActionListener {
    MediaAdapter adapter;
    /**
     * This is the same list object handed to the adapter, so filtering and removals there change
     * it directly.
     */
    List<MediaItem> items;
    /**
     * Set by the subclass before the action dialog opens; every action callback reads items at
     * this index. Saved with the instance state, as the dialog is.
     */
    int selectedPosition;
    Toolbar toolbar;
    FloatingActionButton fab;
    private View progressView;
    private RecyclerView recyclerView;
    private SearchView searchView;

    private void initToolbar(View view) {
        //get handle fab
        fab = (FloatingActionButton) view.findViewById(R.id.btn_choose_file);
        //get handle toolbar
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Called only after fab and toolbar are assigned, because subclasses hide or title them
        // here.
        updateToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> closeScreen());
        toolbar.inflateMenu(R.menu.menu_list);
        searchView = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both submit and every keystroke filter, so results follow typing as it happens.
                filterItems(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterItems(newText);
                return true;
            }
        });

    }

    private void initRecyclerView(View root) {
        progressView = root.findViewById(R.id.progress_loading);
        recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        fab.setOnClickListener(view -> openFilePicker());
    }

    private void initAdapter() {
        // Built empty here and filled later by loadItems on the background task.
        items = new ArrayList<>();
        setupAdapter();

        adapter.setClickListener(position -> {
            searchView.clearFocus();
            onItemClick(position);
        });
    }

    @Override
    public void onRename() {
        InputDialog.show(getActivity(), getString(R.string.rename),
                items.get(selectedPosition).getTitle(),
                newTitle -> { //get new title done
                    // Whitespace is trimmed first, so a name made only of spaces counts as empty
                    // and shows a toast instead of renaming.
                    String newName = newTitle.trim();
                    if (TextUtils.isEmpty(newName))
                        ToastHelper.show(getActivity(), R.string.msg_title_empty, 0);
                    else
                        applyRename(newName);
                });
    }

    @Override
    public void onDelete() {
        String title = getString(R.string.delete);
        String message = getString(R.string.confirm_delete_item);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The item is read when OK is pressed, not when the dialog opens.
                    MediaItem item = items.get(selectedPosition);
                    //delete on global provider
                    long result = -1;
                    if (item instanceof AudioItem) {
                        // A result above zero counts as success. An item of neither type keeps -1
                        // and reports failure.
                        result = AudioStore.deleteAudio(getContext(), item.getId());
                    } else if (item instanceof VideoItem) {
                        result = MediaUtils.deleteVideo(getContext(), item.getId());
                    }
                    // The file is removed only after the media store entry is gone. The row is
                    // then removed with a single-item notification at the index the action dialog
                    // used.
                    if (result > 0) { //and then delete on your system
                        File targetFile = new File(item.getPath());
                        if (targetFile.exists()) targetFile.delete();
                        adapter.removeItem(item);
                        adapter.notifyItemRemoved(selectedPosition);
                        ToastHelper.show(getContext(), getString(R.string.msg_delete_success), 0);
                    } else {
                        ToastHelper.show(getContext(), getString(R.string.msg_delete_failed), 0);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    public void onShare() {
        MediaItem item = items.get(selectedPosition);
        //check media type is audio or video.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Audio gets a wildcard type and video a fixed MP4 type. An item of neither kind is sent
        // with no type.
        if (item instanceof AudioItem) {
            shareIntent.setType("audio/*");
        } else if (item instanceof VideoItem) {
            shareIntent.setType("video/mp4");
        }
        Uri fileUri = FileUriHelper.getUri(getContext(), new File(item.getPath()));
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // The read grant lets the chosen app open the shared URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)));
    }

    @Override
    public void onDetails() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.detail);
        MediaItem item = items.get(selectedPosition);
        String detail = "Title: " + item.getTitle() + "\n" +
                "Size: " + ExternalAppLauncher.formatSize(item.getSize()) + "\n" +
                "Path: " + item.getPath();
        builder.setMessage(detail);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }


    protected abstract void onItemClick(int position);

    abstract protected void loadItems();

    protected abstract void setupAdapter();

    protected abstract void closeScreen();

    protected abstract void openFilePicker();

    protected abstract void updateToolbar();

    /**
     * Returns true when the back press was used up by clearing an open selection. It returns false
     * so the caller can go on with its normal back handling.
     */
    boolean handleBackPress() {
        if (adapter.getSelectedCount() > 0) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    void deleteSelected() {
        List<MediaItem> selectedMediaItemList = adapter.getSelectedItems();
        if (selectedMediaItemList.isEmpty()) return;
        // The loop runs over the adapter's selected list, which removeItem does not change, so
        // removing each item inside the loop is allowed. The selection is emptied only after the
        // loop. Files are deleted whether or not the media store delete succeeded.
        for (MediaItem selectedItem : selectedMediaItemList) {
            //delete on global provider
            if (selectedItem instanceof VideoItem) {
                MediaUtils.deleteVideo(getContext(), selectedItem.getId());
            }
            if (selectedItem instanceof AudioItem) {
                AudioStore.deleteAudio(getContext(), selectedItem.getId());
            }
            //delete from system file
            File fileAudio = new File(selectedItem.getPath());
            if (fileAudio.exists()) fileAudio.delete();
            // finally remove it from the adapter lists
            adapter.removeItem(selectedItem);
        }
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        searchView.clearFocus();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_position", selectedPosition);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restored before anything else, so a recreated action dialog reads the same row.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_position");
        }

        // Order matters: initToolbar assigns fab, which initRecyclerView uses, and initAdapter
        // creates the adapter that initRecyclerView attaches.
        initToolbar(view);
        initAdapter();
        initRecyclerView(view);

        // The thread pool executor lets this run in parallel rather than queue behind other
        // AsyncTasks on the serial default.
        new BaseListFragment.LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Selects every shown item unless all of them already are, in which case it clears them, and
     * returns the new count. Example: with 3 of 5 selected, all 5 become selected and it returns
     * 5; with 5 of 5, it returns 0. Only the flags of shown items change, and an empty list
     * returns 0.
     */
    int toggleSelectAll() {
        int selectCount = adapter.getSelectedCount();
        boolean check = selectCount != items.size();
        for (MediaItem item : items) {
            item.selected = check;
        }
        adapter.notifyDataSetChanged();
        if (check) {
            adapter.setSelectedItems(items);
            return adapter.getItemCount();
        } else {
            adapter.setSelectedItems(new ArrayList<>());
            return 0;
        }
    }


    @SuppressLint("StaticFieldLeak")
    private class LoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread, where the subclass fills items and the adapter's full
            // list.
            loadItems();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the main thread after loading, where view changes and the refresh are
            // allowed.
            progressView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    private void renameVideo(String newTitle, VideoItem item) {
        String path = item.getPath();
        // The new path keeps the folder and always ends in .mp4. For example, /sdcard/Movies/a.mp4
        // renamed to b becomes /sdcard/Movies/b.mp4.
        String dstPath = path.substring(0, path.lastIndexOf("/")) + "/" + newTitle + ".mp4";
        File src = new File(path);
        File dst = new File(dstPath);

        // An existing target stops the rename, so no file is overwritten.
        if (dst.exists()) {
            ToastHelper.show(getActivity(), R.string.msg_file_path_exist, 0);
            return;
        }

        // The item changes only if the move succeeds. On failure it keeps its old title and path.
        boolean success = src.renameTo(dst);
        if (success) {
            item.setTitle(newTitle);
            item.setPath(dstPath);
            //notify to provider when rename complete.
            MediaUtils.updateVideo(getContext(), item.getTitle(), item.getPath(), item.getId());
            ToastHelper.show(getActivity(), R.string.rename_file_success, 0);

            //refresh list
            items.set(selectedPosition, item);
            // The same object was set back at the same index, so this full refresh is what redraws
            // the new title.
            adapter.notifyDataSetChanged();
        } else {
            ToastHelper.show(getActivity(), R.string.rename_file_fail, 0);
        }
    }

    private void applyRename(String newTitle) {
        MediaItem item = items.get(selectedPosition);
        // Items of neither type are not renamed.
        if (item instanceof AudioItem)
            renameAudio(newTitle, (AudioItem) item);
        else if (item instanceof VideoItem)
            renameVideo(newTitle, (VideoItem) item);

    }

    void filterItems(String newText) {
        // Jumps to the top first, because the old scroll offset may lie past the end of the
        // narrowed list.
        recyclerView.scrollToPosition(0);
        adapter.filter(newText);
    }

    private void renameAudio(String newTitle, AudioItem item) {
        String path = item.getPath();
        // Works like the video rename but with an .mp3 extension and an audio store update. For
        // example, /sdcard/Music/a.m4a renamed to b becomes /sdcard/Music/b.mp3.
        String dstPath = path.substring(0, path.lastIndexOf("/")) + "/" + newTitle + ".mp3";
        File src = new File(path);
        File dst = new File(dstPath);

        if (dst.exists()) {
            ToastHelper.show(getActivity(), R.string.msg_file_path_exist, 0);
            return;
        }

        boolean success = src.renameTo(dst);
        if (success) {
            item.setTitle(newTitle);
            item.setPath(dstPath);
            //notify to provider when rename complete.
            AudioStore.updateAudio(getContext(), item.getTitle(), item.getPath(), item.getId());
            ToastHelper.show(getActivity(), R.string.rename_file_success, 0);

            //refresh list
            items.set(selectedPosition, item);
            adapter.notifyDataSetChanged();
        } else {
            ToastHelper.show(getActivity(), R.string.rename_file_fail, 0);
        }
    }
}
