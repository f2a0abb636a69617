/*
 * Shows one label and description row of a daily-routine card. The row itself takes neither focus
 * nor clicks, and after each bind the description is passed to setupLinksClickable.
 */
package br.com.welronor.agendatellme.holders.timeline;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.models.DailyRoutineSubItem;
import br.com.welronor.agendatellme.util.TextViewExtensionsKt;

public class DailyRoutineSubItemHolder extends RecyclerView.ViewHolder {

    private final TextView textLabel;
    private final TextView textDescription;

    public DailyRoutineSubItemHolder(View itemView) {
        super(itemView);

        textLabel = itemView.findViewById(R.id.text_label);
        textDescription = itemView.findViewById(R.id.text_description);

        // The row takes neither focus nor clicks, so it does not respond to taps as a whole.
        itemView.setFocusable(false);
        itemView.setClickable(false);
    }

    public void bind(DailyRoutineSubItem dailyRoutineSubItem) {
        textLabel.setText(dailyRoutineSubItem.label);
        textDescription.setText(dailyRoutineSubItem.description);

        // Called on every bind because the description text changes with each item bound to this
        // recycled holder.
        TextViewExtensionsKt.setupLinksClickable(textDescription);
    }
}
