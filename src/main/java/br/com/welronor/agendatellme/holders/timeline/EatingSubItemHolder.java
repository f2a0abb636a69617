/*
 * Binds one eating record inside an eating card: its menu name, an optional author row, a nested
 * list of food levels and an optional observations block. The parent card decides whether the
 * author row shows, through the showAuthor flag passed to bind. The nested list gets the record's
 * foods on each bind.
 */
package br.com.welronor.agendatellme.holders.timeline;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.timeline.EatingFoodLevelAdapter;
import br.com.welronor.agendatellme.entities.DailyEating;
import br.com.welronor.agendatellme.entities.FoodLevel;

public class EatingSubItemHolder extends RecyclerView.ViewHolder {


    /**
     * Kept for resolving the author label in bind, which receives no context of its own.
     */
    private final Context mContext;
    private final TextView labelEatingAuthor;
    private final TextView eatingAuthor;
    private final TextView eatingMenu;
    private final TextView contentObservations;
    private final EatingFoodLevelAdapter foodLevelAdapter;
    /**
     * Container holding the author label and name, shown or hidden as a whole.
     */
    private final View layoutEatingAuthor;
    private final ConstraintLayout layoutObservations;

    public EatingSubItemHolder(Context context, View view) {
        super(view);

        this.mContext = context;

        eatingMenu = view.findViewById(R.id.eating_menu);

        layoutEatingAuthor = view.findViewById(R.id.layout_author_header);
        labelEatingAuthor = view.findViewById(R.id.label_eating_author);
        eatingAuthor = view.findViewById(R.id.eating_author);

        contentObservations = view.findViewById(R.id.content_observations);
        layoutObservations = view.findViewById(R.id.layout_eating_observations);

        RecyclerView foodLevelList = view.findViewById(R.id.list_foodlevel);
        // The nested list is wired once; bind only replaces the food levels.
        foodLevelList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        // Starts empty; setFoodLevels fills it on each bind.
        foodLevelAdapter = new EatingFoodLevelAdapter(context, new FoodLevel[0]);
        foodLevelList.setAdapter(foodLevelAdapter);
    }



    public void bind(DailyEating eating, boolean showAuthor) {

        eatingMenu.setText(eating.getMenuName());

        // When the author is already shown in the parent header, hide it here
        if (showAuthor) {
            layoutEatingAuthor.setVisibility(View.GONE);
        } else {
            layoutEatingAuthor.setVisibility(View.VISIBLE);
            // Label and name are written only when the author row shows.
            labelEatingAuthor.setText(eating.getAuthorLabel(mContext));
            eatingAuthor.setText(eating.getAuthorName());
        }

        // Hands this record's foods to the nested adapter on every bind.
        foodLevelAdapter.setFoodLevels(eating.foods);

        // The observations section shows only for an eating with observations.
        if(eating.Observations != null && !eating.Observations.isEmpty()) {
            // An empty string counts as no observations, the same as null.
            layoutObservations.setVisibility(View.VISIBLE);
            contentObservations.setText(eating.Observations);
        }
        else {
            layoutObservations.setVisibility(View.GONE);
        }

    }


}
