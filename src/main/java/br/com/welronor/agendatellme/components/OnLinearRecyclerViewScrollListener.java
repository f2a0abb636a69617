package br.com.welronor.agendatellme.components;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.adapters.LoaderAdapter;

/**
 * Asks the adapter for its next page when the last rows come into view. RecyclerView also calls
 * onScrolled after a layout that changes the visible rows, so the first page is asked for as soon
 * as the list is laid out.
 */
public class OnLinearRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    /**
     * How many rows before the end the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 2;

    private final LinearLayoutManager layoutManager;
    private final LoaderAdapter adapter;

    public OnLinearRecyclerViewScrollListener(LinearLayoutManager layoutManager, LoaderAdapter adapter) {
        this.layoutManager = layoutManager;
        this.adapter = adapter;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (!adapter.isLoading() && lastVisible + VISIBLE_THRESHOLD >= layoutManager.getItemCount()) {
            adapter.loadData();
        }
    }
}
