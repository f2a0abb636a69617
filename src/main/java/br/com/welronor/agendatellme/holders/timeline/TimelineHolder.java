/*
 * An abstract RecyclerView holder that binds a Timeline's reply count, unread state, check mark
 * and favorite star onto one row, using drawables from a shared ActivityIcons set. Each bind
 * re-sets the click handlers for the row, the check icon and the favorite icon. Those handlers
 * forward to a TimelineHolderListener set through setTimelineHolderListener, passing the adapter
 * position at click time and the bound Timeline. A click is dropped while no listener is set.
 */
package br.com.welronor.agendatellme.holders.timeline;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.activities.FavoriteActivity;
import br.com.welronor.agendatellme.components.ProgressDrawable;
import br.com.welronor.agendatellme.entities.Timeline;

public abstract class TimelineHolder extends RecyclerView.ViewHolder {

    final ImageView iconMessages;
    final TextView countMessages;
    final ImageView iconReply;
    /**
     * Shared drawable set; each background assigned below comes from here rather than being loaded
     * per row.
     */
    final ActivityIcons icons;
    protected final ApiActivity activity;
    /**
     * Built once per holder from the activity and package-visible, so subclasses in this package
     * can use it.
     */
    ProgressDrawable progress;

    private final ImageView favoriteIcon;
    private final ImageView iconCheck;
    /**
     * May stay null; every click handler checks it before calling.
     */
    private TimelineHolderListener timelineHolderListener;

    TimelineHolder(ApiActivity activity, View itemView, ActivityIcons icons) {
        super(itemView);
        this.activity = activity;
        this.icons = icons;
        progress = new ProgressDrawable(activity);
        iconMessages = itemView.findViewById(R.id.icon_messages);
        countMessages = itemView.findViewById(R.id.count_messages);
        // Cleared so a freshly inflated row never shows placeholder text before the first bind.
        countMessages.setText("");

        iconReply = itemView.findViewById(R.id.icon_reply);
        favoriteIcon = itemView.findViewById(R.id.icon_favorite);
        // The favorite icon is optional in the layout; when present it is shown only if
        // FavoriteActivity.hasFavoriteFunctionaty is true.
        if (favoriteIcon != null) {
            favoriteIcon.setVisibility(View.VISIBLE);
            if (!FavoriteActivity.hasFavoriteFunctionaty) {
                favoriteIcon.setVisibility(View.GONE);
            }
        }

        iconCheck = itemView.findViewById(R.id.icon_message_check);

        // Unlike the favorite icon, the check icon is used here without a null check, so the
        // layout must contain it.
        iconCheck.setVisibility(View.VISIBLE);
    }

    /**
     * Holders are recycled, so handlers are replaced on every bind and capture the current
     * timeline; the position is read with getAdapterPosition when the click happens, not when the
     * row is bound, so it follows later moves in the adapter.
     */
    public void bind(Context currentContext, final Timeline timeline) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timelineHolderListener != null)
                    timelineHolderListener.onOpenMessagesThread(TimelineHolder.this.getAdapterPosition(), timeline);
            }
        });

        bindCountMessages(timeline);
        if (favoriteIcon != null) {
            bindFavoriteIcon(timeline);
        }
        if (iconCheck != null) {
            bindCheckIcon(timeline);
        }

    }


    /**
     * Example: commentsCount 3 gives text "3" and hides the reply icon, while 0 gives empty text
     * and shows it. An uncheckedCount of 0 or less picks the plain messages icon, and any positive
     * count picks the red one.
     */
    protected void bindCountMessages(Timeline timeline) {
        String countMessagesText = "";
        if (timeline.commentsCount > 0) {
            countMessagesText = Integer.toString(timeline.commentsCount);
            iconReply.setVisibility(View.GONE);
        } else {
            iconReply.setVisibility(View.VISIBLE);
        }

        countMessages.setText(countMessagesText);
        if (timeline.uncheckedCount <= 0) {
            iconMessages.setBackground(icons.iconMessages);
        } else {
            iconMessages.setBackground(icons.iconMessagesRed);
        }
    }

    private void bindCheckIcon(final Timeline timeline) {
        // Cleared first so a recycled holder never keeps the handler bound for an earlier
        // timeline.
        iconCheck.setOnClickListener(null);
        if (!timeline.isDeleted) {
            iconCheck.setVisibility(View.VISIBLE);
            // Only exactly zero counts as checked here; any other value, negative included, gets
            // the green icon and a click handler.
            if (timeline.uncheckedCount == 0) {
                iconCheck.setBackground(icons.iconCheck);
                // The Boolean tag records the checked state on the view itself: true when nothing
                // is unchecked.
                iconCheck.setTag(true);
            } else {
                iconCheck.setTag(false);
                iconCheck.setBackground(icons.iconCheckGreen);
                iconCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (timelineHolderListener != null)
                            timelineHolderListener.onCheckClick(getAdapterPosition(), timeline);
                    }
                });
            }
        } else {
            // Hidden for deleted items; the branch above shows it again on a recycled holder.
            iconCheck.setVisibility(View.GONE);
        }
    }

    private void bindFavoriteIcon(final Timeline timeline) {
        if (timeline.isFavorite) {
            favoriteIcon.setBackground(icons.iconFavoriteYellow);
        } else {
            favoriteIcon.setBackground(icons.iconFavorite);
        }
        // Replaced on every bind, so unlike the check icon it needs no clearing beforehand.
        favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timelineHolderListener != null)
                    timelineHolderListener.onFavorite(TimelineHolder.this.getAdapterPosition(), timeline);
            }
        });
    }

    public void setTimelineHolderListener(TimelineHolderListener timelineHolderListener) {
        this.timelineHolderListener = timelineHolderListener;
    }
}
