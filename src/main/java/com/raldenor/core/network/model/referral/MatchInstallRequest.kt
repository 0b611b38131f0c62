package com.raldenor.core.network.model.referral

// ── Fingerprint Matching ──────────────────────────────────────────────────────

/**
 * Request body for install fingerprint matching.
 */
data class MatchInstallRequest(
    val fingerprint: String,
)
