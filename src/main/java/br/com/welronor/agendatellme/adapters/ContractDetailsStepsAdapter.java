/*
 * Shows a contract's steps as a list without paging, one ContractDetailsStepsHolder per
 * ContractStep. The adapter listens to every holder it creates. When a step's description is
 * clicked, it opens that step's url with an ACTION_VIEW intent, and the system picks an app to
 * show it.
 */
package br.com.welronor.agendatellme.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.ContractStep;
import br.com.welronor.agendatellme.holders.ContractDetailsStepsHolder;

import java.util.ArrayList;

public class ContractDetailsStepsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ContractDetailsStepsHolder.SLMDescriptionClickListener {

    /**
     * Read by position on each bind. The caller's list is kept, not copied, so the caller's
     * changes show after a notify.
     */
    private ArrayList<ContractStep> steps;
    private final Activity mActivity;

    public ContractDetailsStepsAdapter(ArrayList<ContractStep> steps, Activity mActivity) {
        this.mActivity = mActivity;
        this.steps = steps;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.contract_detail_step_status, parent, false);
        ContractDetailsStepsHolder holder = new ContractDetailsStepsHolder(item, mActivity);
        holder.setOnSLMDescriptionClickListener(this);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ContractStep step = steps.get(position);
        ContractDetailsStepsHolder contractDetailsStepsHolder = (ContractDetailsStepsHolder) holder;
        contractDetailsStepsHolder.bind(step);
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

    @Override
    public void onSLMDescriptionClick(int position, ContractStep step) {
        // Uri.parse accepts any string, and startActivity throws ActivityNotFoundException when no
        // app can handle the URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(step.url));
        mActivity.startActivity(intent);
    }
}
