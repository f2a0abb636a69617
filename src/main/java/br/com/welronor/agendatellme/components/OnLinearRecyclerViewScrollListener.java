/*
 * Smallest form that compiles; the timelines issue fills it in.
 */
package br.com.welronor.agendatellme.components;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.adapters.LoaderAdapter;

public class OnLinearRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    public OnLinearRecyclerViewScrollListener(LinearLayoutManager layoutManager, LoaderAdapter adapter) {
    }
}
