/*
 * Immutable device trust record; identifiers and last verification time may be null.
 */
package com.raldenor.domain.server.model

data class AdminDeviceTrust(
    val isTrusted: Boolean,
    val deviceId: String?,
    val keyId: String?,
    val lastVerifiedAtEpochSec: Long?
)
