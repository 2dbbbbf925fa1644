/*
 * Feeds a RecyclerView of audio or video items, with a native ad layout at every seventh position,
 * and tracks multi-selection. The shown list is the caller's own list object, so filtering and
 * removals here change the caller's list as well. A separate full list is what searches draw from,
 * and a third list holds the selection. Removal and selection-setting methods leave view
 * notification to the caller, while filter and selection toggles refresh the view themselves.
 */
package com.renmezo.audiovideocutter.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renmezo.audiovideocutter.touch.ItemClickListener;
import com.renmezo.audiovideocutter.touch.SwipeStateListener;
import com.renmezo.audiovideocutter.model.AudioItem;
import com.renmezo.audiovideocutter.model.MediaItem;
import com.renmezo.audiovideocutter.model.VideoItem;
import com.renmezo.audiovideocutter.util.AudioStore;
import com.renmezo.audiovideocutter.util.ExternalAppLauncher;
import com.renmezo.core.AdManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Adapter use for showing mediaList with addon ad.
 */
public class MediaAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    private Context context;
    private boolean selectionMode = false;
    private SwipeStateListener selectListener;
    private RequestOptions glideOptions;
    private int adLayoutRes;
    private int itemLayoutRes;
    private ItemClickListener clickListener;
    private List<MediaItem> items;
    private List<MediaItem> selectedItems;
    /**
     * Starts as a copy of the constructor's list and is replaced by setItems. filter searches this
     * list, so items hidden by a search can still be found later.
     */
    private List<MediaItem> allItems;
    private List<UnifiedNativeAd> nativeAds;
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_AD = 1;

    public MediaAdapter(Context context, List<MediaItem> mediaList, int res, int adRes1) {
        this.context = context;
        this.items = mediaList;
        this.allItems = new ArrayList<>();
        allItems.addAll(mediaList);
        this.itemLayoutRes = res;
        this.adLayoutRes = adRes1;
        selectedItems = new ArrayList<>();
        glideOptions = new RequestOptions()
                .override(300, 300)
                .centerCrop();

        // Fetched once, when the adapter is built. Ad rows pick from it at random on every bind,
        // so scrolling back can show a different ad.
        nativeAds = AdManager.getInstance().getNativeAds();
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 7, 14 and so on get the ad layout and the rest get the item layout. An ad
        // row still binds the item at its own index, so no item is skipped.
        if (position % 7 == 0)
            return VIEW_TYPE_AD;
        else
            return VIEW_TYPE_ITEM;
    }


    /**
     * Clears the selected flag on every item, hidden by a search or not, as well as the selected
     * list, so rebound checkboxes show unchecked. It does not notify the view; callers do that.
     */
    public void clearSelection() {
        selectedItems.clear();
        for (MediaItem item : allItems)
            item.selected = false;
    }

    public List<MediaItem> getSelectedItems() {
        return selectedItems;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public void setSelectListener(SwipeStateListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Delete single item; position is in the shown list, which a search may have filtered.
     */
    public void removeItemAt(int position) {
        // The int overload removes by index from the shown list. The same object is then removed
        // from the full list, so a later search does not bring it back.
        MediaItem item = items.remove(position);
        allItems.remove(item);
    }


    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // When the ad list is empty, an ad-layout row gets no ad and shows only the item fields
        // bound below.
        if (getItemViewType(position) != VIEW_TYPE_ITEM && !nativeAds.isEmpty()) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            UnifiedNativeAd nativeAd = nativeAds.get(new Random().nextInt(nativeAds.size()));
            adViewHolder.populateNativeAd(nativeAd);
        }
        // Item fields are bound for ad rows too, so the ad layout must contain the title and size
        // views.
        MediaItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.size.setText(ExternalAppLauncher.formatSize(item.getSize()));

        //show hide button more  and checkbox
        if (selectionMode) {
            if (getSelectedCount() > 0) {
                holder.moreButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                //must check select item in the list
                holder.checkBox.setChecked(item.selected);
            } else {
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
            }
        } else {
            holder.moreButton.setVisibility(View.GONE);
        }

        //load thumbnail if audio
        //load video thumbnail
        if (item instanceof AudioItem) {
            AudioItem audioItem = (AudioItem) item;
            Uri uri = AudioStore.getAlbumArtUri(audioItem.getAlbumId());
            Glide.with(context).load(uri).apply(glideOptions).into(holder.thumbnail);
        } else if (item instanceof VideoItem) {
            Uri uri = Uri.fromFile(new File(item.getPath()));
            Glide.with(context).load(uri).apply(glideOptions).into(holder.thumbnail);
        }


        //click item
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens rather than captured at bind time,
                // since removals shift rows after binding. While a selection is open, a tap
                // toggles the row only when a select listener is set. Otherwise the tap goes to
                // the click listener.
                int pos = holder.getAdapterPosition();
                if (getSelectedCount() > 0) {
                    if (selectListener != null) {
                        toggleSelection(holder, pos);
                        selectListener.onSwipeEnd(pos);
                    }
                } else if (clickListener != null) {
                    clickListener.onItemClick(pos);
                }
            }
        });

        //long click item
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (selectListener != null) {
                    toggleSelection(holder, holder.getAdapterPosition());
                    selectListener.onSwipeEnd(holder.getAdapterPosition());
                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    return true;
                }
                return false;
            }
        });
        //click button more
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onSwipeStart(holder.getAdapterPosition());
                }
            }
        });
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }


    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_AD) {
            View adsView = LayoutInflater.from(parent.getContext())
                    .inflate(adLayoutRes, parent, false);
            return new AdViewHolder(adsView);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(itemLayoutRes, parent, false);
            return new ItemViewHolder(view);
        }
    }

    /**
     * Flips the item's flag and its membership in selectedItems together, so the two stay in step.
     * A full refresh runs when the checkbox was hidden and when the count drops to 0, so every row
     * switches between checkbox and more button. Example: with none selected, a long press makes
     * the count 1 while this checkbox is GONE, so all rows rebind with checkboxes.
     */
    private void toggleSelection(ItemViewHolder holder, int pos) {
        MediaItem item = items.get(pos);
        if (item.selected) { //if check = true
            selectedItems.remove(item);
            item.selected = false;
        } else {
            //add item into the list
            item.selected = true;
            selectedItems.add(item);
        }
        holder.checkBox.setChecked(item.selected);
        if (holder.checkBox.getVisibility() != View.VISIBLE)
            notifyDataSetChanged();

        if (getSelectedCount() == 0) notifyDataSetChanged();
        //tell all item changes
    }


    /**
     * Use for reload when it need.
     */
    public void setSelectedItems(List<MediaItem> selectedItems) {
        // Copying keeps selectedItems apart from the argument. toggleSelectAll passes the shown
        // list itself, which later toggles must not shrink.
        this.selectedItems.clear();
        this.selectedItems.addAll(selectedItems);

    }

    /**
     * Use for delete single item.
     */
    public void removeItem(MediaItem item) {
        // Removes by object from both lists without notifying. deleteSelected relies on this
        // leaving selectedItems alone while it iterates that list.
        items.remove(item);
        allItems.remove(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Use for seach items fastly.
     */
    public void filter(String query) {
        // A single space leaves the list as it is, while an empty query matches every title, since
        // any string contains the empty string. Matching ignores case: the query SONG keeps a
        // title My song.
        if (query.equals(" ")) return;
        items.clear();
        query = query.toLowerCase();
        for (MediaItem item : allItems) {
            if (item.getTitle().toLowerCase().contains(query)) {
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public void setItems(List<? extends MediaItem> items) {
        // Only the full list is replaced. The shown list must be filled separately, as the audio
        // list's loader does.
        allItems.clear();
        allItems.addAll(items);
    }

    /**
     * Adds an item and keeps both lists sorted.
     */
    public void addItem(MediaItem item) {
        // Sorting relies on MediaItem's natural ordering, and notification is left to the caller.
        items.add(item);
        allItems.add(item);
        Collections.sort(items);
        Collections.sort(allItems);
    }
}
