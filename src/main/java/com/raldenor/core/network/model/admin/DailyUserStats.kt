/*
 * Per-day user figures; unannotated fields read JSON keys identical to their property names.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class DailyUserStats(
    val date: String,
    val registrations: Long,
    @SerializedName("active_users") val activeUsers: Long,
    val dau: Long,
    val wau: Long,
    val mau: Long
)
