/*
 * Holds the quote panel's amounts as raw strings and derives a completeness flag and a summed
 * total, checking each amount with MemGuardAmount first.
 */
package com.raldenor.feature.referral.memguard

import java.math.BigInteger

/**
 * Quote panel data.
 */
data class MemGuardQuoteView(
    val context: MemGuardUiContext,
    val inputAmountRaw: String,
    val baseNew: String?,
    val bonusNew: String?,
    val carryNew: String?,
    val availableAfter: String?,
    val bonusPercent: String? = null,
    val walletBindingId: String? = null,
) {
    /**
     * Any null or non-integer amount makes this false.
     */
    val isComplete: Boolean
        get() = listOf(inputAmountRaw, baseNew, bonusNew, carryNew, availableAfter).all {
            MemGuardAmount.isUInt(it)
        } && MemGuardAmount.isRate(bonusPercent)

    val totalNew: String?
        get() {
            val base = baseNew ?: return null
            val bonus = bonusNew ?: return null
            // Invalid parts yield null instead of a BigInteger parse error; base "100" plus bonus
            // "25" gives "125", with no overflow.
            if (!MemGuardAmount.isUInt(base) || !MemGuardAmount.isUInt(bonus)) return null
            return (BigInteger(base) + BigInteger(bonus)).toString()
        }
}
