/*
 * Drives a RecyclerView of timeline entries. Each item's kind picks a view type, and that view
 * type picks both a layout and a holder class. Every holder gets the same icon set and uses this
 * adapter as its listener. Check and favorite clicks from holders post to the API and, on success,
 * change the item's local fields and redraw it through updateItem(position, timeline). Filter
 * fields set by the initializeData overloads are read by getListParams, and list replies are
 * parsed as an ArrayList of Timeline.
 */
package br.com.welronor.agendatellme.adapters.timeline;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.activities.MessageChatActivity;
import br.com.welronor.agendatellme.adapters.BaseRecyclerViewAdapter;
import br.com.welronor.agendatellme.entities.Timeline;
import br.com.welronor.agendatellme.holders.timeline.AbsenceHolder;
import br.com.welronor.agendatellme.holders.timeline.ActivityIcons;
import br.com.welronor.agendatellme.holders.timeline.AdditionInfoHolder;
import br.com.welronor.agendatellme.holders.timeline.CoordinatorNoticeHolder;
import br.com.welronor.agendatellme.holders.timeline.DailyRoutineHolder;
import br.com.welronor.agendatellme.holders.timeline.EatingHolder;
import br.com.welronor.agendatellme.holders.timeline.GeneralNoticeHolder;
import br.com.welronor.agendatellme.holders.timeline.OccurrenceHolder;
import br.com.welronor.agendatellme.holders.timeline.PedagogicalNoticeHolder;
import br.com.welronor.agendatellme.holders.timeline.ReportsNoticeHolder;
import br.com.welronor.agendatellme.holders.timeline.ServiceChannelNoticeHolder;
import br.com.welronor.agendatellme.holders.timeline.TeacherNoticeHolder;
import br.com.welronor.agendatellme.holders.timeline.TimelineHolder;
import br.com.welronor.agendatellme.holders.timeline.TimelineHolderListener;
import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.HttpRequestParamsVN;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandler;
import br.com.welronor.agendatellme.util.DateParser;
import br.com.welronor.agendatellme.util.DialogBuilder;
import br.com.welronor.agendatellme.util.FontsLoader;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

public abstract class TimelineAdapter extends BaseRecyclerViewAdapter<Timeline> implements TimelineHolderListener {

    /**
     * Per-kind view types returned by getItemViewType and matched in createHolder and getLayoutId;
     * each value must stay distinct from the base adapter's VIEWTYPE_ITEM and VIEWTYPE_NOITEM,
     * since all are compared as the same int.
     */
    public static final int VIEWTYPE_ITEM_CLASS_ACTIVITY = 6;
    public static final int VIEWTYPE_ITEM_ADDITIONAL_INFO = 7;
    public static final int VIEWTYPE_ITEM_EATING = 8;
    public static final int VIEWTYPE_ITEM_COORDINATOR_NOTICE = 9;
    public static final int VIEWTYPE_ITEM_TEACHER_NOTICE = 10;
    public static final int VIEWTYPE_ITEM_ABSENCE = 11;
    public static final int VIEWTYPE_ITEM_PEDAGOGICAL_NOTICE = 12;
    public static final int VIEWTYPE_ITEM_GENERAL_NOTICE = 13;
    public static final int VIEWTYPE_ITEM_SERVICE_CHANNEL = 14;
    public static final int VIEWTYPE_ITEM_OCCURRENCE = 15;
    public static final int VIEWTYPE_ITEM_INFIRMARY_HEALTH = 16;


    /**
     * onFavorite appends the topic id to one of these prefixes, e.g. FAVORITE_ACTION with
     * studentTopicId 42 gives "v2/timeline/favorite/42".
     */
    public static final String UNFAVORITE_ACTION = "v2/timeline/unfavorite/";
    public static final String FAVORITE_ACTION = "v2/timeline/favorite/";
    /**
     * Built once in the constructor and passed to every holder, so all rows share one instance.
     */
    private final ActivityIcons iconsHolder;
    /**
     * Zero, the default, means no filter: getListParams sends it only when positive.
     */
    private int functionalityType;

