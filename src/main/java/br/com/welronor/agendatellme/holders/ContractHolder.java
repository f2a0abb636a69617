/*
 * Shows one contract as an underlined name above a horizontal, non-scrolling row of its steps, and
 * reports taps to an ItemContractClickListener. Each bind builds a new layout manager and a new
 * ContractStepsAdapter over the contract's steps, passing this holder to it.
 * stepsRecycleViewClicked replays a click on the row, so a caller holding the holder can send step
 * taps to the same listener. Taps on the row and on the step list both report the same position
 * and contract.
 */
package br.com.welronor.agendatellme.holders;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.ContractStepsAdapter;
import br.com.welronor.agendatellme.entities.Contract;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.util.ApiHelper;

import com.google.gson.Gson;

import java.util.ArrayList;

public class ContractHolder extends RecyclerView.ViewHolder {

    protected TellMeAPI mApi;
    protected ApiHelper apiHelper = new ApiHelper();
    protected Gson gson;
    private final Activity context;
    private final TextView contract_name;
    private final RecyclerView recycleView;
    private ItemContractClickListener onItemContractClickListener;

    public ContractHolder(View itemView, Activity context) {
        super(itemView);

        this.context = context;

        contract_name = itemView.findViewById(R.id.contract_name);
        recycleView = itemView.findViewById(R.id.step_status_recycle_view);
    }

    public void bind(final Contract contract) {
        contract_name.setText(contract.name);
        // ORs in the underline flag and keeps any flags already set, so repeating it on a rebind
        // changes nothing further.
        contract_name.setPaintFlags(contract_name.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemContractClickListener != null) {
                    onItemContractClickListener.onItemContractClick(getAdapterPosition(), contract);
                }
            }
        });

        // Turned off so the nested list does not take part in the outer list's nested scrolling.
        recycleView.setNestedScrollingEnabled(false);
        recycleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemContractClickListener != null) {
                    onItemContractClickListener.onItemContractClick(getAdapterPosition(), contract);
                }
            }
        });

        // Overriding canScrollHorizontally to return false keeps the steps from scrolling
        // sideways, even though the orientation is horizontal.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        layoutManager.canScrollHorizontally();
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recycleView.setLayoutManager(layoutManager);

        final ContractStepsAdapter adapter = new ContractStepsAdapter((ArrayList) contract.steps, context, this);
        recycleView.setAdapter(adapter);
    }

    /**
     * callOnClick runs the row's current listener, so it reports the contract bound last.
     */
    public void stepsRecycleViewClicked() {
        itemView.callOnClick();
    }

    public interface ItemContractClickListener {
        void onItemContractClick(int position, Contract contract);
    }

    public void setOnItemContractClickListener(ItemContractClickListener onItemContractClickListener) {
        this.onItemContractClickListener = onItemContractClickListener;
    }

}
