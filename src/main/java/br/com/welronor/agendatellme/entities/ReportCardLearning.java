/*
 * Gson model of a learning report for one class: comments plus a skill name and an array of
 * skills, each nested into groups and items.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

public class ReportCardLearning
{
    @SerializedName(value = "ClassName", alternate = "className")
    public String className;

    @SerializedName(value = "Comments", alternate = "comments")
    public String comments;

    @SerializedName(value = "SkillName", alternate = "skillName")
    public String skillName;

    @SerializedName(value = "Skills", alternate = "skills")
    public ReportCardLearningSkill[] skills;
}
