/*
 * Daily care details mapped by Gson: counts for nappies, urines, naps and baths, lists of naps,
 * baths, bottles, pops and medicines, behavior and observation text, check-in and check-out times
 * and the author. Each key is accepted in PascalCase or camelCase through the alternate names. The
 * counts are boxed Integer, so a missing key stays null rather than becoming 0.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

public class AdditionalInfo {

    @SerializedName(value = "Nappies", alternate = "nappies")
    public Integer nappies;

    @SerializedName(value = "Urines", alternate = "urines")
    public Integer urines;

    @SerializedName(value = "NapCounts", alternate = "napCounts")
    public Integer napCounts;

    /**
     * Arrays stay null when their key is absent from the JSON.
     */
    @SerializedName(value = "Naps", alternate = "naps")
    public Nap[] naps;

    @SerializedName(value = "BathCounts", alternate = "bathCounts")
    public Integer bathCounts;

    @SerializedName(value = "Baths", alternate = "baths")
    public Bath[] baths;

    @SerializedName(value = "Bottles", alternate = "bottles")
    public Bootle[] bottles;

    @SerializedName(value = "Pops", alternate = "pops")
    public Pop[] pops;

    @SerializedName(value = "Medicines", alternate = "medicines")
    public Medicine[] medicines;

    @SerializedName(value = "Behavior", alternate = "behavior")
    public String behavior;

    @SerializedName(value = "Observations", alternate = "observations")
    public String observations;

    @SerializedName(value = "Checkin", alternate = "checkin")
    public Checkin checkin;

    @SerializedName(value = "Checkout", alternate = "checkout")
    public Checkout checkout;

    @SerializedName(value = "Author", alternate = "author")
    public Author author;
}
