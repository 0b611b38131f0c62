/*
 * Reads a non-negative credits balance from a money hub response, and returns null whenever the
 * schema or the account rows make the answer uncertain.
 */
package com.raldenor.core.data.repository

import com.raldenor.core.network.api.MoneyHubResponse
import java.math.BigDecimal

private const val MONEY_HUB_KIND_CREDITS = "credits"

const val MONEY_HUB_SCHEMA_VERSION = "1.1"

fun MoneyHubResponse.creditsPnodeOrNull(): BigDecimal? {
    // The version must match exactly after trimming. For example, " 1.1 " passes, but "1.10" is
    // rejected.
    if (schemaVersion?.trim() != MONEY_HUB_SCHEMA_VERSION) return null

    val accountRows = accounts ?: return null
    var credits: BigDecimal? = null
    for (account in accountRows) {
        val kind = account?.kind?.trim()
        // A single row with a blank or missing kind rejects the whole response, not just that row.
        if (kind.isNullOrEmpty()) return null
        if (kind == MONEY_HUB_KIND_CREDITS) {
            if (credits != null) return null // duplicate credits rows
            val available = account.available?.trim() ?: return null
            val parsed = available.toBigDecimalOrNull() ?: return null
            if (parsed < BigDecimal.ZERO) return null
            credits = parsed
        }
    }

    // With no credits row, zero is returned only when the server marks credits as complete;
    // otherwise the balance is unknown.
    return when {
        credits == null && creditsComplete == true -> BigDecimal.ZERO
        credits == null -> null
        else -> credits
    }
}
