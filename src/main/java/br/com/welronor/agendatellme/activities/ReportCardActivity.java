/*
 * Shows the report cards of the user's students, loaded by a ReportCardViewModel. Tapping a card
 * opens this screen again for it: the card's url is loaded and shown as grade details
 * (ReportCardDetail) or, for a learning report, as ReportCardLearning rows. The list's title is read
 * from resourceStorage under reportCard_title, with a string resource as the fallback.
 */
package br.com.welronor.agendatellme.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.ReportCardAdapter;
import br.com.welronor.agendatellme.entities.ReportCard;
import br.com.welronor.agendatellme.entities.ReportCardDetail;
import br.com.welronor.agendatellme.entities.ReportCardLearning;
import br.com.welronor.agendatellme.enums.State;
import br.com.welronor.agendatellme.holders.ReportCardHolder;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandler;
import br.com.welronor.agendatellme.viewmodels.ReportCardViewModel;

import com.google.android.material.snackbar.Snackbar;

import java.util.Arrays;

public class ReportCardActivity extends ApiActivity implements ReportCardHolder.ItemReportCardClickListener {

    public static final String RESOURCE_TITLE = "reportCard_title";
    /**
     * Its presence turns this screen from the list of cards into one card's contents; both
     * changeTitle and onCreate branch on it.
     */
    public static final String EXTRA_URL = "extra_url";
    /**
     * Read each time it is needed and false when absent, so a card without it is shown as grade
     * details.
     */
    public static final String EXTRA_IS_LEARNING = "extra_is_learning";

    /**
     * Holds the cards in list mode and the card's rows in detail mode.
     */
    private ReportCardAdapter adapter;
    private Snackbar snackInternetError;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_card;
    }

    @Override
    protected int getBottomViewId() {
        return R.id.report_card_recycler_view;
    }

    @Override
    protected void changeTitle() {
        // Detail titles come only from string resources; resourceStorage is read just for the list
        // title.
        if (getIntent().hasExtra(EXTRA_URL)) {
            setTitle(isLearning() ? R.string.title_activity_report_card_learning : R.string.title_activity_report_card_detail);
        } else {
            final String defaultValue = getString(R.string.title_activity_report_card);
            setTitle(this.resourceStorage.get(RESOURCE_TITLE, defaultValue));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final RecyclerView recyclerView = findViewById(R.id.report_card_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReportCardAdapter(this, this);
        recyclerView.setAdapter(adapter);
        // The snackbar is anchored on the list, so it is built once the list view is found, and
        // reused for every failure.
        snackInternetError = Snackbar.make(recyclerView, getString(R.string.error_internet), Snackbar.LENGTH_LONG);

        final String url = getIntent().getStringExtra(EXTRA_URL);
        // No url means list mode, fed by the view model; with a url the rows are fetched directly,
        // so a configuration change fetches them again.
        if (url == null) {
            // The view model takes the API, so the provider gets a factory that hands it in.
            final ReportCardViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
                @NonNull
                @Override
                public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                    return modelClass.cast(new ReportCardViewModel(mApi));
                }
            }).get(ReportCardViewModel.class);
            // ViewModelProvider keeps the same view model while the activity is recreated, so the
            // cards survive a rotation; the observers follow this activity's lifecycle and stop
            // when it is destroyed.
            viewModel.getReportCards().observe(this, reportCards -> adapter.setItems(reportCards));
            viewModel.getState().observe(this, this::showState);
        } else {
            loadReport(url);
        }

        setupSystemBarInsets();
    }

    private boolean isLearning() {
        return getIntent().getBooleanExtra(EXTRA_IS_LEARNING, false);
    }

    /**
     * Any state other than LOADING dismisses the progress; ERROR, for example, first dismisses it
     * and then shows the internet error snackbar.
     */
    private void showState(State state) {
        if (state == State.LOADING) {
            progressShow();
        } else {
            progressDismiss();
        }
        if (state == State.ERROR) {
            snackInternetError.show();
        }
    }

    /**
     * Loads a card's url: a learning report comes as ReportCardLearning items, any other card as
     * ReportCardDetail items.
     */
    private void loadReport(String url) {
        mApi.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressShow();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // The content is parsed as a JSON array of the chosen class, then wrapped in a
                // fixed-size list for the adapter.
                final Class<? extends Object[]> type = isLearning() ? ReportCardLearning[].class : ReportCardDetail[].class;
                adapter.setItems(Arrays.asList(gson.fromJson(content, type)));
            }

            @Override
            public void onFailure() {
                // Items are left untouched, so a failed first load leaves the adapter's list null
                // and the screen with no rows.
                snackInternetError.show();
            }

            @Override
            public void onFinish() {
                progressDismiss();
            }
        });
    }

    @Override
    public void onItemReportCardClick(int position, ReportCard reportCard) {
        // Opens another copy of this screen on top of the list rather than replacing the list's
        // contents.
        final Intent intent = new Intent(this, ReportCardActivity.class);
        intent.putExtra(EXTRA_URL, reportCard.url);
        intent.putExtra(EXTRA_IS_LEARNING, reportCard.isLearning);
        startActivity(intent);
    }
}
