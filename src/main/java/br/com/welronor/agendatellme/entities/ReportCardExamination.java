/*
 * One label with its result, both strings, so results are shown as received.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

public class ReportCardExamination
{
    @SerializedName(value = "Label", alternate = "label")
    public String label;

    @SerializedName(value = "Result", alternate = "result")
    public String result;
}
