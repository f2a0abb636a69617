/*
 * Gson-mapped target member of a timeline entry holding a role code and a name; the static helper
 * joins the localized role description and the name with a space.
 */
package br.com.welronor.agendatellme.entities;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class TimelineUser {
    @SerializedName(alternate = {"role"}, value = "Role")
    public int role;
    @SerializedName(alternate = {"name"}, value = "Name")
    public String name;

    public static String getTargetMembersLabel(TimelineUser user, Context context) {
        return UserRoleId.getDescription(context, user.role) + " " + user.name;
    }
}