    /**
     * Optional list filters; null lists are skipped entirely in getListParams.
     */
    private ArrayList<Integer> currentStudents;
    private ArrayList<Integer> currentAuthors;
    private String searchString;
    private Date currentDate;
    /**
     * -1 means no thread has been opened; onOpenMessagesThread overwrites it with the position the
     * holder reports.
     */
    private int lastOpenMessagePosition = -1;

    TimelineAdapter(ApiActivity activity, TellMeAPI api) {
        super(activity, api);
        // Icons and fonts are prepared here, before any holder is created, because createHolder
        // hands iconsHolder to each one.
        iconsHolder = new ActivityIcons(activity);
        FontsLoader.loadFont(activity);
    }

    @Override
    public int getItemViewType(int position) {
        int originalType = super.getItemViewType(position);
        // Only VIEWTYPE_ITEM from the base adapter is refined into a per-kind timeline type. Any
        // other base type passes through unchanged, and a null item or an unmatched kind falls
        // back to VIEWTYPE_NOITEM.
        if(originalType == VIEWTYPE_ITEM) {
            Timeline timeline = getItem(position);

            if(timeline == null) {
                // A null item maps to VIEWTYPE_NOITEM, not a timeline type, so createHolder is never
                // reached for it and no cast to TimelineHolder is attempted.
                return VIEWTYPE_NOITEM;
            } else if(timeline.isClassActivity()) {
                return VIEWTYPE_ITEM_CLASS_ACTIVITY;
            } else if(timeline.isAdditionalInfo()) {
                return VIEWTYPE_ITEM_ADDITIONAL_INFO;
            } else if(timeline.isEating()) {
                return VIEWTYPE_ITEM_EATING;
            } else if(timeline.isOccurrence()) {
                return VIEWTYPE_ITEM_OCCURRENCE;
            } else if(timeline.isCoordinatorNotice()) {
                return VIEWTYPE_ITEM_COORDINATOR_NOTICE;
            } else if(timeline.isTeacherNotice()) {
                return VIEWTYPE_ITEM_TEACHER_NOTICE;
            } else if(timeline.isAbsence()) {
                return VIEWTYPE_ITEM_ABSENCE;
            } else if(timeline.isPedagogicalNotice()) {
                return VIEWTYPE_ITEM_PEDAGOGICAL_NOTICE;
            } else if(timeline.isGeneralNotice() || timeline.isPopupNotice()) {
                return VIEWTYPE_ITEM_GENERAL_NOTICE;
            } else if(timeline.isServiceChannelNotice()) {
                return VIEWTYPE_ITEM_SERVICE_CHANNEL;
            }else if(timeline.isInfirmaryHealthNotice()) {
                return VIEWTYPE_ITEM_INFIRMARY_HEALTH;
            }
            return VIEWTYPE_NOITEM;
        }

        return originalType;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateConcreteViewHolder(ViewGroup parent, int viewType) {
        // createHolder returns null for any view type it does not list, so the listener is only
        // set on real holders.
        TimelineHolder holder = createHolder(parent, viewType);

        if(holder != null) {
            holder.setTimelineHolderListener(this);
        }

        return holder;
    }

    private TimelineHolder createHolder (ViewGroup parent, int viewType) {

        // The layout is inflated before the switch, so a view type with no holder still inflates
        // the default message header layout before null is returned.
        View view = getLayoutInflater().inflate(getLayoutId(viewType), parent, false);

        switch (viewType)
        {
            case VIEWTYPE_ITEM_CLASS_ACTIVITY:
                return new DailyRoutineHolder(mActivity, view, iconsHolder);
            case VIEWTYPE_ITEM_ADDITIONAL_INFO:
                return new AdditionInfoHolder(mActivity, view, iconsHolder);
            case VIEWTYPE_ITEM_EATING:
                return new EatingHolder(mActivity, view, iconsHolder);
            case VIEWTYPE_ITEM_OCCURRENCE:
                return new OccurrenceHolder(mActivity, view, iconsHolder);
            case VIEWTYPE_ITEM_COORDINATOR_NOTICE:
                return new CoordinatorNoticeHolder(mActivity, view, iconsHolder);
            case VIEWTYPE_ITEM_TEACHER_NOTICE:
                return new TeacherNoticeHolder(mActivity, view, iconsHolder);
            case VIEWTYPE_ITEM_ABSENCE:
                return new AbsenceHolder(mActivity, view, iconsHolder);
            case VIEWTYPE_ITEM_PEDAGOGICAL_NOTICE:
                return new PedagogicalNoticeHolder(mActivity, view, iconsHolder);
            case VIEWTYPE_ITEM_GENERAL_NOTICE:
                return new GeneralNoticeHolder(mActivity, view,iconsHolder);
            case VIEWTYPE_ITEM_SERVICE_CHANNEL:
                return new ServiceChannelNoticeHolder(mActivity, view,iconsHolder);
            case VIEWTYPE_ITEM_INFIRMARY_HEALTH:
                return new ReportsNoticeHolder(mActivity, view,iconsHolder);
            default:
                return null;
        }
    }
    /**
     * Only six types have their own layout; coordinator, teacher, pedagogical, general and
     * infirmary health types all fall to message_header_report_item and differ only by holder
     * class.
     */
    private int getLayoutId(int viewType){
        switch (viewType){
            case VIEWTYPE_ITEM_CLASS_ACTIVITY:
                return R.layout.daily_routine_item;
            case VIEWTYPE_ITEM_ADDITIONAL_INFO:
                return R.layout.additional_info_item;
            case VIEWTYPE_ITEM_EATING:
                return  R.layout.eating_item;
            case VIEWTYPE_ITEM_ABSENCE:
                return  R.layout.absence_report_item;
            case VIEWTYPE_ITEM_OCCURRENCE:
                return R.layout.occurrence_item;
            case VIEWTYPE_ITEM_SERVICE_CHANNEL:
                return R.layout.service_channel_header_report_item;
            default:return R.layout.message_header_report_item;
        }
    }

    @Override
    protected void onBindConcreteViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateConcreteViewHolder having built a TimelineHolder for this
        // position's view type.
        TimelineHolder timelineHolder = (TimelineHolder)holder;
        Timeline timeline = getItem(position);
        timelineHolder.bind(mActivity, timeline);
    }

