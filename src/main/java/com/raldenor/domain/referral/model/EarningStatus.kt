/*
 * Lists the states of a referral earning, each paired with its lowercase string form.
 */
package com.raldenor.domain.referral.model

enum class EarningStatus(val value: String) {
    PENDING("pending"),
    CREDITED("credited"),
    FROZEN("frozen"),
    CANCELLED("cancelled");

    companion object {
        /**
         * Matching is case-sensitive, unlike DeferredBidStatus.fromString, so "Credited" matches
         * nothing and yields PENDING.
         */
        fun fromValue(value: String): EarningStatus =
            entries.firstOrNull { it.value == value } ?: PENDING
    }
}
