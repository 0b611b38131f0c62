package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class AdminDto(
    val id: String,
    val email: String?,
    @SerializedName("display_name") val displayName: String?,
    val role: AdminRole,
    val permissions: List<AdminPermission>,
    @SerializedName("is_active") val isActive: Boolean,
    @SerializedName("last_login_at") val lastLoginAt: String?,
    @SerializedName("created_at") val createdAt: String,
)
