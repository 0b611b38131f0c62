/*
 * Immutable holder for a single count of pending withdrawals, compared by value.
 */
package com.raldenor.domain.server.model

data class AdminOpsWithdrawalsQueue(val pending: Int)
