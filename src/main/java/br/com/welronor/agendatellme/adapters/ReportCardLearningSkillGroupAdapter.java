/*
 * Shows ReportCardLearningSkillGroup entries, one reportcard_learning_skill_group row each,
 * inflated from a plain Context rather than an Activity. The groups arrive only through setGroups.
 * Until then, or after a null array, the list has no rows. Each holder is also given the context.
 */
package br.com.welronor.agendatellme.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.ReportCardLearningSkillGroup;
import br.com.welronor.agendatellme.holders.ReportCardLearningSkillGroupHolder;

/**
 * The groups of one learning skill.
 */
public class ReportCardLearningSkillGroupAdapter extends RecyclerView.Adapter<ReportCardLearningSkillGroupHolder> {
    private final Context context;
    private ReportCardLearningSkillGroup[] groups;

    public ReportCardLearningSkillGroupAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ReportCardLearningSkillGroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // LayoutInflater.from accepts any Context, so this adapter needs no activity to build its
        // rows.
        View view = LayoutInflater.from(context).inflate(R.layout.reportcard_learning_skill_group, parent, false);
        return new ReportCardLearningSkillGroupHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull ReportCardLearningSkillGroupHolder holder, int position) {
        holder.bind(groups[position]);
    }

    @Override
    public int getItemCount() {
        // Null counts as zero rows, so bind is never reached before setGroups.
        return groups == null ? 0 : groups.length;
    }

    public void setGroups(ReportCardLearningSkillGroup[] groups) {
        this.groups = groups;
        // Changes are not tracked item by item, so the whole list is rebound.
        notifyDataSetChanged();
    }
}
