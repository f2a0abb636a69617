/*
 * Binds one received chat message. Plain text, and HTML without images, go into a single text view
 * together with edited or deleted labels; HTML with images is instead split into a column of
 * generated text and image views, and tapping an image opens a gallery detail screen for its URL.
 * A check icon is then set up that, for unchecked messages, reports the bound position and entry
 * to a listener supplied from outside. Every view's visibility is reset at the start of bind
 * because holders are recycled.
 */
package br.com.welronor.agendatellme.holders.messageChat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.MediaGalleryDetailActivity;
import br.com.welronor.agendatellme.entities.MessageEntry;
import br.com.welronor.agendatellme.util.GlideApp;
import br.com.welronor.agendatellme.util.IconsHelper;
import br.com.welronor.agendatellme.util.TellmeHtml;
import br.com.welronor.agendatellme.util.TextViewExtensionsKt;

public class MessageChatHolder extends RecyclerView.ViewHolder implements BindableMessageEntry {

    private static final String TAG = "MessageChatHolder";

    /**
     * Both check drawables come from whoever creates the holder rather than being loaded here.
     */
    private final Drawable icon_check;
    private final Drawable icon_check_green;
    private final LinearLayout mLinearLayoutChatItem;
    private final TextView mTextMessage;
    private final TextView mLabelEdited;
    private final TextView mLabelDeleted;
    private final ImageView iconCheck;
    /**
     * One static LayoutParams object is given to every generated child view in every holder, so
     * all of them wrap their content and a change to it affects them all.
     */
    private static final ViewGroup.LayoutParams VIEW_LAYOUT_PARAMS = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Loaded lazily by setBrokenImage and then kept for the holder's life; it has to be set before
     * loadImageView runs, because Glide takes it as the error drawable at that moment.
     */
    private Drawable mBrokenImage;
    /**
     * Set from outside through setOnCheckClickListener and read only when the check icon is
     * clicked, so it may be set before or after bind.
     */
    private CheckClickListener onCheckClickListener;

    public MessageChatHolder(View view, Drawable icon_check_green, Drawable icon_check) {
        super(view);

        this.icon_check_green = icon_check_green;
        this.icon_check = icon_check;

        mLinearLayoutChatItem = view.findViewById(R.id.linear_layout_chat_item);
        mTextMessage = view.findViewById(R.id.text_message);
        // Lets link spans in the message text respond to taps.
        mTextMessage.setMovementMethod(LinkMovementMethod.getInstance());
        mLabelEdited = view.findViewById(R.id.text_edited);
        mLabelDeleted = view.findViewById(R.id.text_deleted);
        iconCheck = view.findViewById(R.id.icon_message_check);
    }

    @Override
    public void bind(Context context, MessageEntry messageEntry) {
        // A recycled holder starts from the plain text view with no labels.
        mTextMessage.setVisibility(View.VISIBLE);
        mLinearLayoutChatItem.setVisibility(View.GONE);
        mLabelEdited.setVisibility(View.GONE);
        mLabelDeleted.setVisibility(View.GONE);
        // HTML entries are parsed first; only when the parse reports images does the holder switch
        // from the single text view to the generated column.
        if (messageEntry.isHtml) {
            final TellmeHtml.TextData message = TellmeHtml.fromHtml(messageEntry.text, true);
            if (!message.hasImages()) {
                mTextMessage.setText(message.getText());
                setupMessageTags(messageEntry);
            } else {
                // This branch skips setupMessageTags, so the edited and deleted labels stay
                // hidden, and it leaves mTextMessage gone, which also skips the link setup below.
                addTextAndImage(context, message);
            }
        } else {
            mTextMessage.setText(messageEntry.text);
            setupMessageTags(messageEntry);
        }

        // Links are made clickable only on the visible single text view of a message that is not
        // deleted; generated text views set up their own links in addTextView.
        if(mTextMessage.getVisibility() == View.VISIBLE && !messageEntry.isDeleted) {
            TextViewExtensionsKt.setupLinksClickable(mTextMessage);
        }

        // Runs last and on every branch, so the icon state does not depend on how the body was
        // built.
        setupMessageIconCheck(messageEntry);
    }

    private void setupMessageTags(MessageEntry messageEntry) {
        // Deleted takes priority: a deleted message hides its text and shows only the deleted
        // label, even when it was also edited.
        if(messageEntry.isDeleted) {
            mTextMessage.setVisibility(View.GONE);
            mLabelDeleted.setVisibility(View.VISIBLE);
        } else {
            if(messageEntry.isEdited)
                mLabelEdited.setVisibility(View.VISIBLE);
        }
    }

    private void setupMessageIconCheck(MessageEntry messageEntry){
        if(messageEntry.isDeleted){
            iconCheck.setVisibility(View.GONE);
        }
        else{
            iconCheck.setVisibility(View.VISIBLE);
            // Checked messages get the plain icon and no listener; unchecked ones get the green
            // icon and a click handler.
            if(messageEntry.isChecked) {
                // The Boolean tag mirrors the checked state on the icon view: true here, false
                // below.
                iconCheck.setBackground(icon_check);
                iconCheck.setTag(true);
                iconCheck.setOnClickListener(null);
            }
            else {
                iconCheck.setTag(false);
                iconCheck.setBackground(icon_check_green);
                // The position is read now with getAdapterPosition, so a later click reports the
                // position the row had at bind time, together with the entry bound then.
                iconCheck.setOnClickListener(new OnClickCheckListener(getAdapterPosition(), messageEntry));
            }
        }
    }

