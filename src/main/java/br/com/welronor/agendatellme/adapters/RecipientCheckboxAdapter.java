/*
 * Lists recipients with a checkbox each and keeps the selection in a Boolean list parallel to
 * recipients, so index i in one matches index i in the other. Holders report checks and unchecks
 * through the CheckboxListener callbacks, and getSelectedRecipients reads the flags back to build
 * the list of chosen recipients.
 */
package br.com.welronor.agendatellme.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.Recipient;
import br.com.welronor.agendatellme.holders.RecipientCheckboxHolder;

import java.util.ArrayList;

public class RecipientCheckboxAdapter extends RecyclerView.Adapter implements RecipientCheckboxHolder.CheckboxListener {

    private final ArrayList<Recipient> recipients;
    /**
     * Kept the same size as recipients; setRecipients is the only method that adds to either list.
     */
    private final ArrayList<Boolean> selectedRecipients;
    public RecipientCheckboxAdapter() {
        recipients = new ArrayList<>();
        selectedRecipients = new ArrayList<>();
    }

    public void setRecipients(ArrayList<Recipient> recipients) {
        this.recipients.clear();
        // Both lists are cleared together and refilled with every flag set to false, so a new list
        // starts with nothing selected.
        this.selectedRecipients.clear();
        this.recipients.addAll(recipients);
        for (Recipient recipient : recipients) {
            selectedRecipients.add(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkbox_item, parent, false);
        RecipientCheckboxHolder  recyclerViewHolder = new RecipientCheckboxHolder(cardView);
        // The adapter listens to every holder, so check changes update selectedRecipients by
        // position.
        recyclerViewHolder.setCheckboxListener(this);
        return recyclerViewHolder;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Recipient currentRecipient = recipients.get(position);
        RecipientCheckboxHolder recipientHolder = (RecipientCheckboxHolder) holder;
        recipientHolder.bind(currentRecipient);

    }

    @Override
    public int getItemCount() {
        return recipients.size();
    }

    @Override
    public void onItemSelected(int position) {
        // The position must be within the current list, since ArrayList.set throws for an
        // out-of-range index.
        selectedRecipients.set(position, true);
    }

    @Override
    public void onItemDeselected(int position) {
        selectedRecipients.set(position, false);
    }

    /**
     * Builds a new list in the original order holding only the recipients flagged true. With
     * nothing selected, it is empty.
     */
    public ArrayList<Recipient> getSelectedRecipients() {
        ArrayList<Recipient> selectedRecipientsList = new ArrayList<>();

        for (int i = 0; i < selectedRecipients.size(); i++) {
            if (selectedRecipients.get(i)) {
                selectedRecipientsList.add(recipients.get(i));
            }
        }
        return selectedRecipientsList;
    }
}
