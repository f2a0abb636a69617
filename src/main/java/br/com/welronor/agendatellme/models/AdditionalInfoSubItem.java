/*
 * Holds one additional-info entry as a label with a plain-text description, both public and
 * mutable.
 */
package br.com.welronor.agendatellme.models;

public class AdditionalInfoSubItem {
    public String description;
    public String label;

    public AdditionalInfoSubItem(String label, String description) {
        this.label = label;
        this.description = description;
    }
}
