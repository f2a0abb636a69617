/*
 * Lists calendar events for the current month in a RecyclerView. The adapter is given a prebuilt
 * error snackbar and is asked once for this month's year and month.
 */
package br.com.welronor.agendatellme.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.EventsCalendarAdapter;

import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;

public class EventsCalendarActivity extends ApiActivity {

    public static final String RESOURCE_TITLE = "calendar_title";

    @Override
    protected void changeTitle() {
        String defaultResourceTitle = getString(R.string.title_activity_events_calendar);
        setTitle(this.resourceStorage.get(RESOURCE_TITLE, defaultResourceTitle));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_events_calendar;
    }

    @Override
    protected int getBottomViewId() {
        return R.id.layout_events;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // Built once and handed to the adapter; it is not shown here.
        Snackbar snackbar = Snackbar.make(
                recyclerView,
                getString(R.string.error_internet),
                Snackbar.LENGTH_LONG);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        EventsCalendarAdapter adapter = new EventsCalendarAdapter(this, snackbar);
        recyclerView.setAdapter(adapter);

        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so 1 is added: in March it reads 2 and 3 is queried.
        adapter.queryEvents(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
        
        // Setup insets handling
        setupSystemBarInsets();
    }
}
