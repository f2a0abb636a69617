/*
 * Binds a chat message the user sent. The raw text always goes into one text view, links become
 * clickable unless the message is deleted, and the edited or deleted label is shown based on the
 * entry's flags; there is no HTML parsing and no check icon here.
 */
package br.com.welronor.agendatellme.holders.messageChat;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.MessageEntry;
import br.com.welronor.agendatellme.util.TextViewExtensionsKt;

public class MessageChatSelfHolder extends RecyclerView.ViewHolder implements BindableMessageEntry {

    private final TextView textMessage;
    private final TextView mLabelEdited;
    private final TextView mLabelDeleted;

    public MessageChatSelfHolder(View view) {
        super(view);

        textMessage = view.findViewById(R.id.text_message);
        mLabelEdited = view.findViewById(R.id.text_edited);
        mLabelDeleted = view.findViewById(R.id.text_deleted);
    }

    @Override
    public void bind(Context context, MessageEntry messageEntry) {
        // The text is set even for deleted messages; it stays in the view but is hidden below.
        textMessage.setText(messageEntry.text);
        if(!messageEntry.isDeleted)
            TextViewExtensionsKt.setupLinksClickable(textMessage);

        // A recycled holder shows the text and no labels until the message says otherwise.
        textMessage.setVisibility(View.VISIBLE);
        mLabelEdited.setVisibility(View.GONE);
        mLabelDeleted.setVisibility(View.GONE);
        // As in the other chat holder, deleted takes priority over edited, so an edited message
        // that was later deleted shows only the deleted label.
        if(messageEntry.isDeleted){
            textMessage.setVisibility(View.GONE);
            mLabelDeleted.setVisibility(View.VISIBLE);
        }
        else if(messageEntry.isEdited){
            mLabelEdited.setVisibility(View.VISIBLE);
        }
    }

}
