/*
 * User opt-ins and a storage limit that decide whether the node runs.
 */
package com.raldenor.feature.validatorcabinet

data class DistributedLedgerNodeSettings(
    val validationOptIn: Boolean,
    val storageOptIn: Boolean,
    val storageLimitGb: Int,
) {
    val enabled: Boolean get() = validationOptIn || storageOptIn
}
