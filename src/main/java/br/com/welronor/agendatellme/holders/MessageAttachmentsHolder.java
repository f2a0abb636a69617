/*
 * Shows one attachment row with a thumbnail, file name and size, and reports taps on the row to an
 * optional ItemClickListener. An image attachment that carries bytes is first decoded straight
 * into the image view. The same bytes are then loaded through Glide, with a circular progress
 * placeholder and a broken-image fallback. Every other attachment shows a PDF icon.
 */
package br.com.welronor.agendatellme.holders;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.components.ProgressDrawable;
import br.com.welronor.agendatellme.entities.AttachmentData;
import br.com.welronor.agendatellme.util.GlideApp;
import br.com.welronor.agendatellme.util.ItemClickListener;

public class MessageAttachmentsHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener {

    private final AppCompatImageView imageAttachment;
    private final AppCompatTextView labelAttachment;
    private final AppCompatTextView sizeAttachment;
    /**
     * Public, unlike the other views, because this holder sets no listener on it and leaves that
     * to its owner.
     */
    public final View removeAttachment;
    private final ItemClickListener itemClickListener;

    public MessageAttachmentsHolder(View itemView, ItemClickListener itemClickListener) {
        super(itemView);

        imageAttachment = itemView.findViewById(R.id.image_attachment);
        labelAttachment = itemView.findViewById(R.id.label_attachment);
        sizeAttachment = itemView.findViewById(R.id.size_attachment);
        removeAttachment = itemView.findViewById(R.id.image_remove);

        this.itemClickListener = itemClickListener;

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener, row taps do nothing; the second argument is always false from this
        // holder.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(getAdapterPosition(), false);
        }
    }

    public void bind(AttachmentData attachment) {
        // Both tests must pass: an image type with null bytes, like any non-image type, falls
        // through to the PDF icon.
        if (attachment.contentType.equals(AttachmentData.EXTERNAL_CONTENT_TYPE_IMAGE) && attachment.bytesToSend != null) {
            imageAttachment.setImageBitmap(BitmapFactory.decodeByteArray(attachment.bytesToSend, 0, attachment.bytesToSend.length));

            Context context = imageAttachment.getContext();

            Drawable brokenImage = ResourcesCompat.getDrawable(context.getResources(), R.drawable.broken_image_black_24dp, null);

            GlideApp.with(context)
                    .load(attachment.bytesToSend)
                    .placeholder(new ProgressDrawable(context).getCircular())
                    .error(brokenImage)
                    .into(imageAttachment);
        }
        else {
            imageAttachment.setImageResource(R.drawable.ic_pdf);
        }

        labelAttachment.setText(attachment.fileName);

        // The number is joined directly to the unit, so a sizeKB of 120 shows "120 KB".
        sizeAttachment.setText(attachment.sizeKB + " KB");
    }
}
