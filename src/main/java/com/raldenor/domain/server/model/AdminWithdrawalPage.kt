/*
 * Groups one page of withdrawal items with a total count and page number.
 */
package com.raldenor.domain.server.model

data class AdminWithdrawalPage(
    val items: List<AdminWithdrawal>,
    val total: Long,
    val page: Int
)
