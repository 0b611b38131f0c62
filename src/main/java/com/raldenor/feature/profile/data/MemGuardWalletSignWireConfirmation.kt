/*
 * Holds a confirm request built from an intent, with its normalized signature and body
 * fingerprint.
 */
package com.raldenor.feature.profile.data

internal class MemGuardWalletSignWireConfirmation internal constructor(
    val intent: MemGuardWalletSignWireIntent,
    val challengeId: String,
    val signature: String,
    val bodyFingerprint: String,
)
