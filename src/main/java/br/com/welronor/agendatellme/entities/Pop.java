/*
 * Gson model of one pop entry, with its type and time kept as plain strings.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

public class Pop
{
    @SerializedName(value = "Type", alternate = "type")
    public String type;

    @SerializedName(value = "Time", alternate = "time")
    public String time;
}
