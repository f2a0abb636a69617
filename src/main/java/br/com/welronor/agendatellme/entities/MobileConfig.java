/*
 * Gson model of app configuration: a key-to-text map of strings plus an array of menu entries.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class MobileConfig
{
    @SerializedName(value = "Strings", alternate = "strings")
    public Map<String, String> strings;

    @SerializedName(value = "Menu", alternate = "menu")
    public MobileMenuEntry[] menu;
}
