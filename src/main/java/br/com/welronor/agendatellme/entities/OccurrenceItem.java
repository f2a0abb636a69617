/*
 * Gson model of one occurrence line, a name paired with its description text.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

public class OccurrenceItem
{
    @SerializedName(value = "Name", alternate = "name")
    public String name;

    @SerializedName(value = "Description", alternate = "description")
    public String description;
}
