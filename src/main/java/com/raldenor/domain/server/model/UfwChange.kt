package com.raldenor.domain.server.model

/**
 * One entry in the UFW change log.
 *
 * `status` semantics MUST be preserved verbatim — collapsing
 * ProbedFailedRolledBack into RolledBack hides the auto-rollback guarantee.
 */
data class UfwChange(
    val id: Long,
    val rule: String,
    val action: UfwAction,
    val status: UfwRuleStatus,
    val createdAt: String,
    val applyChangeId: Long? = null,
)
