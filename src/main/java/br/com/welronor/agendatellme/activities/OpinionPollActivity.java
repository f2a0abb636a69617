/*
 * Lists the user's opinion polls (functionality 15) or daily polls (22, from the Functionality
 * extra), a page at a time. Coming back from a poll re-reads the row that was opened.
 */
package br.com.welronor.agendatellme.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.OpinionPollAdapter;
import br.com.welronor.agendatellme.components.OnLinearRecyclerViewScrollListener;
import br.com.welronor.agendatellme.entities.SchoolFunctionalities;

public class OpinionPollActivity extends ApiActivity {

    private OpinionPollAdapter mAdapter;

    @Override
    protected void changeTitle() {
        // A missing Functionality extra reads as OpinionPoll, so only an explicit DailyPoll value
        // picks the daily poll title; each branch has its own resourceStorage key and string
        // fallback.
        if (getIntent().getIntExtra("Functionality", SchoolFunctionalities.OpinionPoll) == SchoolFunctionalities.DailyPoll) {
            setTitle(resourceStorage.get("title_activity_daily_poll", getString(R.string.title_activity_daily_poll)));
        } else {
            setTitle(resourceStorage.get("opinion_poll_title", getString(R.string.title_activity_opinion_poll)));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_opinion_poll;
    }

    @Override
    protected int getBottomViewId() {
        return R.id.recycler_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This lookup runs after super.onCreate and relies on it to have put the layout from
        // getLayoutId on screen.
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // mAdapter is assigned here before onResume can use it, since onResume always follows
        // onCreate.
        mAdapter = new OpinionPollAdapter(this, mApi);
        recyclerView.setAdapter(mAdapter);
        mAdapter.initializeData();
        recyclerView.addOnScrollListener(new OnLinearRecyclerViewScrollListener(layoutManager, mAdapter));

        setupSystemBarInsets();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, before any row is tapped, and again each time
        // the user returns from a poll opened from this list.
        mAdapter.reloadLastClickedItem();
    }
}
