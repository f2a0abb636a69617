/*
 * Shows one attachment row in a RecyclerView list and forwards its clicks. bind picks the look
 * from the content type: an exact "text/html" match gets the open-in-new icon and a fixed web-view
 * label, and any other type shows the file name. The constructor wires two click targets, the
 * whole row and the download area, to one listener with a boolean flag. The adapter tells a plain
 * open from a download by that flag and by the adapter position read at click time.
 */
package br.com.welronor.agendatellme.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.AttachmentData;
import br.com.welronor.agendatellme.util.ItemClickListener;

public class AttachmentsHolder extends RecyclerView.ViewHolder {
    /**
     * Compared with equals, so a different case or an added parameter such as "; charset=utf-8"
     * makes the attachment count as a file.
     */
    private static final String WEB_VIEW_CONTENT_TYPE = "text/html";

    private final ItemClickListener itemClickListener;
    private final ImageView imageAttachment;
    private final TextView labelAttachment;

    public AttachmentsHolder(View itemView, ItemClickListener itemClickListener) {
        super(itemView);

        this.itemClickListener = itemClickListener;

        View layoutItem = itemView.findViewById(R.id.layout_item);
        imageAttachment = itemView.findViewById(R.id.image_attachment);
        labelAttachment = itemView.findViewById(R.id.label_attachment);
        View layoutDownload = itemView.findViewById(R.id.layout_download);

        layoutItem.setOnClickListener(new AttachmentItemClickListener());
        layoutDownload.setOnClickListener(new AttachmentDownloadClickListener());
    }

    /**
     * isDownload is false for a row click and true for a download click; with no listener set, the
     * click is dropped.
     */
    private void actionClick(boolean isDownload) {
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick(getAdapterPosition(), isDownload);
        }
    }

    public void bind(AttachmentData data) {
        if (WEB_VIEW_CONTENT_TYPE.equals(data.contentType)) {
            imageAttachment.setImageResource(R.drawable.ic_open_in_new);
            labelAttachment.setText(R.string.lb_attachment_webview);
        } else {
            // A file shows no icon, also where a recycled holder showed an HTML attachment before.
            imageAttachment.setImageDrawable(null);
            labelAttachment.setText(data.fileName);
        }
    }

    class AttachmentItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            actionClick(false);
        }
    }

    class AttachmentDownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            actionClick(true);
        }
    }
}