    private void setBrokenImage(final Resources resources) {
        // Only the first call per holder loads the icon; later binds reuse it.
        if (mBrokenImage == null) {
            mBrokenImage = IconsHelper.getIconBrokenImageRed(resources);
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void loadImageView(final Context context, final ImageView imageView, final String url) {
        // Glide loads the URL asynchronously, limits the requested size to 1024 by 1024 pixels,
        // scales it with fitCenter, and shows mBrokenImage if the load fails.
        GlideApp.with(context)
                .load(url)
                .override(1024, 1024)
                .fitCenter()
                .error(mBrokenImage)
                .into(imageView);
    }

    private void addImageView(final Context context, final String imageUrl, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        final ImageView imageView = new ImageView(context);
        loadImageView(context, imageView, imageUrl);
        imageView.setLayoutParams(VIEW_LAYOUT_PARAMS);
        imageView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // Starts MediaGalleryDetailActivity from the context given to bind, passing the image URL
        // as its extra.
        imageView.setOnClickListener(view -> {
            final Intent intent = new Intent(context, MediaGalleryDetailActivity.class);
            intent.putExtra(MediaGalleryDetailActivity.EXTRA_URL, imageUrl);
            context.startActivity(intent);
        });
        mLinearLayoutChatItem.addView(imageView);
    }

    private void addTextView(final Context context, final Spanned htmlText, int start, int end, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        final TextView textView = new TextView(context);
        // Copies the characters from start up to, but not including, end; subSequence on a Spanned
        // keeps the spans in that range, so formatting and links survive.
        textView.setText(htmlText.subSequence(start, end));
        textView.setLayoutParams(VIEW_LAYOUT_PARAMS);
        textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // Generated views get selection and link handling here, because the setup on mTextMessage
        // does not reach them.
        textView.setTextIsSelectable(true);

        TextViewExtensionsKt.setupLinksClickable(textView);
        mLinearLayoutChatItem.addView(textView);
    }

    /**
     * Builds child views in document order; the children of an earlier bind are removed first.
     */
    private void addTextAndImage(final Context context, final TellmeHtml.TextData message) {
        mTextMessage.setVisibility(View.GONE);
        mLinearLayoutChatItem.setVisibility(View.VISIBLE);

        // The container is reused across binds; without this removal each rebind would append
        // another copy of the message below the old one.
        if (mLinearLayoutChatItem.getChildCount() > 0) {
            Log.i(TAG, "addTextAndImage: mLinearLayoutChatItem already has children");
            mLinearLayoutChatItem.removeAllViews();
        }

        final Resources resources = context.getResources();
        final int spacingSmall = resources.getDimensionPixelSize(R.dimen.default_spacing);
        final int spacingLittle = resources.getDimensionPixelSize(R.dimen.little_spacing);
        final int spacingDefault = resources.getDimensionPixelSize(R.dimen.default_spacing);
        final int spacingMedium = resources.getDimensionPixelSize(R.dimen.medium_spacing);

        // Must run before any addImageView so the error drawable is ready when each Glide request
        // is built.
        setBrokenImage(resources);

        // Splits the text at each image position, adding text and image views in order
        int start = 0;
        // Each pair holds an image URL and the text index where that image sits; the pairs are
        // handled in list order, and start tracks how far the text has been consumed.
        for (final Pair<String, Integer> entry : message.getUrlIndex()) {
            final String imageUrl = entry.first;
            final int startImageTag = entry.second;

            // When start has already reached this image's index, no text lies between it and the
            // previous image, so only the image is added; two images both at index 10 produce two
            // adjacent image views.
            if (start >= startImageTag) {
                addImageView(context, imageUrl, spacingSmall, spacingLittle, spacingDefault, spacingMedium);
                continue;
            }

            // The text view stops one index before the image position, and the length check keeps
            // end inside the text; with start 0 and an image at 10, the text view gets
            // subSequence(0, 9), then the image follows and start becomes 10.
            int end = startImageTag-1;
            if (message.getText().length() < end)
                end = message.getText().length();
            addTextView(context, message.getText(), start, end, spacingSmall, spacingLittle, spacingDefault, spacingMedium);
            addImageView(context, imageUrl, spacingSmall, spacingLittle, spacingDefault, spacingMedium);
            start = startImageTag;
        }

        // Any text after the last image goes into one final text view; if the last image sits at
        // or past the end, nothing is added.
        if (start < message.getText().length()) {
            addTextView(context, message.getText(), start, message.getText().length(), spacingSmall, spacingLittle, spacingDefault, spacingMedium);
        }
    }

    /**
     * One call is enough for all later binds, because each click handler reads this field at click
     * time.
     */
    public void setOnCheckClickListener(CheckClickListener onCheckClickListener) {
        this.onCheckClickListener = onCheckClickListener;
    }

    public interface CheckClickListener {
        void onCheckClick(int position, MessageEntry messageEntry);
    }

    /**
     * A non-static inner class, so it can read the holder's current onCheckClickListener when
     * clicked; a new instance is made on each bind of an unchecked message.
     */
    private final class OnClickCheckListener implements View.OnClickListener {
        private final int position;
        private final MessageEntry messageEntry;

        OnClickCheckListener(int position, MessageEntry messageEntry) {
            this.position = position;
            this.messageEntry = messageEntry;
        }

        @Override
        public void onClick(View v) {
            // A click that comes before any listener is set does nothing.
            if (onCheckClickListener != null) {
                onCheckClickListener.onCheckClick(position, messageEntry);
            }
        }
    }

}
