/*
 * Wraps one page of support tickets, where only total and limit are non-nullable constructor
 * values.
 */
package com.raldenor.data.support.dto

import com.google.gson.annotations.SerializedName

data class TicketsResponse(
    val tickets: List<TicketDto>? = null,
    val total: Int,
    val page: Int? = null,
    val limit: Int,
    val offset: Int? = null,
    @SerializedName("total_pages") val totalPages: Int? = null
)
