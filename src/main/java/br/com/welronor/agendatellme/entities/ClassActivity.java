/*
 * Gson model of a class activity; only id is renamed, taken from the key classAcivityId, while
 * other fields use their own names as keys.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ClassActivity {
    @SerializedName("classAcivityId")
    public int id;
    public Date delivery;
    public String description;
    public String homeWork;
    public boolean isHtml;
    public String[] books;
    public AttachmentData[] attachments;
}
