/*
 * Gson model of one menu item, identified by a numeric functionalityId and iconId, plus iconUrl,
 * label, resource text and an unchecked counter; int fields read as 0 when their key is absent.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

public class MobileMenuEntry
{
    @SerializedName(value = "FunctionalityId", alternate = "functionalityId")
    public int functionalityId;

    @SerializedName(value = "IconId", alternate = "iconId")
    public int iconId;

    @SerializedName(value = "IconUrl", alternate = "iconUrl")
    public String iconUrl;

    @SerializedName(value = "Label", alternate = "label")
    public String label;

    @SerializedName(value = "Resource", alternate = "resource")
    public String resource;

    @SerializedName(value = "UncheckCount", alternate = "uncheckCount")
    public int uncheckCount;
}
