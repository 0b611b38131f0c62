/*
 * Holds one page of transfers together with a separate total count.
 */
package com.raldenor.domain.server.model

data class AdminTransferPage(val items: List<AdminTransfer>, val total: Long, val page: Int)
