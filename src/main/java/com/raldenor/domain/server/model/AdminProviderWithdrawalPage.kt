/*
 * Wraps one page of provider withdrawals together with a total count.
 */
package com.raldenor.domain.server.model

/**
 * Nothing ties total to items.size, so the two can differ.
 */
data class AdminProviderWithdrawalPage(
    val items: List<AdminProviderWithdrawal>,
    val total: Long,
)
