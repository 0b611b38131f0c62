package com.raldenor.domain.server.model

/**
 * Outcome of the three-step apply → probe → rollback chain.
 */
data class UfwApplyResult(
    val status: UfwRuleStatus,
    val applyChangeId: Long,
    val probeChangeId: Long? = null,
    val rollbackChangeId: Long? = null,
    val probeError: String? = null,
    val rollbackError: String? = null,
)
