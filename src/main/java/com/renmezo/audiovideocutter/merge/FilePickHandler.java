/*
 * Turns the paths picked in the file dialog into media items appended to MergeFragment's list,
 * then refreshes the merge list adapter. When the fragment's selectType is 1 it builds AudioItems,
 * and VideoItems otherwise; each item gets the file name as its title, its path, its byte length
 * and a duration read from the file.
 */
package com.renmezo.audiovideocutter.merge;

import com.github.angads25.filepicker.controller.DialogSelectionListener;

import com.renmezo.audiovideocutter.model.AudioItem;
import com.renmezo.audiovideocutter.model.MediaItem;
import com.renmezo.audiovideocutter.model.VideoItem;
import com.renmezo.audiovideocutter.util.AudioStore;
import com.renmezo.audiovideocutter.util.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class FilePickHandler implements DialogSelectionListener
{
    final MergeFragment mergeFragment;

    FilePickHandler(MergeFragment mergeFragment)
    {
        this.mergeFragment = mergeFragment;
    }

    @Override
    public void onSelectedFilePaths(String[] files)
    {
        // selectType 1 is the mode that filters the picker to .mp3 files.
        if (mergeFragment.selectType == 1)
        {
            List<MediaItem> items = new ArrayList<MediaItem>();
            for (String filePath : files)
            {
                File file = new File(filePath);
                MediaItem item = new AudioItem();
                item.setTitle(file.getName());
                item.setPath(filePath);
                item.setSize(file.length());
                // Reading the duration here lets startMerge sum durations without opening each
                // file again, unless the stored value is under a second.
                item.setDuration(MediaUtils.getDuration(filePath));
                items.add(item);
            }
            // Appended after existing items, so new picks join the end of the merge order; the
            // same file picked twice is added twice.
            mergeFragment.selectedFiles.addAll(items);
        } else
        {
            List<MediaItem> items = new ArrayList<MediaItem>();
            for (String filePath : files)
            {
                File file = new File(filePath);
                MediaItem item = new VideoItem();
                item.setTitle(file.getName());
                item.setPath(filePath);
                item.setSize(file.length());
                item.setDuration(MediaUtils.getDuration(filePath));
                items.add(item);

            }
            mergeFragment.selectedFiles.addAll(items);
        }
        // The adapter holds this same list object, so this redraw is all it needs to show the new
        // rows.
        mergeFragment.adapter.notifyDataSetChanged();

    }
}