    @Override
    protected Type getTypeFromJson() {
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // parses the JSON array into Timeline objects instead of plain maps.
        return new TypeToken<ArrayList<Timeline>>(){}.getType();
    }

    /**
     * Refetches one item from its getAction URL and, on success, replaces it through the
     * two-argument updateItem at the position captured when this call was made.
     */
    public void updateItem(final int position) {
        // An empty list or a position past the item count sends no request.
        if(isEmpty() || position > getItemCount()) {
            return;
        }

        Timeline timeline = getItem(position);

        if(timeline == null) {
            return;
        }

        mApi.get(timeline.getAction, new HttpRequestParamsVN("3"), new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(String content) {
                // The response body is parsed as a single Timeline, not a list.
                Timeline updatedTimeline = gson.fromJson(content, Timeline.class);

                updateItem(position, updatedTimeline);
            }
        });
    }

    public int getLastOpenMessagePosition() {
        // A stored position past the current item count is reset and returned as -1, e.g. stored
        // 12 with 10 items gives -1, and later calls also see -1.
        if(lastOpenMessagePosition > getItemCount()) {
            return lastOpenMessagePosition = -1;
        }

        return lastOpenMessagePosition;
    }

    @Override
    public void onCheckClick(final int position, final Timeline timeline) {
        // Deleted items and items with an uncheckedCount of zero or less return before any request
        // or progress dialog.
        if(timeline.isDeleted) {
            return;
        }

        if(timeline.uncheckedCount < 1) {
            return;
        }

        mApi.post(timeline.checkAction, new AsyncHttpResponseHandler(){

            @Override
            public void onStart() {
                mActivity.progressShow();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // The count is zeroed locally instead of refetched, and the same Timeline object
                // is redrawn at its position.
                timeline.uncheckedCount = 0;

                updateItem(position, timeline);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On failure the item is left unchanged and only an error dialog is shown.
                DialogBuilder.showDialog(mActivity, getString(R.string.confirm_error), getString(R.string.try_again));
            }

            @Override
            public void onFinish() {
                // Dismisses the progress shown in onStart.
                mActivity.progressDismiss();
            }
        });
    }

    @Override
    public void onOpenMessagesThread(int lastOpenMessagePosition, Timeline timeline) {
        // Recorded so getLastOpenMessagePosition can later report which row the thread was opened
        // from.
        this.lastOpenMessagePosition = lastOpenMessagePosition;

        Intent intent = new Intent(mActivity, MessageChatActivity.class);
        intent.putExtra("replyAction", timeline.replyAction);
        // type and isClosed are passed as strings, so the chat screen must read these extras as
        // String.
        intent.putExtra("typeMessage", String.valueOf(timeline.type));
        intent.putExtra("statusTopic", timeline.statusName);
        intent.putExtra("closeTopic", String.valueOf(timeline.isClosed));

        mActivity.startActivity(intent);
    }

    /**
     * Sets only the functionality type and starts no load, unlike the overloads that end in the
     * three-argument form.
     */
    public void initializeData(int functionalityType) {
        this.functionalityType = functionalityType;
    }

    /**
     * Authors are set here while functionalityType keeps whatever value it had before.
     */
    public void initializeData(String searchString, Date currentDate, ArrayList<Integer> currentStudents, ArrayList<Integer> currentAuthors) {
        this.currentAuthors = currentAuthors;
        initializeData(searchString, currentDate, currentStudents);
    }

    public void initializeData(String searchString, Date currentDate, ArrayList<Integer> currentStudents, ArrayList<Integer> currentAuthors, ArrayList<Integer> messageStatusList) {
        throw new UnsupportedOperationException("Not implemented");
    }

    public void initializeData(String searchString, Date currentDate, ArrayList<Integer> currentStudents, ArrayList<Integer> currentAuthors, int functionalityType) {
        this.functionalityType = functionalityType;
        this.currentAuthors = currentAuthors;
        initializeData(searchString, currentDate, currentStudents);
    }

    /**
     * Every loading overload ends here: it stores search text, date and students, leaving authors
     * and functionality type as they were, then calls the no-arg initializeData.
     */
    public void initializeData(String searchString, Date currentDate, ArrayList<Integer> currentStudents) {
        this.searchString = searchString;
        this.currentDate = currentDate;
        this.currentStudents = currentStudents;

        initializeData();
    }

    @Override
    protected HttpRequestParams getListParams() {
        HttpRequestParams params = new HttpRequestParamsVN("5");
        // TextUtils.isEmpty is true for both null and "", so neither sends a search key.
        if(!TextUtils.isEmpty(searchString)) {
            params.put("search", searchString);
        }
        if(currentDate != null) {
            // The date goes out as an ISO 8601 string built by DateParser.
            params.put("date", DateParser.toIso8601(currentDate));
        }
        if(functionalityType > 0) {
            params.put("functionalityType", functionalityType);
        }

        // Lists go out as indexed keys, e.g. students [4, 9] become students[0]=4 and
        // students[1]=9; the counter restarts at 0 for authors.
        int i = 0;
        if(currentStudents != null) {
            for(Integer studentId : currentStudents) {
                params.put(String.format("students[%d]", i), Integer.toString(studentId));
                i++;
            }
        }

        i = 0;
        if(currentAuthors != null) {
            for(Integer authorType : currentAuthors) {
                params.put(String.format("authors[%d]", i), Integer.toString(authorType));
                i++;
            }
        }

        return params;
    }

    @Override
    public void onFavorite(final int position, final Timeline timeline) {
        // The endpoint follows the current state: a favorite item posts to unfavorite, and the
        // other way round.
        String url = timeline.isFavorite ? UNFAVORITE_ACTION : FAVORITE_ACTION;

        mApi.post(url + timeline.studentTopicId, new AsyncHttpResponseHandler(){

            @Override
            public void onStart() {
                mActivity.progressShow();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // The flag flips only after the server accepts, so a failed request leaves the
                // item as it was.
                timeline.isFavorite = !timeline.isFavorite;
                updateItem(position, timeline);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Failure shows a dialog and leaves isFavorite untouched.
                DialogBuilder.showDialog(mActivity, getString(R.string.favorite_error), getString(R.string.try_again));
            }

            @Override
            public void onFinish() {
                mActivity.progressDismiss();
            }
        });
    }
}
