/*
 * Holds one push payload, read by the keys Message, MessageType, ItemId, User and School. It can
 * be built from the FCM data map, or from a Bundle such as the broadcast extras that the messaging
 * service copies under the same keys. A null bundle leaves every field null. The numeric getters
 * parse the stored strings on each call.
 */
package br.com.welronor.agendatellme.fcm;

import android.os.Bundle;

import java.util.Map;

public class TellmeMessageData {

    private String message;
    private String messageType;
    private String entityId;
    private String userName;
    private String schoolName;

    TellmeMessageData(Map<String, String> data) {
        this.message = data.get("Message");
        this.messageType = data.get("MessageType");
        this.entityId = data.get("ItemId");
        this.userName = data.get("User");
        this.schoolName = data.get("School");
    }

    public TellmeMessageData(Bundle bundle) {
        if (bundle != null) {
            this.message = bundle.getString("Message");
            this.messageType = bundle.getString("MessageType");
            this.entityId = bundle.getString("ItemId");
            this.userName = bundle.getString("User");
            this.schoolName = bundle.getString("School");
        }
    }

    public String getMessage() {
        return this.message;
    }

    public String getEntityId() {
        return this.entityId;
    }

    int getEntityIdAsInt() {
        // A missing or non-numeric ItemId makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(this.entityId);
    }

    public int getMessageTypeAsInt() {
        return Integer.valueOf(this.messageType);
    }

    TellmeMessageType getTellmeMessageType() {
        // Maps the number to an enum constant by ordinal, for example "3" gives TeacherMessage.
        // Numbers at or above the constant count give null.
        if (getMessageTypeAsInt() >= TellmeMessageType.values().length) {
            return null;
        } else {
            return TellmeMessageType.values()[getMessageTypeAsInt()];
        }
    }

    public String getUserName() {
        return this.userName;
    }

    String getSchoolName() {
        return this.schoolName;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    boolean equalsCredentialUserName(String userName) {
        // Matches either the bare user name or the "school/user" form, so stored name "s1/u1"
        // matches a push with School s1 and User u1.
        return userName.equals(getUserName()) ||
                userName.equals(String.format("%s/%s", getSchoolName(), getUserName()));
    }
}
