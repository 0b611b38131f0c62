package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

// ── Auth / session ──────────────────────────────────────────────────────

data class AdminMeResponse(
    @SerializedName("user_id") val userId: String,
    val role: AdminRole,
    val permissions: AdminPermissionFlagsDto,
    @SerializedName("device_trust") val deviceTrust: AdminDeviceTrustDto,
    @SerializedName("server_time") val serverTime: Long,
)
