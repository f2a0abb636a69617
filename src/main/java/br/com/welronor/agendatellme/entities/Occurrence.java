/*
 * Gson model grouping occurrence items with a note; the Notes key fills observation.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

public class Occurrence
{
    @SerializedName(value = "Itens", alternate = "itens")
    public OccurrenceItem[] itens;

    @SerializedName(value = "Notes", alternate = "notes")
    public String observation;
}
