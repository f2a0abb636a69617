/*
 * Gson model of a check-in, keeping its time as the raw JSON string.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

public class Checkin {
    @SerializedName(value = "Time", alternate = "time")
    public String time;
}
