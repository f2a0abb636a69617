/*
 * Gson model of one medicine entry; name, time and dosage are kept as raw strings, and time is
 * never parsed.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

public class Medicine
{
    @SerializedName(value = "Name", alternate = "name")
    public String name;

    @SerializedName(value = "Time", alternate = "time")
    public String time;

    @SerializedName(value = "Dosage", alternate = "dosage")
    public String dosage;
}
