/*
 * Security alert items with a separate total count, defaulting to an empty list and zero.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class SecurityAlertsResponse(
    @SerializedName("items") val items: List<SecurityAlertItem> = emptyList(),
    @SerializedName("total") val total: Int = 0
)
