/*
 * Chat header row naming a message's author: a string resource for the user's own messages,
 * otherwise the author's name, with a role prefix for most roles. The row is hidden when the name
 * is empty.
 */
package br.com.welronor.agendatellme.holders.messageChat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.MessageEntry;
import br.com.welronor.agendatellme.entities.UserRoleId;
import br.com.welronor.agendatellme.util.StringHelper;

public class MessageChatHeaderNameHolder extends RecyclerView.ViewHolder  implements BindableMessageEntry {

    private final TextView textName;

    public MessageChatHeaderNameHolder(View view) {
        super(view);
        textName = view.findViewById(R.id.text_name);
    }

    @Override
    public void bind(Context context, MessageEntry messageEntry) {
        String name = context.getString(R.string.you);
        String role = "";
        if (!messageEntry.isSelf) {
            // A role of 0 or less, or the student-contact role, gets no prefix; any other role
            // gets its label plus one space.
            if (messageEntry.authorRole > 0 && messageEntry.authorRole != UserRoleId.StudentContact.ordinal()) {
                role = String.format("%s ", StringHelper.getAuthorPrefixLabel(context, messageEntry.authorRole));
            }

            name = messageEntry.getAuthor();
        }
        // Only the name decides visibility; for the user's own messages role stays empty, so the
        // text is just the resource string.
        if (TextUtils.isEmpty(name)) {
            textName.setVisibility(View.GONE);
        } else {
            textName.setVisibility(View.VISIBLE);
        }
        textName.setText(String.format("%s%s", role, name));
    }

}
