/*
 * Shows a contract's terms as a list without paging, one ContractDetailsTermsHolder per
 * ContractTerm. Every holder reports term clicks back to this adapter through onTermsClick, with
 * the position and the term.
 */
package br.com.welronor.agendatellme.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.ContractTerm;
import br.com.welronor.agendatellme.holders.ContractDetailsTermsHolder;

import java.util.ArrayList;

public class ContractDetailsTermsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ContractDetailsTermsHolder.TermsClickListener {
    /**
     * Read by position on each bind. The caller's list is kept, not copied, so the caller's
     * changes show after a notify.
     */
    private ArrayList<ContractTerm> terms;
    private final Activity mActivity;

    public ContractDetailsTermsAdapter(ArrayList<ContractTerm> terms, Activity mActivity) {
        this.mActivity = mActivity;
        this.terms = terms;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent's context, while the holder gets mActivity.
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.contract_detail_term_item, parent, false);
        ContractDetailsTermsHolder holder = new ContractDetailsTermsHolder(item, mActivity);
        holder.setOnTermsClickListener(this);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ContractTerm term = terms.get(position);
        ContractDetailsTermsHolder contractDetailsTermsHolder = (ContractDetailsTermsHolder) holder;
        contractDetailsTermsHolder.bind(term);
    }

    @Override
    public int getItemCount() {
        return terms.size();
    }

    @Override
    public void onTermsClick(int position, ContractTerm term) {

    }
}
