/*
 * Binds a media entry to a grid cell, either as a thumbnail loaded from the network or as a
 * directory icon with its name and unchecked count. The context comes from the adapter and
 * supplies the progress placeholder, Glide and string lookups.
 */
package br.com.welronor.agendatellme.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.MediaPictureAdapter;
import br.com.welronor.agendatellme.components.ProgressDrawable;
import br.com.welronor.agendatellme.entities.Media;
import br.com.welronor.agendatellme.util.GlideApp;

public class MediaPictureHolder extends MediaHolder {

    private final Context context;
    /**
     * A single circular progress drawable per holder, shown by Glide as the placeholder while a
     * preview loads.
     */
    private ProgressDrawable progress;
    private ImageView imagePreview;
    private TextView directoryName;
    private TextView newMedia;
    private TextView countMediaUnchecked;

    public MediaPictureHolder(View itemView, MediaPictureAdapter mediaAdapter) {
        super(itemView);
        context = mediaAdapter.getContext();
        progress = new ProgressDrawable(context);
        imagePreview = itemView.findViewById(R.id.image_preview);
        directoryName = itemView.findViewById(R.id.directory_name);
        newMedia = itemView.findViewById(R.id.new_media);
        countMediaUnchecked = itemView.findViewById(R.id.count_media_unchecked);
    }

    @Override
    public void bind(Media media) {
        // Every view is hidden after super.bind, so a recycled cell never keeps a previous item's
        // name, count or badge.
        super.bind(media);
        directoryName.setVisibility(View.GONE);
        newMedia.setVisibility(View.GONE);
        countMediaUnchecked.setVisibility(View.GONE);
        imagePreview.setVisibility(View.GONE);

        if (!media.isDirectory) {
            loadPreviewImage(media);
        } else {
            directoryName.setVisibility(View.VISIBLE);
            directoryName.setText(media.FileName);
            // A preview that a recycled cell still loads would replace the directory icon.
            GlideApp.with(context).clear(imagePreview);
            imagePreview.setImageResource(R.mipmap.ic_directory_foreground);
            imagePreview.setVisibility(View.VISIBLE);

            if (media.countTotalMediaUnchecked > 0) {
                newMedia.setVisibility(View.VISIBLE);
                countMediaUnchecked.setVisibility(View.VISIBLE);
                countMediaUnchecked.setText(String.valueOf(media.countTotalMediaUnchecked));
            }
        }
    }

    /**
     * Starts an asynchronous Glide load of previewUrl into the preview. Loading into the same
     * ImageView replaces any request the recycled cell had before. New files show the "new" text
     * in the count view.
     */
    private void loadPreviewImage(Media media) {
        imagePreview.setVisibility(View.GONE);
        GlideApp.with(context)
                .load(media.previewUrl)
                .placeholder(progress.getCircular())
                .into(imagePreview);

        if (media.isNew) {
            countMediaUnchecked.setVisibility(View.VISIBLE);
            countMediaUnchecked.setText(context.getString(R.string.new_question));
        }

        imagePreview.setVisibility(View.VISIBLE);
    }
}
