/*
 * Lets chat row holders be bound alike with a context and a message entry.
 */
package br.com.welronor.agendatellme.holders.messageChat;

import android.content.Context;

import br.com.welronor.agendatellme.entities.MessageEntry;

public interface BindableMessageEntry {
    void bind(Context context, MessageEntry messageEntry);
}
