/*
 * Plain holder for a banner's image URL, a time value and a tracking id.
 */
package br.com.welronor.agendatellme.entities;

public class Banner {
    public String imageUrl;
    public long time;
    public long trackId;
}
