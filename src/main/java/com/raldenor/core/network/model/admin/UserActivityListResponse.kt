package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

// ─── User activity feed ───────────────────────────────────────────────────────

data class UserActivityListResponse(
    @SerializedName("activities") val activities: List<UserActivityDto> = emptyList(),
)
