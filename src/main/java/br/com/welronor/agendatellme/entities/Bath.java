/*
 * Gson model of one bath entry, keeping its time as the raw JSON string.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

public class Bath {
    @SerializedName(value = "Time", alternate = "time")
    public String time;
}
