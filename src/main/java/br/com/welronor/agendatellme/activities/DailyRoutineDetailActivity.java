/*
 * Shows one timeline item, chosen by the id in the launching intent, in a single view from the
 * layout rather than in a list. Each onResume fetches the item from the API and parses it with
 * gson. The first successful fetch builds one holder that matches the item's kind, and later
 * fetches and the check and favorite callbacks rebind that same holder. The activity is the
 * holder's listener, so taps come back here, change fields on the Timeline object and rebind it.
 * An empty id skips loading, and the view stays unpopulated.
 */
package br.com.welronor.agendatellme.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.timeline.TimelineAdapter;
import br.com.welronor.agendatellme.entities.Timeline;
import br.com.welronor.agendatellme.holders.timeline.ActivityIcons;
import br.com.welronor.agendatellme.holders.timeline.AdditionInfoHolder;
import br.com.welronor.agendatellme.holders.timeline.ClassActivityHolder;
import br.com.welronor.agendatellme.holders.timeline.DailyRoutineHolder;
import br.com.welronor.agendatellme.holders.timeline.EatingHolder;
import br.com.welronor.agendatellme.holders.timeline.OccurrenceHolder;
import br.com.welronor.agendatellme.holders.timeline.TimelineHolderListener;
import br.com.welronor.agendatellme.http.HttpRequestParamsVN;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandler;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandlerUnauthorized;
import br.com.welronor.agendatellme.util.DialogBuilder;

import com.google.android.material.snackbar.Snackbar;

public class DailyRoutineDetailActivity extends ApiActivity implements TimelineHolderListener {

    /**
     * Key looked up in resourceStorage for a title override; the string resource is the fallback.
     */
    public static final String RESOURCE_TITLE = "daily_routine_title";
    /**
     * Intent extra key for the item id read in onCreate.
     */
    public static final String ITEM_ID_LABEL = "itemId";

    // UI
    private ConstraintLayout dailyRoutineView;

    // Data
    private String itemId;
    private ActivityIcons iconsHolder;
    /**
     * Always this activity; the anonymous response handler uses it when binding.
     */
    private DailyRoutineDetailActivity mContext;
    /**
     * Created on the first successful fetch and reused after that; it stays null until a fetch has
     * succeeded.
     */
    private ClassActivityHolder studentActivityHolder;

    @Override
    protected void changeTitle() {
        String defaultResourceTitle = getString(R.string.title_activity_daily_routine);
        setTitle(this.resourceStorage.get(RESOURCE_TITLE, defaultResourceTitle));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_daily_routine_detail;
    }

    @Override
    protected int getBottomViewId() {
        return R.id.daily_routine_item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An absent or empty extra makes populateViewInBackground return without a request.
        this.itemId = getStringExtras(ITEM_ID_LABEL);
        this.mContext = this;
        this.dailyRoutineView = findViewById(R.id.daily_routine_item);
        // One icon set, handed to whichever holder gets created.
        this.iconsHolder = new ActivityIcons(this);
    }

    /**
     * Additional info, eating and occurrence types get their own layout and holder; any other
     * value falls to the daily routine holder. inflate with a non-null parent attaches the layout
     * to viewGroup and returns viewGroup itself, so the holder receives the parent view.
     */
    protected ClassActivityHolder CreateConcreteViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = getLayoutInflater();
        ClassActivityHolder timelineHolder;

        if (viewType == TimelineAdapter.VIEWTYPE_ITEM_ADDITIONAL_INFO) { // additional info
            View view = layoutInflater.inflate(R.layout.additional_info_item, viewGroup);
            timelineHolder = new AdditionInfoHolder(DailyRoutineDetailActivity.this, view, iconsHolder);
        } else if (viewType == TimelineAdapter.VIEWTYPE_ITEM_EATING) { // eating
            View view = layoutInflater.inflate(R.layout.eating_item, viewGroup);
            timelineHolder = new EatingHolder(DailyRoutineDetailActivity.this, view, iconsHolder);
        } else if (viewType == TimelineAdapter.VIEWTYPE_ITEM_OCCURRENCE) { // occurrence
            View view = layoutInflater.inflate(R.layout.occurrence_item, viewGroup);
            timelineHolder = new OccurrenceHolder(DailyRoutineDetailActivity.this, view, iconsHolder);
        } else {
            View view = layoutInflater.inflate(R.layout.daily_routine_item, viewGroup);
            timelineHolder = new DailyRoutineHolder(DailyRoutineDetailActivity.this, view, iconsHolder);
        }

