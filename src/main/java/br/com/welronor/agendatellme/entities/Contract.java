/*
 * Serializable contract record read from JSON, accepting PascalCase or camelCase keys. It holds
 * the contract identity (id, name, student, date, term, year), the email flags for credential and
 * PIN validation, and the collections of steps and terms. Date, term and year stay strings as
 * sent, with no parsing.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

public class Contract implements Serializable {

    @SerializedName(value = "Name", alternate = "name")
    public String name;

    @SerializedName(value = "Student", alternate = "student")
    public String student;

    @SerializedName(value = "Email", alternate = "email")
    public String email;

    /**
     * Missing keys leave both validation flags false.
     */
    @SerializedName(value = "CredentialsValidated", alternate = "credentialsValidated")
    public boolean credentialsValidated;

    @SerializedName(value = "PinValidated", alternate = "pinValidated")
    public boolean pinValidated;

    @SerializedName(value = "PinSentEmail", alternate = "pinSentEmail")
    public String pinSentEmail;

    @SerializedName(value = "Date", alternate = "date")
    public String date;

    @SerializedName(value = "Term", alternate = "term")
    public String term;

    @SerializedName(value = "Year", alternate = "year")
    public String year;

    @SerializedName(value = "Id", alternate = "id")
    public String id;

    /**
     * Both collections stay null when their key is absent.
     */
    @SerializedName(value = "Steps", alternate = "steps")
    public Collection<ContractStep> steps;

    @SerializedName(value = "Terms", alternate = "terms")
    public Collection<ContractTerm> terms;

}
