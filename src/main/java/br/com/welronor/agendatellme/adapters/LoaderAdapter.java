/*
 * Lets callers start a data load and ask whether one is running.
 */
package br.com.welronor.agendatellme.adapters;

public interface LoaderAdapter {
    void loadData();

    boolean isLoading();
}
