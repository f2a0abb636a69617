/*
 * Shows the check-ins and check-outs of the user's students, one card a day, loaded page by page
 * by a CheckInAdapter. The title is read from resourceStorage under checkin_title, with a string
 * resource as the fallback.
 */
package br.com.welronor.agendatellme.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.CheckInAdapter;
import br.com.welronor.agendatellme.components.OnLinearRecyclerViewScrollListener;

public class CheckInActivity extends ApiActivity {

    public static final String RESOURCE_TITLE = "checkin_title";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_in;
    }

    @Override
    protected int getBottomViewId() {
        return R.id.checkin_recycler_view;
    }

    @Override
    protected void changeTitle() {
        final String defaultValue = getString(R.string.title_activity_check_in);
        setTitle(this.resourceStorage.get(RESOURCE_TITLE, defaultValue));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final RecyclerView recyclerView = findViewById(R.id.checkin_recycler_view);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        final CheckInAdapter adapter = new CheckInAdapter(this, mApi);
        recyclerView.setAdapter(adapter);
        adapter.initializeData();
        recyclerView.addOnScrollListener(new OnLinearRecyclerViewScrollListener(linearLayoutManager, adapter));

        setupSystemBarInsets();
    }
}
