/*
 * Chat header row that shows a message's date as weekday, date and time text, with its first
 * letter upper-cased.
 */
package br.com.welronor.agendatellme.holders.messageChat;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.MessageEntry;
import br.com.welronor.agendatellme.util.DateParser;
import br.com.welronor.agendatellme.util.StringHelper;

public class MessageChatHeaderDateTimeHolder extends RecyclerView.ViewHolder implements BindableMessageEntry {

    private final TextView textTime;

    public MessageChatHeaderDateTimeHolder(View view) {
        super(view);
        textTime = view.findViewById(R.id.text_time);
    }

    @Override
    public void bind(Context context, MessageEntry messageEntry) {
        // The context parameter is not needed here; the text comes only from the entry's date
        // through the two helpers.
        final String date = StringHelper.firstUpper(DateParser.toWeekDayDateAndTimeString(messageEntry.date));
        textTime.setText(date);
    }

}
