/*
 * Gson model of a nap, holding time and fullTime as unparsed strings.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

public class Nap
{
    @SerializedName(value = "Time", alternate = "time")
    public String time;

    @SerializedName(value = "FullTime", alternate = "fullTime")
    public String fullTime;
}
