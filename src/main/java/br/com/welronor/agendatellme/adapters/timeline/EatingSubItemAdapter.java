/*
 * Lists DailyEating entries as eating_subitem rows. Each holder receives the stored context when
 * created and, when bound, its entry plus the shared hasOneAuthor flag. setSubItems is the only
 * way to change the array and the flag.
 */
package br.com.welronor.agendatellme.adapters.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.DailyEating;
import br.com.welronor.agendatellme.holders.timeline.EatingSubItemHolder;

public class EatingSubItemAdapter extends RecyclerView.Adapter {

    private final Context context;
    private DailyEating[] subItems;
    /**
     * Stays false until setSubItems is called, because the constructor leaves it unset; it applies
     * to every row alike.
     */
    private boolean hasOneAuthor;

    public EatingSubItemAdapter(Context context, DailyEating[] subItems) {
        this.context = context;
        this.subItems = subItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.eating_subitem, parent, false);
        return new EatingSubItemHolder(this.context, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only EatingSubItemHolder.
        EatingSubItemHolder subItemHolder = (EatingSubItemHolder) holder;
        DailyEating subItem = this.subItems[position];
        subItemHolder.bind(subItem, this.hasOneAuthor);
    }

    @Override
    public int getItemCount() {
        return this.subItems.length;
    }

    public void setSubItems(DailyEating[] subItems, boolean hasOneAuthor){
        this.subItems = subItems;
        this.hasOneAuthor = hasOneAuthor;
        // Redraws all rows, so a changed flag also reaches rows already on screen.
        notifyDataSetChanged();
    }
}
