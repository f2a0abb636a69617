/*
 * Plain report card holder; studentId is boxed, so it can be null.
 */
package br.com.welronor.agendatellme.entities;

public class ReportCard {

    public String id;

    public String url;

    public String contentType;

    public boolean isLearning;

    public String course;

    public String student;

    public Integer studentId;
}
