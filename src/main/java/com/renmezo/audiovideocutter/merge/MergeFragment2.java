/*
 * Lets the user pick audios or videos to merge. newInstance stores the type in the arguments, and
 * onViewCreated reads it to choose the title, the row layout and which store LoadTask queries on a
 * background executor. Type 1 means audios and any other value means videos. Tapping a row takes
 * it out of the adapter and appends it to the selection in tap order. The save action hands the
 * selection and the type to MergeFragment, pushed on the back stack so that back returns here.
 */
package com.renmezo.audiovideocutter.merge;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmezo.audiovideocutter.activity.BaseActivity;
import com.renmezo.audiovideocutter.model.MediaItem;
import com.renmezo.audiovideocutter.util.AudioStore;
import com.renmezo.audiovideocutter.util.MediaUtils;
import com.renmezo.audiovideocutter.util.ToastHelper;
import com.satella.videoaudiocutandmerge.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists all audios (type 1) or videos (type 2); taps move items into the selection that goes on
 * to MergeFragment.
 */
public class MergeFragment2 extends Fragment {

    /**
     * The items the user tapped, in tap order, handed to MergeFragment on save.
     */
    private final List<MediaItem> selected = new ArrayList<>();
    private SelectAdapter adapter;
    private Toolbar toolbar;
    private int selectType;

    public static MergeFragment2 newInstance(int selectType) {
        MergeFragment2 fragment = new MergeFragment2();
        Bundle args = new Bundle();
        args.putInt("select_type", selectType);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_merge_select, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments are read without a null check, so the fragment must be created through
        // newInstance.
        selectType = getArguments().getInt("select_type");
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(selectType == 1 ? R.string.title_multi_select_audio : R.string.title_multi_select_video);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> handleBack());
        toolbar.inflateMenu(R.menu.edit_options);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() != R.id.action_save) {
                return false;
            }
            // An empty selection stops here with a toast and nothing is pushed.
            if (selected.isEmpty()) {
                ToastHelper.show(getContext(), R.string.msg_not_enough_file_to_merge, Toast.LENGTH_SHORT);
            } else {
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_layout, MergeFragment.newInstance(selected, selectType))
                        .addToBackStack(null)
                        .commit();
            }
            return true;
        });

        // The tap listener reads the adapter field, which is assigned before any row can be
        // tapped.
        adapter = new SelectAdapter(getContext(), selectType == 1 ? R.layout.item_audio : R.layout.item_video, position -> {
            // Moves the tapped item into the selection, in tap order (the sorted list notifies the removal).
            selected.add(adapter.removeItemAt(position));
            // The title switches from the type title to the count, e.g. "3" after three taps.
            toolbar.setTitle(String.valueOf(selected.size()));
        });
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Loading runs on the thread pool, off the main thread and not queued behind other serial
        // AsyncTasks.
        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The cast requires the hosting activity to be a BaseActivity.
     */
    public void handleBack() {
        requireActivity().finish();
        ((BaseActivity) requireActivity()).showFullScreenAd();
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadTask extends AsyncTask<Void, Void, List<MediaItem>> {
        @Override
        protected List<MediaItem> doInBackground(Void... params) {
            // Each branch returns a new list built from what the store helper returns.
            if (selectType == 1) {
                return new ArrayList<>(AudioStore.getAllAudios(getContext()));
            }
            return new ArrayList<>(MediaUtils.getAllVideos(getContext()));
        }

        @Override
        protected void onPostExecute(List<MediaItem> items) {
            // The loaded items are added to the adapter on the main thread, after the view has
            // been set up.
            adapter.addAll(items);
        }
    }
}
