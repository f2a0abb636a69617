package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable description of one contract term document: name, URL and content type, with
 * PascalCase or camelCase keys.
 */
public class ContractTerm implements Serializable {

    @SerializedName(value = "Name", alternate = "name")
    public String name;

    @SerializedName(value = "URL", alternate = "url")
    public String url;

    @SerializedName(value = "ContentType", alternate = "contentType")
    public String contentType;
}
