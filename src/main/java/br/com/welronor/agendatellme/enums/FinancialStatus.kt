/*
 * Lists the possible financial statuses, each with a color and a label string. Unknown is neither
 * payable nor unpayable, so callers must handle it separately.
 */
package br.com.welronor.agendatellme.enums

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import br.com.welronor.agendatellme.R

enum class FinancialStatus(@ColorRes val color: Int, @StringRes val messageId: Int) {
    Unknown(R.color.black_code_line, R.string.label_status_unknown),
    Open(R.color.yellow_code_line, R.string.label_status_open),
    Paid(R.color.green_code_line, R.string.label_status_paid),
    Overdue(R.color.red_light_code_line, R.string.label_status_overdue),
    Expired(R.color.red_code_line, R.string.label_status_expired),
    Refunded(R.color.blue_code_line, R.string.label_status_refunded),
    Canceled(R.color.red_code_line, R.string.label_status_canceled);


    /**
     * Only Open and Overdue can still be paid.
     */
    val isPayable: Boolean
        get() = this == Open || this == Overdue

    val isUnpayable: Boolean
        get() = this == Paid || this == Expired || this == Refunded || this == Canceled
}
