/*
 * Shows filter options as checkable chips. The item at index 0 acts as an "all" option with id -1,
 * and the rest are its children. Clicks run the holder's onClick, which keeps "all" and the
 * children exclusive of each other by changing the other items' selection and refreshing them with
 * the item as a payload, so only the chip's checked state is rebound. The listener is told the
 * clicked position and whether the click counted, and getSelectedFilterIds reads the children's
 * selection back.
 */
package br.com.welronor.agendatellme.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.FilterItem;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {
    private static final String TAG = "FilterAdapter";
    /**
     * Items in display order. Index 0 is treated as "all" by onClick and skipped by
     * getSelectedFilterIds.
     */
    private final List<FilterItem> mFilterItems = new ArrayList<>();
    private OnCheckedChangeListener checkedChangeListener;

    @NonNull
    @Override
    public FilterAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.chip_item, parent, false);
        return new FilterAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterAdapter.ViewHolder holder, int position) {
        holder.bind(mFilterItems.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        Log.d(TAG, "on bind view holder with payloads");
        // A FilterItem payload, as sent by onClick's notifyItemChanged calls, only updates the
        // checked state and keeps the listeners from the last full bind. Any other non-empty
        // payload does nothing.
        if (!payloads.isEmpty()) {
            if (payloads.get(0) instanceof FilterItem) {
                Log.d(TAG, "on bind view holder with payloads empty");
                FilterItem filterItem = (FilterItem) payloads.get(0);
                holder.updateCheckedFilter(filterItem.isSelected());
            }
        } else {
            onBindViewHolder(holder, position);
        }


    }

    @Override
    public int getItemCount() {
        return mFilterItems.size();
    }

    /**
     * Recupera os Id's dos items selecionados
     *
     * @return lista dos id's dos items selecionados
     */
    public ArrayList<Integer> getSelectedFilterIds() {
        ArrayList<Integer> filterIds = new ArrayList<>();
        // Starts at 1 to leave out the "all" item.
        for (int i = 1; i < mFilterItems.size(); i++) {
            FilterItem filterItem = mFilterItems.get(i);
            if (filterItem.isSelected()) {
                filterIds.add(filterItem.getId());
            }
        }
        // Returns null rather than an empty list when no child is selected.
        return filterIds.isEmpty() ? null : filterIds;
    }

    public void setFilterItems(List<FilterItem> filterItems) {
        // Appends to the existing items instead of replacing them, so the insertion starts after
        // the current last index.
        int start = mFilterItems.size();
        mFilterItems.addAll(filterItems);
        notifyItemRangeInserted(start, filterItems.size());
    }

    public FilterItem getItem(int position) {
        return mFilterItems.get(position);
    }

    public boolean mustBeVisible() {
        // True only with more than two items, that is "all" plus at least two others.
        return mFilterItems.size() > 2;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.checkedChangeListener = onCheckedChangeListener;
    }

    public interface OnCheckedChangeListener {
        void onChecked(View view, int position, boolean isChecked);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final Chip chip;

        public ViewHolder(View itemView) {
            super(itemView);
            this.chip = itemView.findViewById(R.id.chip_filter);
        }

        public void bind(final FilterItem filterItem) {
            chip.setText(filterItem.getName());
            // The previous item's listener goes first, so that setChecked does not write into it.
            chip.setOnCheckedChangeListener(null);
            chip.setChecked(filterItem.isSelected());
            chip.setOnClickListener(view -> {
                Log.d(TAG, "chip setOnClickListener");
                onClick(view, filterItem);
            });

            chip.setOnLongClickListener(view -> {
                Log.d(TAG, "chip setOnLongClickListener");
                onClick(view, filterItem);
                return true;
            });


            // Keeps the item's selection in step with the chip, including when updateCheckedFilter
            // sets the chip from a payload.
            chip.setOnCheckedChangeListener((buttonView, isChecked) -> {
                Log.d(TAG, "chip setOnCheckedChangeListener");
                filterItem.setSelected(isChecked);
            });
        }

        public void updateCheckedFilter(boolean checked) {
            chip.setChecked(checked);
        }

        private void onClick(View view, FilterItem filterItem) {
            Log.d(TAG, "on click filterId: " + filterItem.getId());

            // Flag para saber se eu realmente tive algum clique valido, repassada ao listener
            boolean validClick = false;


            // The first two branches handle the "all" item. When it is selected, every selected
            // child is cleared and refreshed.
            if (filterItem.getId() == -1 && filterItem.isSelected()) {
                // Remove as outras marcas "Filhos"
                for (int i = 1; i < mFilterItems.size(); i++) {
                    FilterItem child = mFilterItems.get(i);
                    if (child.isSelected()) {
                        child.setSelected(false);
                        notifyItemChanged(i, child);
                    }
                }
                validClick = true;
            } else if (filterItem.getId() == -1 && !filterItem.isSelected()) {
                // Caso for clicado no desmarcado
                filterItem.setSelected(true);
                // Selects "all" again. This is the only branch that reports the click as not
                // valid.
                notifyItemChanged(0, filterItem);
            } else if (filterItem.getId() != -1 && mFilterItems.get(0).isSelected()) {
                // Caso o todos esteja selecionado e seja clicado nas opcoes dos filhos,
                // desmarco o todos
                FilterItem first = mFilterItems.get(0);
                // A child clicked while "all" is selected deselects "all".
                first.setSelected(false);
                notifyItemChanged(0, first);
                validClick = true;
            } else {
                // Caso nenhum item dos filhos esteja marcado, marco o primeiro
                boolean childSelected = false;

                // Scans every child, so that when no child remains selected, "all" is selected
                // again.
                for (int i = 1; i < mFilterItems.size(); i++) {
                    childSelected = childSelected || mFilterItems.get(i).isSelected();
                }

                if (!childSelected) {
                    FilterItem all = mFilterItems.get(0);
                    all.setSelected(true);
                    notifyItemChanged(0, all);
                }
                validClick = true;
            }

            // Notifica o ouvinte informando se o clique foi valido
            if (checkedChangeListener != null)
                checkedChangeListener.onChecked(view, getBindingAdapterPosition(), validClick);
        }
    }
}
