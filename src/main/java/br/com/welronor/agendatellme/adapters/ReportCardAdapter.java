/*
 * Shows a list of mixed item classes: getItemViewType picks a view type from each item's class,
 * onCreateViewHolder inflates the matching row, and onBindViewHolder casts the item to the
 * holder's class. The same adapter serves the card list and one card's rows, which setItems swaps
 * in whole.
 */
package br.com.welronor.agendatellme.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.ReportCard;
import br.com.welronor.agendatellme.entities.ReportCardDetail;
import br.com.welronor.agendatellme.entities.ReportCardLearning;
import br.com.welronor.agendatellme.holders.EmptyViewHolder;
import br.com.welronor.agendatellme.holders.ReportCardDetailHolder;
import br.com.welronor.agendatellme.holders.ReportCardHolder;
import br.com.welronor.agendatellme.holders.ReportCardLearningHolder;

import java.util.List;

/**
 * The report cards, or the details or learning reports of one of them: each row is bound by the
 * holder of its item's class. A loaded list with no items shows one empty row.
 */
public class ReportCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEWTYPE_EMPTY = 0, VIEWTYPE_CARD = 1, VIEWTYPE_DETAIL = 2, VIEWTYPE_LEARNING = 3;

    private final Activity activity;
    private final ReportCardHolder.ItemReportCardClickListener listener;
    /**
     * Null until setItems runs, giving zero rows; an empty list instead gives the single empty
     * row.
     */
    private List<?> items;

    public ReportCardAdapter(Activity activity, ReportCardHolder.ItemReportCardClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setItems(List<?> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Checked first: an empty list still has one row at position 0, where items.get would
        // throw.
        if (items.isEmpty()) {
            return VIEWTYPE_EMPTY;
        }
        Object item = items.get(position);
        // Any item that is neither a ReportCard nor a ReportCardDetail is taken as a learning
        // report.
        return item instanceof ReportCard ? VIEWTYPE_CARD : item instanceof ReportCardDetail ? VIEWTYPE_DETAIL : VIEWTYPE_LEARNING;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = activity.getLayoutInflater();
        if (viewType == VIEWTYPE_CARD) {
            ReportCardHolder holder = new ReportCardHolder(inflater.inflate(R.layout.report_card_row, parent, false));
            // Only card rows get the click listener; detail and learning rows get the activity
            // instead.
            holder.setOnItemReportCardClickListener(listener);
            return holder;
        } else if (viewType == VIEWTYPE_DETAIL) {
            return new ReportCardDetailHolder(inflater.inflate(R.layout.reportcard_detail_item, parent, false), activity);
        } else if (viewType == VIEWTYPE_LEARNING) {
            return new ReportCardLearningHolder(inflater.inflate(R.layout.reportcard_learning, parent, false), activity);
        }
        // Every other view type, which can only be VIEWTYPE_EMPTY, gets the empty row with its
        // fixed message.
        View view = inflater.inflate(R.layout.empty_layout, parent, false);
        return new EmptyViewHolder(view, activity.getString(R.string.empty_report_card));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The empty row's holder matches none of these branches and is left as created.
        if (holder instanceof ReportCardHolder) {
            ((ReportCardHolder) holder).bind((ReportCard) items.get(position));
        } else if (holder instanceof ReportCardDetailHolder) {
            ((ReportCardDetailHolder) holder).bind((ReportCardDetail) items.get(position));
        } else if (holder instanceof ReportCardLearningHolder) {
            ((ReportCardLearningHolder) holder).bind((ReportCardLearning) items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // For example null gives 0 rows, an empty list 1 and three items 3.
        return items == null ? 0 : Math.max(items.size(), 1);
    }
}
