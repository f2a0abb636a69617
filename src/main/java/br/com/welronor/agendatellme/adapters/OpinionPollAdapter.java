/*
 * Lists opinion polls from one of two endpoints, chosen by the "Functionality" extra of the
 * hosting activity's intent, and opens a detail activity when a poll is tapped. The tapped
 * position is remembered so that, once the detail screen is closed, reloadLastClickedItem can
 * fetch that one poll again and replace its row. Polls that already have a sent answer date are
 * not fetched again.
 */
package br.com.welronor.agendatellme.adapters;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.activities.OpinionPollItemActivity;
import br.com.welronor.agendatellme.entities.OpinionPoll;
import br.com.welronor.agendatellme.entities.SchoolFunctionalities;
import br.com.welronor.agendatellme.holders.OpinionPollHolder;
import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.HttpRequestParamsVN;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Adapter para consultas e votacoes de enquetes
 */
public class OpinionPollAdapter extends BaseRecyclerViewAdapter<OpinionPoll> implements OpinionPollHolder.ItemOpinionPollClickListener {
    private static final String urlAction = "v2/OpinionPoll";
    /**
     * Starts at 0 and is overwritten on each tap. It indexes the list as it was at tap time.
     */
    private int lastClickedPosition;
    private static final String urlLoadData = "v2/OpinionPoll/searchAnswers";
    private static final String urlLoadDataDailyPoll = "v2/OpinionPoll/searchDailyAnswers";


    public OpinionPollAdapter(ApiActivity activity, TellMeAPI api) {
        super(activity, api);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateConcreteViewHolder(ViewGroup parent, int viewType) {
        View cardView = mActivity.getLayoutInflater().inflate(R.layout.opinion_poll_item, parent, false);
        OpinionPollHolder recyclerViewHolder = new OpinionPollHolder(cardView);
        // Each holder gets this adapter as its listener, so taps come back to
        // onItemOpinionPollClick with the row position.
        recyclerViewHolder.setOnItemOpinionPollClickListener(this);
        return recyclerViewHolder;
    }

    @Override
    protected void onBindConcreteViewHolder(RecyclerView.ViewHolder holder, final int position) {
        OpinionPollHolder recyclerViewHolder = (OpinionPollHolder) holder;
        recyclerViewHolder.bind(getItem(position));
    }

    @Override
    protected String getListUrl() {

        String urlEndPoint = urlLoadData;
        // Functionality defaults to OpinionPoll when absent; only DailyPoll switches to the daily
        // poll endpoint.
        int functionalityCode = mActivity.getIntent().getIntExtra("Functionality", SchoolFunctionalities.OpinionPoll);
        if (functionalityCode == SchoolFunctionalities.DailyPoll)
            urlEndPoint = urlLoadDataDailyPoll;
        return urlEndPoint;
    }

    @Override
    protected HttpRequestParams getListParams() {
        return new HttpRequestParamsVN("2");
    }

    @Override
    protected Type getTypeFromJson() {
        return new TypeToken<ArrayList<OpinionPoll>>() {
        }.getType();
    }

    @Override
    protected String getEmptyMessage() {
        return getString(R.string.empty_item);
    }

    @Override
    public void onItemOpinionPollClick(int position, OpinionPoll item) {
        lastClickedPosition = position;
        Intent intent = new Intent(mActivity, OpinionPollItemActivity.class);
        // The poll id is sent as a string extra. The DailyPoll code is forwarded only when this
        // screen was opened for daily polls; otherwise the detail activity gets no Functionality
        // extra.
        intent.putExtra("opinion_poll_id", Integer.toString(item.id));
        if (mActivity.getIntent().getIntExtra("Functionality", SchoolFunctionalities.OpinionPoll) == SchoolFunctionalities.DailyPoll)
            intent.putExtra("Functionality", SchoolFunctionalities.DailyPoll);
        mActivity.startActivity(intent);
    }

    /**
     * The position is taken from before the detail screen opened; a position past the rows now in
     * the list is skipped.
     */
    public void reloadLastClickedItem() {
        if (isEmpty() || lastClickedPosition >= arrayItens.size())
            return;

        final OpinionPoll opinionPoll = getItem(lastClickedPosition);
        // A poll that already has a sent answer date is not requested again.
        if (opinionPoll.sendedAnswerDate != null)
            return;

        // Asks for a single poll by id and, once the reply arrives, replaces the row at
        // lastClickedPosition with the parsed poll.
        mApi.get("v2/OpinionPoll/getAnswer", new HttpRequestParamsVN("2", "id", Integer.toString(opinionPoll.id)), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                OpinionPoll item = gson.fromJson(response, OpinionPoll.class);
                updateItem(lastClickedPosition, item);
            }
        });
    }
}
