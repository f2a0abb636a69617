/*
 * Receives the clicks from a TimelineHolder row, each with its adapter position and bound
 * Timeline.
 */
package br.com.welronor.agendatellme.holders.timeline;

import br.com.welronor.agendatellme.entities.Timeline;

public interface TimelineHolderListener {
    void onOpenMessagesThread(int position, Timeline timeline);

    void onCheckClick(int position, Timeline timeline);

    void onFavorite(int position, Timeline timeline);
}