        // Routes the holder's taps to onCheckClick, onOpenMessagesThread and onFavorite.
        timelineHolder.setTimelineHolderListener(this);
        return timelineHolder;
    }

    /**
     * Additional info is tested first, so it wins when both flags are set. Every other item,
     * occurrences included, gets 5, which CreateConcreteViewHolder sends to the daily routine
     * branch unless 5 equals one of the constants it compares.
     */
    public int getItemViewType(@NonNull Timeline timeLineItem) {
        if (timeLineItem.isAdditionalInfo())
            return TimelineAdapter.VIEWTYPE_ITEM_ADDITIONAL_INFO;
        if (timeLineItem.isEating())
            return TimelineAdapter.VIEWTYPE_ITEM_EATING;
        // daily routine
        return 5;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the shown item is fetched again each time.
        populateViewInBackground();
    }

    protected void populateViewInBackground() {
        if (TextUtils.isEmpty(itemId)) {
            return;
        }

        // The item id is appended to the path; an empty id never reaches this line.
        mApi.get("v2/timeline/get/" + itemId, new HttpRequestParamsVN("3"), new AsyncHttpResponseHandlerUnauthorized(this) {

            @Override
            public void onStart() {
                progressShow();
            }

            @Override
            public void onSuccess(String response) {
                Timeline timeline = gson.fromJson(response, Timeline.class);
                // The holder type is fixed by the first response; later responses only rebind it.
                if (null == studentActivityHolder) {
                    studentActivityHolder = CreateConcreteViewHolder(dailyRoutineView, getItemViewType(timeline));
                }
                studentActivityHolder.bind(mContext, timeline);
            }

            @Override
            public void onFailure() {
                // A failure only shows a snackbar, and the view keeps whatever was bound before.
                Snackbar.make(
                        dailyRoutineView,
                        getString(R.string.error_internet),
                        Snackbar.LENGTH_LONG)
                        .show();
            }

            @Override
            public void onFinish() {
                // Pairs with progressShow in onStart.
                progressDismiss();
            }

        });
    }

    @Override
    public void onCheckClick(int position, @NonNull Timeline timeline) {
        // No request for deleted items or items with no unchecked entries, that is a count of zero
        // or below.
        if (timeline.isDeleted) {
            return;
        }

        if (timeline.uncheckedCount <= 0) {
            return;
        }

        // The path comes from the server-supplied checkAction on the item.
        mApi.post(timeline.checkAction, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String responseString) {
                // The count is cleared locally instead of refetching, so the rebind shows the item
                // as checked and a second tap posts nothing.
                timeline.uncheckedCount = 0;
                studentActivityHolder.bind(DailyRoutineDetailActivity.this, timeline);
            }

            @Override
            public void onFailure(Throwable e, String responseString) {
                // The count is left unchanged, so the user can tap again.
                DialogBuilder.showDialog(DailyRoutineDetailActivity.this, getString(R.string.confirm_error), getString(R.string.try_again));
            }
        });

    }

    @Override
    public void onOpenMessagesThread(int position, @NonNull Timeline timeline) {
        Intent intent = new Intent(this, MessageChatActivity.class);
        // If MessageChatActivity is already in the task, the activities above it are cleared;
        // finishing this one keeps back from returning here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("replyAction", timeline.replyAction);
        startActivity(intent);
        finish();
    }

    @Override
    public void onFavorite(int position, @NonNull Timeline timeline) {
        // The endpoint follows the current state: with isFavorite true the post goes to
        // "v2/timeline/unfavorite/" plus studentTopicId.
        String action = timeline.isFavorite ? "v2/timeline/unfavorite/" : "v2/timeline/favorite/";
        mApi.post(action + timeline.studentTopicId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                //Favorite/Unfavorite according to its current state
                timeline.isFavorite = !timeline.isFavorite;
                // The holder is rebound with the flipped flag, without refetching.
                studentActivityHolder.bind(DailyRoutineDetailActivity.this, timeline);


            }

            @Override
            public void onFailure(Throwable e, String responseString) {
                // The flag is unchanged here, so the item keeps its previous favorite state.
                DialogBuilder.showDialog(DailyRoutineDetailActivity.this,
                        getString(R.string.favorite_error),
                        getString(R.string.try_again));
            }
        });

    }
}
