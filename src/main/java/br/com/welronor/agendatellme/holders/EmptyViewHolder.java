/*
 * Holds the placeholder row shown for an empty list and sets its message once, at construction.
 */
package br.com.welronor.agendatellme.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(View itemView, String emptyText) {
        super(itemView);

        final TextView textEmpty = itemView.findViewById(R.id.text_empty);
        // A layout without a text_empty view is accepted and simply shows no message.
        if (textEmpty != null) {
            textEmpty.setText(emptyText);
        }
    }
}
