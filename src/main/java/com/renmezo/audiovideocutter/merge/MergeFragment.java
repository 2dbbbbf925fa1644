/*
 * Screen for merging audio or video files: the user builds and reorders a list, names the output,
 * and an FFmpeg concat runs on a background thread. The select_type argument picks audio when it
 * is 1 and video otherwise, which sets the titles, the picker extensions and the output type.
 * Saving calls promptOutputTitle and then startMerge, which writes the concat list and starts
 * MergeThread. MergeCallback later reads outputPath, handler, progressDialog and resumed from this
 * fragment. Rows come from DragDropAdapter, whose gestures an ItemTouchHelper drives through
 * FadeSwipeCallback.
 */
package com.renmezo.audiovideocutter.merge;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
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
import androidx.recyclerview.widget.ItemTouchHelper;

import com.renmezo.audiovideocutter.model.MediaItem;
import com.renmezo.audiovideocutter.util.AudioStore;
import com.renmezo.audiovideocutter.util.DebugLog;
import com.renmezo.audiovideocutter.util.ExternalAppLauncher;
import com.renmezo.audiovideocutter.util.InputDialog;
import com.renmezo.audiovideocutter.util.MediaUtils;
import com.renmezo.audiovideocutter.util.ToastHelper;
import com.renmezo.audiovideocutter.touch.FadeSwipeCallback;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.satella.videoaudiocutandmerge.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class MergeFragment extends Fragment implements DragDropAdapter.OnStartDragListener
{

    /**
     * Set by MergeThread just before FFmpeg runs, then read by MergeCallback to register or delete
     * the file.
     */
    String outputPath;
    /**
     * Holds a generated default name until the user confirms a title in startMerge; it also
     * becomes the metadata title.
     */
    String outputTitle;
    /**
     * Shared with DragDropAdapter and FilePickHandler; its order is the order written to the merge
     * list.
     */
    List<MediaItem> selectedFiles;
    DragDropAdapter adapter;
    /**
     * Created in onViewCreated on the main thread, so runnables posted from MergeThread and
     * MergeCallback run there.
     */
    Handler handler;
    /**
     * 1 means audio; any other value follows the video branches.
     */
    int selectType;
    /**
     * Also closed and updated from MergeThread and MergeCallback, which skip it once onDestroy has
     * cleared it.
     */
    ProgressDialog progressDialog;
    private ItemTouchHelper itemTouchHelper;
    private Thread mergeThread;
    /**
     * Read by MergeCallback to choose between a normal commit and a loss-tolerant one.
     */
    boolean resumed = false;

    static MergeFragment newInstance(List<MediaItem> selectedFiles, int selectType)
    {
        MergeFragment mergeFragment = new MergeFragment();
        // Supply input parameter as an argument
        Bundle args = new Bundle();
        args.putInt("select_type", selectType);
        mergeFragment.setArguments(args);
        // The list is copied only when it has items; an empty list leaves selectedFiles unset.
        if (!selectedFiles.isEmpty())
        {
            mergeFragment.selectedFiles = new ArrayList<MediaItem>();
            mergeFragment.selectedFiles.addAll(selectedFiles);
        }
        return mergeFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_merge, container, false);
    }

    @Override
    public void onDestroy()
    {
        // Dropping the reference doesn't stop the thread; a running merge still reports through
        // MergeCallback.
        mergeThread = null;
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onStop()
    {
        resumed = false;
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Needs to be created before any merge can start, since both merge classes post to it.
        handler = new Handler();
        this.setupToolbar(view);
        this.setupRecyclerView(view);
    }

    private void setupToolbar(View view)
    {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Read here, so selectType is set once the view exists, and the picker and save code
        // depend on it.
        selectType = getArguments().getInt("select_type");
        if (selectType == 1)
        {
            toolbar.setTitle(R.string.title_merge_audio);
        } else
        {
            toolbar.setTitle(R.string.title_merge_video);
        }
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // Back pops the fragment back stack, so it leaves this screen without merging.
        toolbar.setNavigationOnClickListener(v -> requireActivity().getSupportFragmentManager().popBackStack());

        toolbar.inflateMenu(R.menu.edit_options);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_save)
            {
                // A merge needs at least two files, so zero or one shows an error instead of the
                // title prompt.
                if (selectedFiles.isEmpty() || selectedFiles.size() < 2)
                {
                    showErrorDialog(getString(R.string.msg_not_enough_file_to_merge));
                } else
                {
                    promptOutputTitle();
                }
                return true;
            }
            return false;
        });

        // Opens a multi-select picker from the library's default folder, filtered to .mp3 or .mp4
        // according to selectType; FilePickHandler appends what is picked.
        view.findViewById(R.id.btn_choose_file).setOnClickListener(v -> {
            DialogProperties properties = new DialogProperties();
            properties.selection_mode = DialogConfigs.MULTI_MODE;
            properties.selection_type = DialogConfigs.FILE_SELECT;
            properties.root = new File(DialogConfigs.DEFAULT_DIR);
            properties.error_dir = new File(DialogConfigs.DEFAULT_DIR);
            properties.offset = new File(DialogConfigs.DEFAULT_DIR);
            if (selectType == 1)
            {
                properties.extensions = new String[]{".mp3"};
            } else
            {
                properties.extensions = new String[]{".mp4"};
            }

            FilePickerDialog dialog = new FilePickerDialog(getActivity(), properties);
            if (selectType == 1)
            {
                dialog.setTitle(getString(R.string.title_multi_select_audio));
            } else
            {
                dialog.setTitle(getString(R.string.title_multi_select_video));
            }
            dialog.setDialogSelectionListener(new FilePickHandler(this));
            dialog.show();
        });
    }

    private void setupRecyclerView(View view)
    {
        adapter = new DragDropAdapter(selectedFiles, this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        FadeSwipeCallback fadeSwipeCallback = new FadeSwipeCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(fadeSwipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

    }

    void showErrorDialog(String message)
    {
        // The dialog can't be dismissed by touching outside it, and its OK button pops the back
        // stack, so every error shown here also leaves the merge screen.
        new androidx.appcompat.app.AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.alert_title_failure)
                .setMessage(message)
                .setPositiveButton(R.string.alert_ok_button, (dialog, which) -> {
                    requireActivity().getSupportFragmentManager().popBackStack();
                })
                .setCancelable(false)
                .show();
    }

    private void showProgressDialog()
    {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.progress_dialog_saving));
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.show();
    }

    private void promptOutputTitle()
    {
        String title;
        if (selectType == 1)
        {
            // The generated name, with an AM_ or VM_ prefix, is offered as the default text in the
            // title dialog.
            outputTitle = ExternalAppLauncher.createFileName("AM_");
            title = getString(R.string.title_merge_audio);
        } else
        {
            outputTitle = ExternalAppLauncher.createFileName("VM_");
            title = getString(R.string.title_merge_video);
        }
        InputDialog.show(getContext(), title, outputTitle, (String text) -> {
            // An empty title only shows a toast; the merge is not started and the dialog closes.
            if (TextUtils.isEmpty(text))
            {
                ToastHelper.show(getActivity(), getString(R.string.msg_title_empty), Toast.LENGTH_SHORT);
            } else
            {
                startMerge(text);
            }

        });
    }

    private String writeMergeList()
    {
        // The list goes in an AVCutter folder on external storage and is rewritten from scratch
        // for each merge.
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AVCutter/";
        File projectDir = new File(dir);
        if (!projectDir.exists())
        {
            projectDir.mkdirs();
        }

        // The leading dot makes it a hidden file, and its path becomes FFmpeg's -i input in
        // MergeThread.
        String mergePath = dir + ".mergelist.txt";
        File mergeFile = new File(mergePath);

        try (BufferedWriter bw = new BufferedWriter(new FileWriter(mergeFile.getAbsoluteFile())))
        {
            for (MediaItem item : selectedFiles)
            {
                DebugLog.debug(item.getTitle());
                // Each line has the form file '<path>', the form the concat input reads in list
                // order; a quote in the path is written as '\'' (close, escaped quote, reopen).
                bw.write("file '" + item.getPath().replace("'", "'\\''") + "'");
                bw.newLine();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            // Any write failure yields null, which startMerge reports as a read error.
            return null;
        }
        return mergePath;
    }

    private void startMerge(String title)
    {
        outputTitle = title;
        // The list is written before sizes are checked, so it exists even if the merge is then
        // refused for lack of space.
        String mergePath = writeMergeList();
        if (mergePath == null || outputTitle == null)
        {
            showErrorDialog(getString(R.string.read_error));
            return;
        }
        // check output file size
        long duration = 0;
        long size = 0;
        for (MediaItem item : selectedFiles)
        {
            // Stored durations under one second are treated as missing and measured again from the
            // file; for example, items of 0 ms and 2500 ms add the measured length of the first
            // plus 2500.
            if (item.getDuration() == 0 || item.getDuration() < 1000)
            {
                if (selectType == 1)
                {
                    duration += MediaUtils.getDuration(item.getPath());
                } else
                {
                    duration += MediaUtils.getDuration(item.getPath());
                }
            } else
            {
                duration += item.getDuration();
            }
            // The summed input size is compared with free space, since the copied streams of the
            // output come from these files.
            size += item.getSize();
        }
        if (size > ExternalAppLauncher.getFreeSpace())
        {
            showErrorDialog(getString(R.string.msg_not_enough_free_space));
        } else
        {
            showProgressDialog();
            // The dialog is shown first so that MergeThread and MergeCallback find it to update or
            // close.
            mergeThread = new MergeThread(this, mergePath, duration);
            mergeThread.start();
        }

    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder)
    {
        // Reached from DragDropAdapter when a row's handle is pressed, so the drag starts without
        // waiting for a long press.
        itemTouchHelper.startDrag(viewHolder);
    }
}
