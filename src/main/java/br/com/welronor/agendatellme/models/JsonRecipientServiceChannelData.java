/*
 * Wraps a service channel id so it can stand in a notice's recipient array.
 */
package br.com.welronor.agendatellme.models;

public class JsonRecipientServiceChannelData {
    public String ServiceChannelId;

    public JsonRecipientServiceChannelData(String serviceChannelId) {
        this.ServiceChannelId = serviceChannelId;
    }
}
