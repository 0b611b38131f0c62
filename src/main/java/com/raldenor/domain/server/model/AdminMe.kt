/*
 * Bundles a user's role, permission flags, device trust and server time in epoch seconds.
 */
package com.raldenor.domain.server.model

data class AdminMe(
    val userId: String,
    val role: String,
    val permissions: AdminPermissionFlags,
    val deviceTrust: AdminDeviceTrust,
    val serverTimeEpochSec: Long
)
