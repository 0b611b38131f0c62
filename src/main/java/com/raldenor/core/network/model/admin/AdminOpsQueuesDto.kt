/*
 * Groups four queue summaries; each may be null, so callers must check.
 */
package com.raldenor.core.network.model.admin

data class AdminOpsQueuesDto(
    val tasks: AdminOpsTasksQueueDto? = null,
    val campaigns: AdminOpsCampaignsQueueDto? = null,
    val withdrawals: AdminOpsWithdrawalsQueueDto? = null,
    val nodes: AdminOpsNodesQueueDto? = null,
)
