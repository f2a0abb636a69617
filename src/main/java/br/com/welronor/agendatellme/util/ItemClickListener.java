/*
 * Callback for an item click, given the item's position and an arbitrary parameter.
 */
package br.com.welronor.agendatellme.util;

public interface ItemClickListener {
    void onItemClick(int pos, Object parameter);
}
