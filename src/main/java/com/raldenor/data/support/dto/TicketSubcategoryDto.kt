/*
 * Holds one support ticket subcategory; its constructor defaults description to null and
 * sortOrder, read from sort_order, to zero.
 */
package com.raldenor.data.support.dto

import com.google.gson.annotations.SerializedName

data class TicketSubcategoryDto(
    val id: String,
    val name: String,
    val description: String? = null,
    @SerializedName("sort_order") val sortOrder: Int = 0
)
