/*
 * Gson model of a message recipient whose display text combines a truncated name with the class
 * name when one is present.
 */
package br.com.welronor.agendatellme.entities;

import br.com.welronor.agendatellme.util.UserNameUtils;

import com.google.gson.annotations.SerializedName;

public class Recipient
{
    @SerializedName(value = "Id", alternate = "id")
    public int id;

    @SerializedName(value = "Name", alternate = "name")
    public String name;

    @SerializedName(value = "ClassName", alternate = "className")
    public String className;

    @SerializedName(value = "ClassId", alternate = "classId")
    public String classId;

    protected String getTruncatedName()
    {
        return UserNameUtils.truncateName(name);
    }

    /**
     * With truncated name T and className "5A" the result is "T (5A)"; a null className yields
     * just T.
     */
    public String getClassAndName(){

        if(className == null)
            return getTruncatedName();

        return String.format("%s (%s)", getTruncatedName(), className);
    }

    public String getDefaultName()
    {
        return getClassAndName();
    }
}
