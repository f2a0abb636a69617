/*
 * Base holder for media rows: shows a "new" badge and reports clicks on the whole item, with its
 * position and Media, to a listener that can be set later.
 */
package br.com.welronor.agendatellme.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.Media;

public abstract class MediaHolder extends RecyclerView.ViewHolder {
    private ItemMediaClickListener onItemMediaClickListener;

    private final View newMedia;

    public MediaHolder(View itemView) {
        super(itemView);
        newMedia = itemView.findViewById(R.id.new_media);
    }

    public void bind(final Media media) {
        newMedia.setVisibility(media.isNew ? View.VISIBLE : View.GONE);
        // A listener is set on every bind so it reports this row's media; clicks are ignored while
        // no listener is set, and the position is read at click time.
        itemView.setOnClickListener(v -> {
            if (onItemMediaClickListener != null) {
                onItemMediaClickListener.onItemMenuClick(getBindingAdapterPosition(), media);
            }
        });
    }

    public interface ItemMediaClickListener {
        void onItemMenuClick(int pos, Media media);
    }

    public void setOnMediaClickListener(ItemMediaClickListener onMediaClickListener) {
        this.onItemMediaClickListener = onMediaClickListener;
    }
}
