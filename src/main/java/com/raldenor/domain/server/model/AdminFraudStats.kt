/*
 * Fraud counters plus a per-type breakdown; every field has a default, so no-argument construction
 * works.
 */
package com.raldenor.domain.server.model

data class AdminFraudStats(
    val highCount: Int = 0,
    val medCount: Int = 0,
    val lowCount: Int = 0,
    val frozenCount: Int = 0,
    val blockedCount: Int = 0,
    val byType: List<AdminFraudTypeItem> = emptyList()
)
