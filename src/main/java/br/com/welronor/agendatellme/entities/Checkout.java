/*
 * Gson model of a check-out, keeping its time as the raw JSON string.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

public class Checkout {
    @SerializedName(value = "Time", alternate = "time")
    public String time;
}
