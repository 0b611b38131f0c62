/*
 * Groups four queue summaries; each defaults to null, so any may be left out.
 */
package com.raldenor.domain.server.model

data class AdminOpsQueues(
    val tasks: AdminOpsTasksQueue? = null,
    val campaigns: AdminOpsCampaignsQueue? = null,
    val withdrawals: AdminOpsWithdrawalsQueue? = null,
    val nodes: AdminOpsNodesQueue? = null
)
