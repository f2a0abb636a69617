/*
 * Shows justification strings as checkbox rows and records which ones are checked. Each holder
 * reports checks back to this adapter through the CheckboxListener callbacks, which flip a flag in
 * a parallel list. getSelectedJustifications then reads those flags against the strings.
 */
package br.com.welronor.agendatellme.adapters.timeline;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.holders.JustifyHolder;

import java.util.ArrayList;
import java.util.List;

public class JustificationAdapter extends RecyclerView.Adapter implements JustifyHolder.CheckboxListener {

    private final List<String> justifyList;
    /**
     * Sized to justifyList at construction and filled with false; index i tells whether
     * justifyList entry i is checked.
     */
    private final List<Boolean> justifySelected;

    public JustificationAdapter(List<String> justifyList) {

        this.justifyList = justifyList;
        justifySelected = new ArrayList<>();

        for(int i = 0; i < justifyList.size(); i++){
            justifySelected.add(false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkbox_item, parent, false);
        JustifyHolder holder = new JustifyHolder(view);
        // Registers this adapter so the holder's check events update justifySelected.
        holder.setCheckboxListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String justification = this.justifyList.get(position);
        JustifyHolder justifyHolder = (JustifyHolder) holder;
        justifyHolder.bind(justification);
    }

    @Override
    public int getItemCount() {
        return this.justifyList.size();
    }

    @Override
    public void onItemSelected(int position) {
        // Positions outside the flag list, such as -1, are ignored instead of throwing.
        if(position < 0 || position >= justifySelected.size()) {
            return;
        }
        this.justifySelected.set(position, true);
    }

    @Override
    public void onItemDeselected(int position) {
        // Same bounds rule as onItemSelected.
        if(position < 0 || position >= justifySelected.size()) {
            return;
        }

        this.justifySelected.set(position, false);
    }

    public ArrayList<String> getSelectedJustifications() {

        ArrayList<String> justifications = new ArrayList<>();
        // Example: strings [A, B, C] with flags [true, false, true] give [A, C] in list order;
        // with nothing checked the result is empty.
        for(int i = 0; i < justifySelected.size(); i++){
            if(justifySelected.get(i)) {
                justifications.add(justifyList.get(i));
            }
        }

        return justifications;
    }
}
