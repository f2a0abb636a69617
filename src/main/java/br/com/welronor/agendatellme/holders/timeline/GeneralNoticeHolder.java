/*
 * General notice card; it adds nothing to the layout and binding inherited from
 * MessageHeaderHolder.
 */
package br.com.welronor.agendatellme.holders.timeline;

import android.view.View;

import br.com.welronor.agendatellme.activities.ApiActivity;

public class GeneralNoticeHolder extends MessageHeaderHolder {

    public GeneralNoticeHolder(ApiActivity activity, View view, ActivityIcons icons) {
        super(activity, view, icons);
    }

}
