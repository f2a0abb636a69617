/*
 * Serializable record of one contract step read from JSON, with PascalCase or camelCase keys. It
 * holds labels, a done flag, a hash with its timestamp and two URL-related strings.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class ContractStep implements Serializable {

    @SerializedName(value = "Name", alternate = "name")
    public String name;

    @SerializedName(value = "IsDone", alternate = "isDone")
    public boolean isDone;

    /**
     * Parsed into a Date by Gson, so its format must match what Gson is configured to accept.
     */
    @SerializedName(value = "HashTime", alternate = "hashTime")
    public Date hashTime;

    @SerializedName(value = "Hash", alternate = "hash")
    public String hash;

    @SerializedName(value = "Label", alternate = "label")
    public String label;

    @SerializedName(value = "ShortLabel", alternate = "shortLabel")
    public String shortLabel;

    @SerializedName(value = "UrlMessage", alternate = "urlMessage")
    public String urlMessage;

    @SerializedName(value = "URL", alternate = "url")
    public String url;
}
