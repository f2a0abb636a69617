/*
 * Shows one day of check-ins for a student: a date card, the student's name and a nested vertical
 * list of times. The nested RecyclerView and its CheckInSubItemAdapter are built once per holder,
 * starting from an empty array, and bind only swaps in the day's times, so a recycled row reuses
 * the same adapter. The holder also keeps the hosting Activity, whose resources getResources
 * returns.
 */
package br.com.welronor.agendatellme.holders;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.CheckInSubItemAdapter;
import br.com.welronor.agendatellme.components.DateCard;
import br.com.welronor.agendatellme.entities.CheckInDayData;
import br.com.welronor.agendatellme.entities.CheckInTimeData;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.util.ApiHelper;

import com.google.gson.Gson;

public class CheckInHolder extends RecyclerView.ViewHolder {
    private final Activity context;

    protected TellMeAPI mApi;
    protected ApiHelper apiHelper = new ApiHelper();
    protected Gson gson;

    private final DateCard dateRoutine;
    private final TextView studentName;
    private final CheckInSubItemAdapter subItemsAdapter;

    public CheckInHolder(View itemView, Activity context) {
        super(itemView);

        this.context = context;

        mApi = new TellMeAPI(context);
        gson = apiHelper.getGsonInstance();

        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(R.string.loading_message));

        dateRoutine = itemView.findViewById(R.id.layout_checkin_date);
        studentName = itemView.findViewById(R.id.checkin_student_name);

        RecyclerView recyclerView = itemView.findViewById(R.id.checkin_status_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Starts empty so the list can be attached before any data arrives; bind fills it through
        // setSubItems.
        subItemsAdapter = new CheckInSubItemAdapter(context, new CheckInTimeData[0]);
        recyclerView.setAdapter(subItemsAdapter);
    }

    public void bind(CheckInDayData viewData) {
        dateRoutine.setDate(viewData.date);
        studentName.setText(viewData.student);

        // Replaces the previous day's times, which matters when this holder is recycled for
        // another row.
        subItemsAdapter.setSubItems(viewData.times);
    }

    public Resources getResources() {
        return this.context.getResources();
    }
}
