/*
 * Request body giving a user an admin role; Gson omits null permissions by default.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class CreateAdminRequest(
    @SerializedName("user_id") val userId: String,
    val role: AdminRole,
    val permissions: List<AdminPermission>? = null
)
