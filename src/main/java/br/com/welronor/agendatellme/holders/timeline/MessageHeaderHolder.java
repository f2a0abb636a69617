/*
 * Base for message-style timeline cards. The constructor finds the header, body and attachment
 * views and wires two nested vertical lists, one for HTML message blocks and one for attachments,
 * each starting with an empty adapter. bind fills the sent date, author, destination and optional
 * class, then chooses between the plain text body and the HTML block list, applies the deleted
 * tag, and shows the attachment list plus a preview of the first image attachment. Subclasses call
 * super.bind first and then overwrite the protected label and text fields, so the order of those
 * calls decides which values win.
 */
package br.com.welronor.agendatellme.holders.timeline;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.adapters.AttachmentsAdapter;
import br.com.welronor.agendatellme.adapters.MessageHtmlAdapter;
import br.com.welronor.agendatellme.components.DateCard;
import br.com.welronor.agendatellme.entities.AttachmentData;
import br.com.welronor.agendatellme.entities.MessageType;
import br.com.welronor.agendatellme.entities.Timeline;
import br.com.welronor.agendatellme.models.MessageHtml;
import br.com.welronor.agendatellme.util.ConfigHelper;
import br.com.welronor.agendatellme.util.GlideApp;
import br.com.welronor.agendatellme.util.MessageHtmlExtensionsKt;
import br.com.welronor.agendatellme.util.StringHelper;
import br.com.welronor.agendatellme.util.TellmeHtml;

import java.util.List;

public abstract class MessageHeaderHolder extends TimelineHolder {

    private static final String TAG = "MessageHeaderHolder";

    private final ConstraintLayout attachmentPreviewLayout;
    private final CardView cardMessage;
    private final ImageView attachmentPreview;
    private final DateCard dateRoutine;
    /**
     * Protected so subclasses can relabel or hide these label and value pairs after super.bind.
     */
    protected final TextView labelAuthor;
    protected final TextView textAuthor;
    protected final TextView labelDestination;
    protected final TextView textDestination;
    protected final TextView labelClass;
    protected final TextView textClass;
    private final TextView textDescription;
    private final TextView mLabelDeleted;
    private final AttachmentsAdapter attachmentsAdapter;
    private final RecyclerView mMessageHtmlRecycler;
    private final MessageHtmlAdapter mMessageHtmlAdapter;

    MessageHeaderHolder(ApiActivity activity, View view, ActivityIcons icons) {
        super(activity, view, icons);

        cardMessage = view.findViewById(R.id.layout_card_view);
        attachmentPreview = view.findViewById(R.id.attachment_preview);
        dateRoutine = view.findViewById(R.id.date_routine);
        labelAuthor = view.findViewById(R.id.label_author);
        textAuthor = view.findViewById(R.id.author_name);
        labelDestination = view.findViewById(R.id.label_destination);
        textDestination = view.findViewById(R.id.destination_name);
        labelClass = view.findViewById(R.id.label_class);
        textClass = view.findViewById(R.id.class_name);
        textDescription = view.findViewById(R.id.text_description);
        // Lets links inside the description text respond to taps.
        textDescription.setMovementMethod(LinkMovementMethod.getInstance());
        mLabelDeleted = view.findViewById(R.id.text_deleted);
        Resources res = view.getResources();
        int topPadding = res.getDimensionPixelSize(R.dimen.default_spacing);
        int bottomPadding = res.getDimensionPixelSize(R.dimen.little_spacing);
        int leftPadding = res.getDimensionPixelSize(R.dimen.default_spacing);
        int rightPadding = res.getDimensionPixelSize(R.dimen.medium_spacing);
        mMessageHtmlRecycler = view.findViewById(R.id.recyclerMessageHtml);
        // Paddings are read above in top, bottom, left, right order but passed here as left, top,
        // right, bottom.
        mMessageHtmlAdapter = new MessageHtmlAdapter(leftPadding, topPadding, rightPadding, bottomPadding);
        mMessageHtmlRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        mMessageHtmlRecycler.setAdapter(mMessageHtmlAdapter);

        RecyclerView attachmentsList = view.findViewById(R.id.list_attachments);
        attachmentPreviewLayout = view.findViewById(R.id.attachment_preview_layout);
        // Stays hidden until bind finds an image attachment.
        attachmentPreview.setVisibility(View.GONE);
        attachmentsList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        attachmentsAdapter = new AttachmentsAdapter(activity, new AttachmentData[0]);
        attachmentsList.setAdapter(attachmentsAdapter);

        // Set once here. A subclass that writes another label into labelClass replaces it for the
        // life of this holder.
        labelClass.setText(StringHelper.getClassLabel(activity));

    }

    /**
     * Only a popup notice gets a border in the school color. Every other type, or an unknown color name,
     * returns and keeps the card background as it is.
     */
    private void setColor(int type) {

        if (MessageType.PopupMessage != type) {
            return;
        }

        int color;
        ConfigHelper configHelper = new ConfigHelper(activity);
        String schoolColor = configHelper.schoolColor;

        // Only these six exact, case-sensitive names give a border color.
        switch (schoolColor) {
            case "Blue":
                color = Color.rgb(33, 150, 243);
                break;
            case "Purple":
                color = Color.rgb(156, 39, 176);
                break;
            case "Green":
                color = Color.rgb(76, 175, 80);
                break;
            case "Orange":
                color = Color.rgb(255, 165, 0);
                break;
            case "Yellow":
                color = Color.rgb(255, 235, 59);
                break;
            case "Red":
                color = Color.rgb(255, 0, 0);
                break;
            default:
                // 0 marks an unknown name. None of the cases above can produce 0, because
                // Color.rgb always sets full alpha.
                color = 0;
                break;
        }

        if (color == 0) {
            return;
        }

        // Replaces the card's background with a white rectangle outlined by a 10-pixel stroke in
        // the school color.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(Color.WHITE);
        gd.setStroke(10, color);
        cardMessage.setBackground(gd);
    }

