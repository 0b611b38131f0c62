/*
 * Holds billing history as a plain list of BillingRecord entries.
 */
package com.raldenor.feature.advertisercabinet

data class BillingOverview(
    val history: List<BillingRecord>
)
