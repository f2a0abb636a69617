/*
 * Billing installment whose status is resolved lazily from two sources and cached. Its dates are
 * Date objects, while amounts stay strings.
 */
package br.com.welronor.agendatellme.entities;

import android.text.TextUtils;

import br.com.welronor.agendatellme.enums.FinancialStatus;
import br.com.welronor.agendatellme.util.FinancialStatusExtensionsKt;

import java.util.Date;

public class Financial {
    public String id;
    public String category;
    public String payer;
    public String parcelNumber;
    public String parcelStatus;
    public String parcelValue;
    public Date lastPayDay;
    public String discount;
    public String paidValue;
    public Date paidDay;
    public FinancialDetail detail;
    public Integer status;

    /**
     * Transient, so Gson neither reads nor writes the cached status.
     */
    private transient FinancialStatus mFinancialStatus = null;

    /**
     * The numeric status wins when it maps to a known value; otherwise the parcelStatus text is
     * converted, with empty text giving Unknown. Whatever value results is cached, so later field
     * changes are not seen.
     */
    public FinancialStatus getFinancialStatus () {
        if (mFinancialStatus != null) {
            return mFinancialStatus;
        }

        FinancialStatus fs = FinancialStatusExtensionsKt.toFinancialStatus(status);
        if (fs != FinancialStatus.Unknown) {
            return mFinancialStatus = fs;
        }

        if (TextUtils.isEmpty(parcelStatus)) {
            return mFinancialStatus = FinancialStatus.Unknown;
        }

        mFinancialStatus = FinancialStatusExtensionsKt.toFinancialStatus(parcelStatus);
        return mFinancialStatus;
    }
}
