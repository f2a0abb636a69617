/*
 * Gson model holding the logged-in user's full name, accepting either key casing.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

public class DataUserLogin {
    @SerializedName(value = "UserFullName", alternate = "userFullName")
    public String userFullName;
}
