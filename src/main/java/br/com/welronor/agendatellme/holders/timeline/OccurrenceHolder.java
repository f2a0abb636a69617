/*
 * Timeline card for an occurrence record, extending the class activity card with a nested list of
 * occurrence items and an optional observations block. The constructor wires the nested list and
 * sets the card title to the hosting activity's title. bind hands the occurrence's items to the
 * sub-item adapter and shows the observation only when it has text.
 */
package br.com.welronor.agendatellme.holders.timeline;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.adapters.timeline.OccurrenceSubItemAdapter;
import br.com.welronor.agendatellme.entities.Occurrence;
import br.com.welronor.agendatellme.entities.OccurrenceItem;
import br.com.welronor.agendatellme.entities.Timeline;

public class OccurrenceHolder extends ClassActivityHolder {

    private final OccurrenceSubItemAdapter subItemsAdapter;
    private final TextView occurrenceObservationText;
    private final TextView occurrenceObservationLabel;
    private final ConstraintLayout layoutObservations;

    public OccurrenceHolder(ApiActivity activity, View view, ActivityIcons icons) {
        super(activity, view, icons);

        layoutObservations = view.findViewById(R.id.layout_occurrence_observations);
        occurrenceObservationText = view.findViewById(R.id.content_observations);
        occurrenceObservationLabel = view.findViewById(R.id.label_observations);

        RecyclerView subItemsList = view.findViewById(R.id.list_subitems);
        subItemsList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        // Starts empty; bind passes each occurrence's items through setSubItems.
        subItemsAdapter = new OccurrenceSubItemAdapter(activity, new OccurrenceItem[0]);

        TextView occurrenceTitle = view.findViewById(R.id.title_occurrence);
        // The title comes from the activity, so every occurrence card in that activity shows the
        // same title.
        occurrenceTitle.setText(activity.getTitle());

        subItemsList.setAdapter(subItemsAdapter);
    }

    @Override
    public void bind(Context context, Timeline timeline) {
        // Runs first, so the inherited header views are filled before this card's own parts.
        super.bind(context, timeline);

        Occurrence occurrence = timeline.occurrence;

        subItemsAdapter.setSubItems(occurrence.itens);

        // All three views are hidden first, so a recycled holder drops a previous occurrence's
        // observation unless this one has its own.
        layoutObservations.setVisibility(View.GONE);
        occurrenceObservationText.setVisibility(View.GONE);
        occurrenceObservationLabel.setVisibility(View.GONE);

        // Null and "" keep the block hidden; any other text, even only spaces, is shown.
        if(occurrence.observation != null && !occurrence.observation.equals("")) {
            layoutObservations.setVisibility(View.VISIBLE);
            occurrenceObservationText.setVisibility(View.VISIBLE);
            occurrenceObservationLabel.setVisibility(View.VISIBLE);

            occurrenceObservationText.setText(occurrence.observation);
        }

    }
}
