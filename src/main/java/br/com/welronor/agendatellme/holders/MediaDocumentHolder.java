/*
 * Binds a document or a directory entry to a list row. Each bind first resets every view,
 * including the new-media badge set by the base class, and then shows only what the entry needs.
 */
package br.com.welronor.agendatellme.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.Media;
import br.com.welronor.agendatellme.util.TellmeHtml;

public class MediaDocumentHolder extends MediaHolder {

    private final Context mContext;
    private ImageView imagePDF;
    private TextView titleDocument;
    private TextView description;
    private TextView titleDirectory;
    private ImageView imageDirectory;
    private TextView countMediaUnchecked;
    private TextView newMedia;
    private final View layoutDescription;

    public MediaDocumentHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        layoutDescription = itemView.findViewById(R.id.layout_doc_description);
        titleDocument = itemView.findViewById(R.id.doc_title);
        titleDirectory = itemView.findViewById(R.id.directory_title);
        description = itemView.findViewById(R.id.doc_description);
        imagePDF = itemView.findViewById(R.id.img_doc_label);
        imageDirectory = itemView.findViewById(R.id.img_directory_icon);
        newMedia = itemView.findViewById(R.id.new_media);
        countMediaUnchecked = itemView.findViewById(R.id.count_media_unchecked);
    }

    @Override
    public void bind(Media media) {
        // super.bind sets the item click listener; the badge visibility it sets is overwritten by
        // the reset below.
        super.bind(media);
        titleDirectory.setVisibility(View.GONE);
        layoutDescription.setVisibility(View.GONE);
        imageDirectory.setVisibility(View.GONE);
        titleDirectory.setText(null);
        description.setVisibility(View.GONE);
        description.setText(null);
        newMedia.setVisibility(View.GONE);
        countMediaUnchecked.setVisibility(View.GONE);
        countMediaUnchecked.setText(null);
        titleDocument.setVisibility(View.GONE);
        imagePDF.setVisibility(View.GONE);
        titleDocument.setText(null);

        // Directories show an icon, their name and, when some of their files are unchecked, the
        // badge with that count; for example 3 unchecked files show "3". The early return skips
        // all document fields.
        if (media.isDirectory) {
            titleDirectory.setText(media.FileName);
            imageDirectory.setVisibility(View.VISIBLE);
            titleDirectory.setVisibility(View.VISIBLE);

            if (media.countTotalMediaUnchecked > 0) {
                newMedia.setVisibility(View.VISIBLE);
                countMediaUnchecked.setVisibility(View.VISIBLE);
                countMediaUnchecked.setText(String.valueOf(media.countTotalMediaUnchecked));
            }

            return;
        }

        // A new file shows the "new" text in the count view, while the badge view itself stays
        // hidden.
        if (media.isNew) {
            countMediaUnchecked.setVisibility(View.VISIBLE);
            countMediaUnchecked.setText(mContext.getString(R.string.new_question));
        }

        titleDocument.setVisibility(View.VISIBLE);
        imagePDF.setVisibility(View.VISIBLE);
        titleDocument.setText(media.FileName);

        // The description is shown only for a non-empty message; HTML messages go through
        // TellmeHtml.fromHtml, and all other messages are shown as plain text.
        if (media.message != null && !media.message.isEmpty()) {
            layoutDescription.setVisibility(View.VISIBLE);
            description.setVisibility(View.VISIBLE);
            if (media.isHtml) {
                description.setText(TellmeHtml.fromHtml(media.message));
            } else {
                description.setText(media.message);
            }
        }
    }
}
