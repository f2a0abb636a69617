/*
 * Gson model of an author's name and numeric role; the role is 0 when the key is missing.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

public class Author {
    @SerializedName(value = "Name", alternate = "name")
    public String name;

    @SerializedName(value = "Role", alternate = "role")
    public int authorRole;
}
