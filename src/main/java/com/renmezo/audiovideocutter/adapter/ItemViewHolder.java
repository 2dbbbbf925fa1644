/*
 * Caches the views of one media row and offers a static way to fill them from a MediaItem. The
 * constructor looks up the title, size, thumbnail, more button and checkbox once per inflated row.
 * bindItem then writes the title and formatted size, hides the more button, and has Glide load a
 * 300 by 300 center-cropped thumbnail. The ad row holder reuses this constructor, so both row
 * layouts are searched for the same ids.
 */
package com.renmezo.audiovideocutter.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmezo.audiovideocutter.model.AudioItem;
import com.renmezo.audiovideocutter.model.MediaItem;
import com.renmezo.audiovideocutter.model.VideoItem;
import com.renmezo.audiovideocutter.util.AudioStore;
import com.renmezo.audiovideocutter.util.ExternalAppLauncher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.karumi.dexter.R;

import java.io.File;

/**
 * View holder of Item view.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView size;
    ImageView thumbnail;
    ImageView moreButton;
    CheckBox checkBox;


    public ItemViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
        size = (TextView) itemView.findViewById(com.satella.videoaudiocutandmerge.R.id.size);
        thumbnail = (ImageView) itemView.findViewById(com.satella.videoaudiocutandmerge.R.id.thumbnail);
        moreButton = (ImageView) itemView.findViewById(com.satella.videoaudiocutandmerge.R.id.btn_more);
        checkBox = itemView.findViewById(R.id.checkbox);
    }

    /**
     * Leaves the checkbox untouched, because the adapter binds selection itself. Audio rows load
     * album art from the item's album id and video rows load the media file by its path. Any other
     * item type starts no load, so a recycled row keeps its previous image.
     */
    public static void bindItem(final Context c, ItemViewHolder holder, final MediaItem item) {
        holder.title.setText(item.getTitle());
        holder.size.setText(ExternalAppLauncher.formatSize(item.getSize()));
        holder.moreButton.setVisibility(View.GONE);

        //load thumbnail if audio
        //load video thumbnail
        if (item instanceof AudioItem) {
            AudioItem audioItem = (AudioItem) item;
            Uri uri = AudioStore.getAlbumArtUri(audioItem.getAlbumId());
            Glide.with(c)
                    .load(uri)
                    .apply(new RequestOptions()
                            .override(300, 300)
                            .centerCrop())
                    .into(holder.thumbnail);
        } else if (item instanceof VideoItem) {
            Uri uri = Uri.fromFile(new File(item.getPath()));
            Glide.with(c)
                    .load(uri)
                    .apply(new RequestOptions()
                            .override(300, 300)
                            .centerCrop())
                    .into(holder.thumbnail);
        }


    }
}
