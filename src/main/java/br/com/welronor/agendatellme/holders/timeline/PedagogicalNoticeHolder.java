/*
 * Pedagogical notice card; it reuses the layout and binding of MessageHeaderHolder unchanged.
 */
package br.com.welronor.agendatellme.holders.timeline;

import android.view.View;

import br.com.welronor.agendatellme.activities.ApiActivity;

public class PedagogicalNoticeHolder extends MessageHeaderHolder {


    public PedagogicalNoticeHolder(ApiActivity activity, View view, ActivityIcons icons) {
        super(activity, view, icons);
    }

}
