/*
 * Wraps a notice type id so notices carry their type as a nested object.
 */
package br.com.welronor.agendatellme.models;

public class JsonNoticeTypeData {
    public int Id;

    public JsonNoticeTypeData(int id) {
        Id = id;
    }
}
