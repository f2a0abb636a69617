/*
 * Leaf of the learning report tree: an item's description with its result, given both as a
 * resultSkillId and as the resultSkill text.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

public class ReportCardLearningSkillGroupItem
{
    @SerializedName(value = "Id", alternate = "id")
    public String id;

    @SerializedName(value = "Description", alternate = "description")
    public String description;

    @SerializedName(value = "ResultSkillId", alternate = "resultSkillId")
    public String resultSkillId;

    @SerializedName(value = "ResultSkill", alternate = "resultSkill")
    public String resultSkill;
}
