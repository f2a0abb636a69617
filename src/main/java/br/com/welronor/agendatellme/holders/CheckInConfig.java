/*
 * Reads from the context's resources the label and text color for check-in and for check-out, so
 * CheckInSubItemHolder can reuse them on every bind instead of looking them up each time.
 */
package br.com.welronor.agendatellme.holders;

import android.content.Context;
import android.content.res.Resources;

import br.com.welronor.agendatellme.R;

public class CheckInConfig {

    final String checkInLabel;
    final int checkInColor;

    final String checkOutLabel;
    final int checkOutColor;

    public CheckInConfig(Context context) {
        Resources resources = context.getResources();

        checkInLabel = context.getString(R.string.check_in_label);
        checkInColor = resources.getColor(R.color.error_red);

        checkOutLabel = context.getString(R.string.check_out_label);
        checkOutColor = resources.getColor(R.color.green_text);
    }
}