    @Override
    public void bind(Context context, Timeline timeline) {
        super.bind(context, timeline);
        // Gives a popup notice its colored border; other types return without touching the card.
        setColor(timeline.type);
        dateRoutine.setDate(timeline.sentDate);

        labelAuthor.setText(timeline.getAuthorLabel(context));
        textAuthor.setText(timeline.getAuthor());

        labelDestination.setText(timeline.getDestinationLabel(context));
        textDestination.setText(timeline.getDestination());

        // An empty or null class name hides both the class label and its value.
        boolean hasClassName = !TextUtils.isEmpty(timeline.className);
        if (hasClassName) {
            labelClass.setVisibility(View.VISIBLE);
            textClass.setVisibility(View.VISIBLE);
            textClass.setText(timeline.className);
        } else {
            labelClass.setVisibility(View.GONE);
            textClass.setVisibility(View.GONE);
        }
        // Local copy of the HTML flag. It is cleared below when an HTML message is shown as plain
        // text, and it alone decides which of the two body views shows.
        boolean isHtml = timeline.isHtml;
        if (timeline.isHtml) {
            List<MessageHtml> messageHtmls = timeline.getMessageHtmls();
            // HTML without any image is flattened to one text: the first text block's content or,
            // when there is no text block, the raw message run through TellmeHtml.fromHtml.
            if (!MessageHtmlExtensionsKt.hasImage(messageHtmls)) {
                MessageHtml item = MessageHtmlExtensionsKt.firstTextOrNull(messageHtmls);
                CharSequence text = item != null ? item.getContent() : TellmeHtml.fromHtml(timeline.message);
                textDescription.setText(text);
                isHtml = false;
            } else {
                // Only HTML that contains images goes through the block list adapter.
                mMessageHtmlAdapter.setItems(messageHtmls);
            }
        } else {
            // Plain messages show the raw text as it is.
            textDescription.setText(timeline.message);
        }
        if (isHtml) {
            textDescription.setVisibility(View.GONE);
            mMessageHtmlRecycler.setVisibility(View.VISIBLE);
        } else {
            textDescription.setVisibility(View.VISIBLE);
            mMessageHtmlRecycler.setVisibility(View.GONE);
        }
        // Runs after the body visibility toggle, so a deleted message hides the description even
        // if it was just made visible.
        setupTimelineTags(timeline);


        // The preview layout shows only for a card with attachments.
        boolean hasAttachments = timeline.attachments != null && timeline.attachments.length > 0;
        if (hasAttachments) {
            attachmentPreviewLayout.setVisibility(View.VISIBLE);

        } else {
            attachmentPreviewLayout.setVisibility(View.GONE);
        }
        // Both the list and the preview are updated on every bind, whether or not there are
        // attachments.
        attachmentsAdapter.setAttachments(timeline.attachments);
        setAttachmentPreview(timeline.attachments);
    }

    /**
     * A deleted message replaces the description with the deleted label. Otherwise only the label
     * is hidden, and the description keeps the visibility bind gave it.
     */
    private void setupTimelineTags(Timeline timeline){
        if(timeline.isDeleted){
            textDescription.setVisibility(View.GONE);
            mLabelDeleted.setVisibility(View.VISIBLE);
        } else {
            mLabelDeleted.setVisibility(View.GONE);
        }
    }

    /**
     * Previews the first attachment whose content type exactly matches one of four image types and
     * ignores the rest. String.equals is case-sensitive, so "image/PNG" gets no preview.
     */
    private void setAttachmentPreview(AttachmentData[] attachments) {
        if (attachments != null) {
            for (AttachmentData attach : attachments) {
                if (attach.contentType != null &&
                        (attach.contentType.equals("image/jpeg") ||
                                attach.contentType.equals("image/jpg") ||
                                attach.contentType.equals("image/gif") ||
                                attach.contentType.equals("image/png"))) {
                    loadImage(attach);
                    return;
                }
            }
        }

        // No image was found, so the preview is cleared, hidden and stripped of its click
        // listener. This keeps a recycled card from showing or opening an earlier attachment.
        attachmentPreview.setImageBitmap(null);
        attachmentPreview.setVisibility(View.GONE);
        attachmentPreview.setOnClickListener(null);
    }

    /**
     * Glide loads the image asynchronously, with the circular progress drawable as a placeholder
     * until the image arrives.
     */
    private void loadImage(final AttachmentData attach) {
        attachmentPreview.setVisibility(View.GONE);

        GlideApp.with(activity)
                .load(attach.url)
                .placeholder(progress.getCircular())
                .into(attachmentPreview);
        // Shown right after the request is made, so the placeholder is visible while loading.
        attachmentPreview.setVisibility(View.VISIBLE);
        // Tapping the preview opens the gallery for this attachment's file name and URL. attach is
        // final so the listener can capture it.
        attachmentPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openImageGallery(attach.fileName, attach.url);
            }
        });
    }
}
