/*
 * One skill in a learning report, with a string id, a name and its groups of items.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

public class ReportCardLearningSkill
{
    @SerializedName(value = "Id", alternate = "id")
    public String id;

    @SerializedName(value = "Name", alternate = "name")
    public String name;

    @SerializedName(value = "Groups", alternate = "groups")
    public ReportCardLearningSkillGroup[] groups;
}
