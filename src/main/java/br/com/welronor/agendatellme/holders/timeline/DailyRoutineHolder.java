/*
 * Shows a daily-routine card from the timeline's activity entry. After ClassActivityHolder.bind,
 * it builds sub-items for activities, homework, delivery date and books read, and refills the
 * attachments adapter. It also previews the first JPEG attachment with Glide. Both adapters are
 * created once in the constructor and refilled on each bind, and the preview is hidden until an
 * image is found.
 */
package br.com.welronor.agendatellme.holders.timeline;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.adapters.AttachmentsAdapter;
import br.com.welronor.agendatellme.adapters.timeline.DailyRoutineSubitemAdapter;
import br.com.welronor.agendatellme.entities.AttachmentData;
import br.com.welronor.agendatellme.entities.ClassActivity;
import br.com.welronor.agendatellme.entities.Timeline;
import br.com.welronor.agendatellme.models.DailyRoutineSubItem;
import br.com.welronor.agendatellme.util.GlideApp;
import br.com.welronor.agendatellme.util.StringHelper;
import br.com.welronor.agendatellme.util.TellmeHtml;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class DailyRoutineHolder extends ClassActivityHolder {

    private final ImageView attachmentPreview;
    private final DailyRoutineSubitemAdapter subItemsAdapter;
    private final ConstraintLayout attachmentPreviewLayout;
    private final AttachmentsAdapter attachmentsAdapter;

    public DailyRoutineHolder(ApiActivity activity, View view, ActivityIcons icons) {
        super(activity, view, icons);

        attachmentPreview = view.findViewById(R.id.attachment_preview);
        RecyclerView recyclerSubItems = view.findViewById(R.id.list_subitems);

        recyclerSubItems.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        subItemsAdapter = new DailyRoutineSubitemAdapter(activity, new ArrayList<DailyRoutineSubItem>());
        recyclerSubItems.setAdapter(subItemsAdapter);

        RecyclerView recyclerAttachments = view.findViewById(R.id.list_attachments);
        attachmentPreviewLayout = view.findViewById(R.id.attachment_preview_layout);

        recyclerAttachments.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // The preview starts hidden; only setAttachmentPreview shows it, once a JPEG attachment is
        // found.
        attachmentPreview.setVisibility(View.GONE);
        attachmentsAdapter = new AttachmentsAdapter(activity, new AttachmentData[0]);
        recyclerAttachments.setAdapter(attachmentsAdapter);
    }

    @Override
    public void bind(Context context, Timeline timeline) {
        super.bind(context, timeline);

        // activityEntry is read with no null check, so every timeline bound here must carry one.
        ClassActivity activityEntry = timeline.activityEntry;

        ArrayList<DailyRoutineSubItem> subitens = new ArrayList<>();

        if( !TextUtils.isEmpty(activityEntry.description) ) {
            String label = context.getString(R.string.daily_routine_label_activities);
            CharSequence description = activityEntry.description;
            // Description and homework share the entry's isHtml flag: both are parsed as HTML or
            // both are shown as plain text.
            if( activityEntry.isHtml ) {
                description = TellmeHtml.fromHtml(activityEntry.description);
            }
            subitens.add(new DailyRoutineSubItem(label, description));
        }

        if( !TextUtils.isEmpty(activityEntry.homeWork) ) {
            String label = context.getString(R.string.daily_routine_label_homework);
            CharSequence homeWork = activityEntry.homeWork;
            if( activityEntry.isHtml ) {
                homeWork = TellmeHtml.fromHtml(activityEntry.homeWork);
            }
            subitens.add(new DailyRoutineSubItem(label, homeWork));

            // Verifica a data limite de entrega
            if( activityEntry.delivery != null ) {
                // The delivery row sits inside the homework branch, so a delivery date appears
                // only when homework text exists. The pattern comes from a string resource and
                // uses the device's default locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat(activity.getString(R.string.label_pattern_date_human_readable), Locale.getDefault());
                subitens.add(
                        new DailyRoutineSubItem(
                                activity.getString(R.string.label_delivery_date_until),
                                dateFormat.format(activityEntry.delivery)
                        )
                );
            }
        }
        if( activityEntry.books != null && activityEntry.books.length > 0 ) {
            String label = context.getString(R.string.daily_routine_label_books_readed);
            // Book titles are joined with StringHelper.EOL, so each title gets its own line in one
            // sub-item.
            String books = TextUtils.join(StringHelper.EOL, activityEntry.books);
            subitens.add( new DailyRoutineSubItem(label, books) );
        }
        // A new list on each bind replaces the rows left from the previously bound entry.
        subItemsAdapter.setSubItems( subitens );

        // The layout shows only for an entry with attachments. attachments must be non-null.
        if( activityEntry.attachments.length > 0 ) {
            attachmentPreviewLayout.setVisibility(View.VISIBLE);
        } else {
            attachmentPreviewLayout.setVisibility(View.GONE);
        }
        attachmentsAdapter.setAttachments(activityEntry.attachments);


        // Runs after the adapter update and makes its own choice of preview from the same array.
        setAttachmentPreview( activityEntry.attachments );
    }

    /**
     * Only an exact "image/jpeg" content type is previewed, and the scan stops at the first match.
     * With no match, the old bitmap is cleared and the view hidden, so a recycled card shows no
     * stale image.
     */
    private void setAttachmentPreview(AttachmentData[] attachments) {
        for (AttachmentData attachment : attachments) {
            if( attachment.contentType != null
                    && attachment.contentType.equals("image/jpeg") ) {
                loadImage( attachment.url );
                return;
            }
        }
        attachmentPreview.setImageBitmap(null);
        attachmentPreview.setVisibility(View.GONE);
    }

    private void loadImage(String downloadUri) {
        attachmentPreview.setVisibility(View.GONE);
        // Glide loads the URL asynchronously into the preview, showing the holder's circular
        // progress drawable as a placeholder until the image arrives.
        GlideApp.with(activity)
                .load(downloadUri)
                .placeholder( progress.getCircular() )
                .into(attachmentPreview);
        attachmentPreview.setVisibility(View.VISIBLE);
    }
}
