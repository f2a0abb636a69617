/*
 * Keeps the attachments chosen for a message as rows with a remove control, and returns them as an
 * array through getAttachments. Adding appends one row. Removing drops a row and rebinds the rows
 * after it, so each remove listener carries its new position. The isWorking flag makes addItem and
 * removeItem ignore a call that arrives while another of them is still running.
 */
package br.com.welronor.agendatellme.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.entities.AttachmentData;
import br.com.welronor.agendatellme.holders.MessageAttachmentsHolder;
import br.com.welronor.agendatellme.util.ItemClickListener;

import java.util.ArrayList;

public class MessageAttachmentsAdapter extends RecyclerView.Adapter implements ItemClickListener {

    private final ApiActivity activity;
    private ArrayList<AttachmentData> attachments;
    /**
     * True only while addItem or removeItem is running; either method returns at once if it finds
     * the flag set.
     */
    private boolean isWorking;

    public MessageAttachmentsAdapter(ApiActivity activity) {
        isWorking = false;
        attachments = new ArrayList<>();
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.message_header_attachment_item, parent, false);
        // The adapter itself is the holder's ItemClickListener, so row taps reach onItemClick.
        return new MessageAttachmentsHolder(view, this);
    }

    /**
     * Captures the position at bind time. It stays correct only because removeItem rebinds the
     * rows whose positions shifted.
     */
    public class ClickRemoveListerner implements View.OnClickListener {
        private final int position;

        public ClickRemoveListerner(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            removeItem(this.position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MessageAttachmentsHolder attachmentsHolder = ((MessageAttachmentsHolder)holder);
        attachmentsHolder.bind(getItem(position));

        attachmentsHolder.removeAttachment.setOnClickListener(new ClickRemoveListerner(position));
    }

    @Override
    public int getItemCount() {
        return this.attachments.size();
    }

    public AttachmentData[] getAttachments() {
        AttachmentData[] result = new AttachmentData[this.attachments.size()];
        // Copies the current items into a new array sized to the list, so later adds and removes
        // do not change the returned array.
        this.attachments.toArray(result);
        return result;
    }

    public void addItem(AttachmentData attachment) {
        if(this.isWorking)
            return;

        this.isWorking = true;
        attachments.add(attachment);
        // Notifica o último elemento pois adiciona a lista dinamicamente
        notifyItemInserted(getItemCount() - 1);
        this.isWorking = false;
    }

    public void removeItem(int position) {
        if(this.isWorking)
            return;
        // Positions at or past the end are ignored, which covers a listener whose row is already
        // gone.
        if (position >= this.attachments.size())
            return;

        this.isWorking = true;
        attachments.remove(position);
        // With four items, removing position 1 notifies the removal at 1 and then a change over
        // the 2 items now at positions 1 and 2.
        notifyItemRemoved(position);
        // Rebind the following items so their remove listeners get the shifted positions
        notifyItemRangeChanged(position, this.attachments.size() - position);
        this.isWorking = false;
    }

    public AttachmentData getItem(int position) {
        // A position at or past the end returns null instead of throwing; onItemClick checks for
        // that null.
        if(this.attachments.size() <= position)
            return null;
        return this.attachments.get(position);
    }

    @Override
    public void onItemClick(int position, Object parameter) {
        AttachmentData item = getItem(position);
        if(item == null) return;

        if(item.contentType != null) {
            if(item.contentType.startsWith(AttachmentData.EXTERNAL_CONTENT_TYPE)) {
            }
        }
    }
}
