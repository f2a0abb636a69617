/*
 * Reuses MessageHeaderHolder unchanged, only forwarding the activity, view and icons to its
 * constructor.
 */
package br.com.welronor.agendatellme.holders.timeline;

import android.view.View;

import br.com.welronor.agendatellme.activities.ApiActivity;

public class CoordinatorNoticeHolder extends MessageHeaderHolder {

    public CoordinatorNoticeHolder(ApiActivity activity, View view, ActivityIcons icons) {
        super(activity, view, icons);
    }
}
