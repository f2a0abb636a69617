/*
 * Gson model of one class's report card results: each examination is a label/result pair, and the
 * average uses the same pair type. The Class key fills className.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

public class ReportCardDetail
{
    @SerializedName(value = "Class", alternate = "class")
    public String className;

    @SerializedName(value = "Teacher", alternate = "teacher")
    public String teacher;

    @SerializedName(value = "Examinations", alternate = "examinations")
    public ReportCardExamination[] examinations;

    @SerializedName(value = "Average", alternate = "average")
    public ReportCardExamination average;
}
