/*
 * Gson model of one bottle entry; time, quantity and content all stay strings exactly as the JSON
 * gives them, so nothing here parses units or numbers.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

public class Bootle {

    @SerializedName(value = "Time", alternate = "time")
    public String time;

    @SerializedName(value = "Quantity", alternate = "quantity")
    public String quantity;

    @SerializedName(value = "Content", alternate = "content")
    public String content;

}
