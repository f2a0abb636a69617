/*
 * Shows one check-in or check-out time with a status label colored from the shared CheckInConfig.
 */
package br.com.welronor.agendatellme.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.CheckInTimeData;
import br.com.welronor.agendatellme.entities.CheckInType;
import br.com.welronor.agendatellme.util.DateParser;

public class CheckInSubItemHolder extends RecyclerView.ViewHolder {
    private final CheckInConfig config;

    private final TextView checkTime;
    private final TextView checkStatus;

    public CheckInSubItemHolder(View itemView, CheckInConfig config) {
        super(itemView);

        this.config = config;
        this.checkTime = itemView.findViewById(R.id.checkin_subitem_time);
        this.checkStatus = itemView.findViewById(R.id.checkin_subitem_status);
    }

    public void bind(CheckInTimeData time) {
        String checkInTime = DateParser.toTime(time.time);

        this.checkTime.setText(checkInTime);
        // Only CheckInType.IN gets the check-in label and color; every other type, null included,
        // is shown as a check-out. Both branches set the text and the color, so a recycled row
        // never keeps the previous status.
        if (time.type == CheckInType.IN) {
            this.checkStatus.setText(config.checkInLabel);
            this.checkStatus.setTextColor(config.checkInColor);
        } else {
            this.checkStatus.setText(config.checkOutLabel);
            this.checkStatus.setTextColor(config.checkOutColor);
        }
    }
}
