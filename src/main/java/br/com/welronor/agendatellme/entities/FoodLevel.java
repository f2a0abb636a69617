/*
 * Gson model of one food and how much was eaten; consumptionLevel is read from the PortionId key.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

public class FoodLevel {

    @SerializedName(value = "PortionId", alternate = "portionId")
    public int consumptionLevel;

    @SerializedName(value = "Food", alternate = "food")
    public String foodName;
}
