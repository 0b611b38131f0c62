package com.raldenor.feature.admin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Reloads the ops overview every 10 seconds until the admin leaves the ops section.
internal suspend fun CoroutineScope.pollOpsOverview(
    isAdminReady: () -> Boolean,
    currentSection: () -> AdminSection,
    delegate: AdminOpsDelegate
) {
    while (isActive) {
        delay(10_000L)
        // Checked after each wait, so leaving ops or losing admin readiness stops polling before
        // the next reload.
        if (!isAdminReady() || currentSection() != AdminSection.OPS) break
        delegate.loadOpsOverview()
    }
}
