/*
 * Identifies one recipient by numeric id together with its class id.
 */
package br.com.welronor.agendatellme.models;

public class JsonRecipientData {
    public int Id;
    public String ClassId;

    public JsonRecipientData(int id, String classId) {
        this.Id = id;
        this.ClassId = classId;
    }
}
