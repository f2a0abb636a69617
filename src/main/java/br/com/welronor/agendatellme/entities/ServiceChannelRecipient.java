/*
 * Gson-mapped recipient for a service channel, adding the channel id, description, name, linked
 * class items and justification list to the inherited Recipient fields. The display name prefers
 * the channel name and falls back to the truncated inherited name, so a recipient without a
 * channel name still gets a label.
 */
package br.com.welronor.agendatellme.entities;

import br.com.welronor.agendatellme.util.UserNameUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ServiceChannelRecipient extends Recipient {
    /**
     * Each annotated field reads the capitalized JSON key and also accepts the listed lower-case
     * alternate.
     */
    @SerializedName(alternate = {"classes"}, value = "Classes")
    public ArrayList<IdNamedItem> classes;
    @SerializedName(alternate = {"serviceChannelId"}, value = "ServiceChannelId")
    public String serviceChannelId;
    @SerializedName(alternate = {"description"}, value = "Description")
    public String description;
    @SerializedName(alternate = {"serviceChannelName"}, value = "ServiceChannelName")
    public String serviceChannelName;
    @SerializedName(value = "CheckJustifies")
    public ArrayList<String> checkJustifies;
    @SerializedName(value = "IsExitAuthorizationChannel")
    public boolean isExitAuthorizationChannel;

    @Override
    public String getDefaultName() {
        return serviceChannelName != null ? serviceChannelName : getTruncatedName();
    }

    @Override
    protected String getTruncatedName() {
        return UserNameUtils.truncateName(name);
    }

    public class IdNamedItem {
        @SerializedName(alternate = "id", value = "Id")
        public int id;
        @SerializedName(alternate = "name", value = "Name")
        public String name;
    }
}
