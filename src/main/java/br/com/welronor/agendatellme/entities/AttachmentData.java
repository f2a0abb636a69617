/*
 * Attachment descriptor carrying URL, content type and file name from JSON. The two transient
 * fields are skipped by both Gson and Java serialization, so they only live in memory.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AttachmentData implements Serializable {

    public static String EXTERNAL_CONTENT_TYPE = "external";
    /**
     * Concatenation yields "external_image" and "external_pdf".
     */
    public static String EXTERNAL_CONTENT_TYPE_IMAGE = EXTERNAL_CONTENT_TYPE + "_image";
    public static String EXTERNAL_CONTENT_TYPE_PDF = EXTERNAL_CONTENT_TYPE + "_pdf";

    @SerializedName(value = "Url", alternate = "url")
    public String url;

    @SerializedName(value = "ContentType", alternate = "contentType")
    public String contentType;

    @SerializedName(value = "FileName", alternate = "fileName")
    public String fileName;

    public transient byte[] bytesToSend;

    public transient int sizeKB;
}
