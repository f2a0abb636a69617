/*
 * Binds one occurrence item row: its name always, and its description only when the description is
 * non-empty.
 */
package br.com.welronor.agendatellme.holders.timeline;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.OccurrenceItem;

public class OccurrenceSubItemHolder extends RecyclerView.ViewHolder {

    private final TextView occurrenceName;
    private final TextView occurrenceDescription;

    public OccurrenceSubItemHolder(Context context, View view) {
        super(view);

        occurrenceName = view.findViewById(R.id.occurrence_name);
        occurrenceDescription = view.findViewById(R.id.occurrence_description);
    }

    public void bind(OccurrenceItem item) {
        occurrenceName.setText(item.name);
        // Hidden first so a recycled row does not keep an earlier item's description.
        occurrenceDescription.setVisibility(View.GONE);
        // A null or empty description leaves the view hidden.
        if(item != null && item.description != null && !item.description.equals("")) {
            occurrenceDescription.setVisibility(View.VISIBLE);

            occurrenceDescription.setText(item.description);
        }
    }
}
