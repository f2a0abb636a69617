/*
 * Groups skill items under a name; ids are strings, and items stays null if the JSON omits it.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

public class ReportCardLearningSkillGroup
{
    @SerializedName(value = "Id", alternate = "id")
    public String id;

    @SerializedName(value = "Name", alternate = "name")
    public String name;

    @SerializedName(value = "Items", alternate = "items")
    public ReportCardLearningSkillGroupItem[] items;
}
