/*
 * Gson model of a meal record: the author and role, the menu, per-food consumption entries and
 * observations. The getters prepare values for display, turning the numeric role into a
 * description through UserRoleId and shortening the author name through UserNameUtils.
 */
package br.com.welronor.agendatellme.entities;

import android.content.Context;

import br.com.welronor.agendatellme.util.UserNameUtils;

import com.google.gson.annotations.SerializedName;

public class DailyEating {

    @SerializedName(value = "Author", alternate = "author")
    public String author;

    @SerializedName(value = "AuthorRole", alternate = "authorRole")
    public int authorRole;

    @SerializedName(value = "FoodMenu", alternate = "foodMenu")
    public String foodMenu;

    @SerializedName(value = "FoodEatings", alternate = "foodEatings")
    public FoodLevel[] foods;

    @SerializedName(value = "Observations", alternate = "observations")
    public String Observations;

    /**
     * Needs a Context because UserRoleId.getDescription takes one to build the role text.
     */
    public String getAuthorLabel (Context context) {
        return UserRoleId.getDescription(context, authorRole);
    }

    /**
     * Returns the shortened name, not the raw author field.
     */
    public String getAuthorName () {
        return UserNameUtils.truncateName(author);
    }

    public String getMenuName () {
        return foodMenu;
    }
}
