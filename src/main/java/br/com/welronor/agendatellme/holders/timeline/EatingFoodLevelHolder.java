/*
 * Binds one food row inside an eating sub-item: the food name, plus a badge whose text, rounded
 * background and text color all follow the row's consumption level. bind reads the level and
 * passes it to three lookups on the same PortionEaten constants. Adding a level means adding a
 * case to getConsumptionLevelDescription and getShape, and to getTextColor if its text should not
 * be white.
 */
package br.com.welronor.agendatellme.holders.timeline;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.FoodLevel;
import br.com.welronor.agendatellme.entities.PortionEaten;

public class EatingFoodLevelHolder extends RecyclerView.ViewHolder {

    private final TextView textFoodMenu;
    private final TextView textQuantity;

    /**
     * Looks the two views up once, so each later bind only sets their contents.
     */
    public EatingFoodLevelHolder(View view) {
        super(view);

        textFoodMenu = view.findViewById(R.id.text_food_menu);
        textQuantity = view.findViewById(R.id.text_quantity);

    }

    public void bind(Context context, FoodLevel foodLevel) {

        textFoodMenu.setText(foodLevel.foodName);

        // One level value drives all three badge properties, so they always agree for a row.
        int consumptionLevel = foodLevel.consumptionLevel;
        // An unmatched level yields resource id 0, which clears the badge background.
        textQuantity.setBackgroundResource(getShape(consumptionLevel));
        // getTextColor returns a color resource id, so ContextCompat resolves it to an actual
        // color against the given context.
        textQuantity.setTextColor(ContextCompat.getColor(context, getTextColor(foodLevel.consumptionLevel)));
        textQuantity.setText(getConsumptionLevelDescription(context, consumptionLevel));
    }

    /**
     * Returns the localized label for a level. A value outside the six PortionEaten cases falls
     * through and leaves the badge text empty.
     */
    private String getConsumptionLevelDescription(Context context, int level) {
        String description = "";
        switch (level) {
            case PortionEaten.DontAte:
                description = context.getString(R.string.eating_dont_ate);
                break;
            case PortionEaten.AteLittle:
                description = context.getString(R.string.eating_ate_little);
                break;
            case PortionEaten.AteEnough:
                description = context.getString(R.string.eating_ate_enough);
                break;
            case PortionEaten.AteAll:
                description = context.getString(R.string.eating_ate_all);
                break;
            case PortionEaten.RepeatAte:
                description = context.getString(R.string.eating_repeat_ate);
                break;
            case PortionEaten.Experimented:
                description = context.getString(R.string.experimented);
                break;
        }
        return description;
    }

    /**
     * Maps each level to a rounded background drawable. An unknown level gets 0, meaning no
     * background.
     */
    private int getShape(int level) {

        int resId = 0;

        switch (level) {
            case PortionEaten.DontAte:
                resId = R.drawable.bg_round_red;
                break;
            case PortionEaten.AteLittle:
                resId = R.drawable.bg_round_yellow;
                break;
            case PortionEaten.AteEnough:
                resId = R.drawable.bg_round_green;
                break;
            case PortionEaten.AteAll:
                resId = R.drawable.bg_round_blue;
                break;
            case PortionEaten.RepeatAte:
                resId = R.drawable.bg_round_salmon;
                break;
            case PortionEaten.Experimented:
                resId = R.drawable.bg_round_blue_tiffany;
                break;
        }

        return resId;
    }

    /**
     * Every level gets white text except AteLittle, whose background is bg_round_yellow; that one
     * gets black.
     */
    private int getTextColor(int level) {
        int color = android.R.color.white;
        if (level == PortionEaten.AteLittle) {
            color = android.R.color.black;
        }

        return color;
    }
}
