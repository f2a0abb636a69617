/*
 * Turns status values from a server or storage into FinancialStatus. Text values are matched
 * exactly, so "paga" gives Unknown.
 */
package br.com.welronor.agendatellme.util

import br.com.welronor.agendatellme.enums.FinancialStatus

private const val STATUS_PAID = "Paga"
private const val STATUS_SETTLED = "Quitada"
private const val STATUS_EXPIRED = "Expirada"
private const val STATUS_CANCELED = "Cancelada"
private const val STATUS_REFUNDED = "Devolvida"
private const val STATUS_PENDING = "Pendente"
private const val STATUS_OPEN = "Aberta"
private const val STATUS_OVERDUE = "Vencida"
private const val STATUS_PARCEL_PAID = "Parcela paga"

/**
 * "Pendente" and "Aberta" both give Open, while "Paga", "Quitada" and "Parcela paga" give Paid.
 */
fun String.toFinancialStatus(): FinancialStatus {
    return when (this) {
        STATUS_PENDING, STATUS_OPEN -> {
            FinancialStatus.Open
        }
        STATUS_PAID, STATUS_SETTLED, STATUS_PARCEL_PAID -> {
            FinancialStatus.Paid
        }
        STATUS_OVERDUE -> {
            FinancialStatus.Overdue
        }
        STATUS_EXPIRED -> {
            FinancialStatus.Expired
        }
        STATUS_CANCELED -> {
            FinancialStatus.Canceled
        }
        STATUS_REFUNDED -> {
            FinancialStatus.Refunded
        }
        else -> {
            FinancialStatus.Unknown
        }
    }
}

/**
 * Matches by ordinal, so it depends on the enum's declaration order: 2 gives Paid. Null or any
 * number with no matching ordinal gives Unknown.
 */
fun Int?.toFinancialStatus(): FinancialStatus {
    return FinancialStatus.values().firstOrNull { it.ordinal == this } ?: FinancialStatus.Unknown
}
