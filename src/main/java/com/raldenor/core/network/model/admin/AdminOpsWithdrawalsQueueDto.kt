/*
 * Carries the number of withdrawals still pending for the ops overview.
 */
package com.raldenor.core.network.model.admin

data class AdminOpsWithdrawalsQueueDto(
    val pending: Int,
)
