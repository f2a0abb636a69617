/*
 * Error payload with a message and field-keyed validation messages. Both helpers read only the
 * entry under the empty-string key.
 */
package br.com.welronor.agendatellme.entities;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public final class ErrorModel {

    @SerializedName(value = "Message", alternate = "message")
    public String message;

    @SerializedName(value = "ModelState", alternate = "modelState")
    public Map<String, String[]> modelState;

    public String getDefault () {
        if (modelState != null && ! modelState.isEmpty()) {
            // The empty-string key holds messages that belong to no particular field.
            String[] values = modelState.get("");
            if (values != null) {
                // Joined with a comma and no space, so ["A","B"] gives "A,B".
                return TextUtils.join(",", values);
            }
        }

        // Returns an empty string, never null, when there is no such entry.
        return "";
    }

    /**
     * Unlike getDefault, returns null when nothing is present, including for an empty array.
     */
    public String getFirstDefaultMessageOrNull () {
        if (modelState != null && ! modelState.isEmpty()) {
            String[] values = modelState.get("");
            if (values != null && values.length > 0) {
                return values[0];
            }
        }

        return null;
    }
}
