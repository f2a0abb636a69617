/*
 * Binds an array of attachments to list rows. Each row holder reports clicks back to this adapter,
 * which opens the attachment through the hosting activity according to its content type: HTML in a
 * web view, images and PDFs in viewers, and everything else as a download.
 */
package br.com.welronor.agendatellme.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.entities.AttachmentData;
import br.com.welronor.agendatellme.holders.AttachmentsHolder;
import br.com.welronor.agendatellme.util.ItemClickListener;

public class AttachmentsAdapter extends RecyclerView.Adapter implements ItemClickListener {

    private static final String PDF_CONTENT_TYPE = "application/pdf";
    private static final String WEB_VIEW_CONTENT_TYPE = "text/html";
    private final ApiActivity activity;
    private AttachmentData[] attachments;

    public AttachmentsAdapter(ApiActivity activity, AttachmentData[] attachments) {
        this.activity = activity;
        this.attachments = attachments;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);

        View attachmentView = inflater.inflate(R.layout.message_attachment_item, parent, false);
        return new AttachmentsHolder(attachmentView, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AttachmentData attachment = getItem(position);

        AttachmentsHolder attachmentsHolder = (AttachmentsHolder) holder;
        attachmentsHolder.bind(attachment);
    }

    @Override
    public int getItemCount() {
        // A null array shows as an empty list.
        return attachments != null ? attachments.length : 0;
    }

    /**
     * Replaces the whole array and redraws every row.
     */
    public void setAttachments(AttachmentData[] attachments) {
        this.attachments = attachments;
        notifyDataSetChanged();
    }

    public AttachmentData getItem(int index) {
        return attachments[index];
    }

    @Override
    public void onItemClick(int position, Object parameter) {
        AttachmentData attachment = getItem(position);

        // Clicks are ignored when an attachment has no content type, or when its type starts with
        // the external marker.
        if (attachment.contentType == null)
            return;

        if (attachment.contentType.startsWith(AttachmentData.EXTERNAL_CONTENT_TYPE))
            return;

        // The click parameter must be a Boolean. True sends images and PDFs to download instead of
        // a viewer, while HTML still opens in a web view; for example "image/png" opens the
        // gallery when false and downloads when true.
        boolean forceDownload = (boolean) parameter;

        if (WEB_VIEW_CONTENT_TYPE.equals(attachment.contentType)) {
            activity.openWebView(attachment.url);
        } else if (!forceDownload && attachment.contentType.startsWith("image")) {
            activity.openImageGallery(attachment.fileName, attachment.url);
        } else if (!forceDownload && attachment.contentType.equalsIgnoreCase(PDF_CONTENT_TYPE)) {
            activity.openPdfGallery(attachment.fileName, attachment.url);
        } else {
            activity.startDownload(attachment.url, attachment.fileName);
        }
    }

}
