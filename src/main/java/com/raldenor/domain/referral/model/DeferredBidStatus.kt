/*
 * Lists the states of a deferred bid, each paired with its lowercase string form.
 */
package com.raldenor.domain.referral.model

enum class DeferredBidStatus(val value: String) {
    PENDING("pending"),
    EXECUTED("executed"),
    CANCELLED("cancelled");

    companion object {
        /**
         * Matching ignores case, so "Executed" gives EXECUTED; any string matching no value falls
         * back to PENDING.
         */
        fun fromString(v: String): DeferredBidStatus =
            entries.firstOrNull { it.value.equals(v, ignoreCase = true) } ?: PENDING
    }
}
