/*
 * Holds one daily-routine entry as a label and a description; the description is a CharSequence,
 * so it can carry styled text.
 */
package br.com.welronor.agendatellme.models;

public class DailyRoutineSubItem {

    public String label;
    public CharSequence description;

    public DailyRoutineSubItem(String label, CharSequence description) {
        this.label = label;
        this.description = description;
    }
}
