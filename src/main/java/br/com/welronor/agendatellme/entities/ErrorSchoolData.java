/*
 * Error payload that can carry a school list alongside the message and validation map; here
 * camelCase keys are primary and PascalCase the alternates.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class ErrorSchoolData {
    @SerializedName(value = "message", alternate = "Message")
    public String message;

    @SerializedName(value = "schools", alternate = "Schools")
    public SchoolData[] schools;

    @SerializedName(value = "modelState", alternate = "ModelState")
    public HashMap<String, String[]> modelState;
}
