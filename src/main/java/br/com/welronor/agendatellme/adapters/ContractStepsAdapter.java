/*
 * Shows a contract's steps as a nested list for one ContractHolder. A click on any step does not
 * act on that step: the adapter passes it to the owning holder through stepsRecycleViewClicked.
 * The owning holder then handles it.
 */
package br.com.welronor.agendatellme.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.ContractStep;
import br.com.welronor.agendatellme.holders.ContractHolder;
import br.com.welronor.agendatellme.holders.ContractStepViewHolder;

import java.util.ArrayList;

public class ContractStepsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ContractStepViewHolder.ItemStepContractClickListener{

    private ArrayList<ContractStep> steps;
    private final Activity mActivity;
    /**
     * The ContractHolder that gets every step click from this list.
     */
    private final ContractHolder mHolder;

    public ContractStepsAdapter(ArrayList<ContractStep> steps, Activity mActivity, ContractHolder holder) {
        this.mActivity = mActivity;
        this.steps = steps;
        this.mHolder = holder;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.contract_step_status, parent, false);
        ContractStepViewHolder holder = new ContractStepViewHolder(item, mActivity);
        holder.setOnItemStepContractClickListener(this);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ContractStep step = steps.get(position);
        ContractStepViewHolder contractStepViewHolder = (ContractStepViewHolder) holder;
        contractStepViewHolder.bind(step);
    }

    @Override
    public void onItemStepContractClick() {
        mHolder.stepsRecycleViewClicked();
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }
}
