/*
 * Shows an array of FoodLevel values as eating_foodlevel rows, binding each EatingFoodLevelHolder
 * with the stored context and its level. setFoodLevels swaps the array and redraws all rows.
 */
package br.com.welronor.agendatellme.adapters.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.FoodLevel;
import br.com.welronor.agendatellme.holders.timeline.EatingFoodLevelHolder;

public class EatingFoodLevelAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * The row count is the array length, so an empty array shows no rows; the array is kept
     * without copying.
     */
    private FoodLevel[] foodLevels;

    public EatingFoodLevelAdapter(Context context, FoodLevel[] foodLevels) {
        this.context = context;
        this.foodLevels = foodLevels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.eating_foodlevel, parent, false);
        return new EatingFoodLevelHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder creating only EatingFoodLevelHolder.
        EatingFoodLevelHolder foodLevelHolder = (EatingFoodLevelHolder) holder;

        FoodLevel foodLevel = this.foodLevels[position];

        foodLevelHolder.bind(this.context, foodLevel);
    }

    @Override
    public int getItemCount() {
        return this.foodLevels.length;
    }

    public void setFoodLevels(FoodLevel[] foodLevels){
        this.foodLevels = foodLevels;
        // Refreshes every row, since no finer-grained change is tracked.
        notifyDataSetChanged();
    }
}
