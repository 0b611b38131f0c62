/*
 * Admin roles that Gson maps through each constant's snake_case name; an unknown role string
 * deserializes to null.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

enum class AdminRole {
    @SerializedName("super_admin") SUPER_ADMIN,
    @SerializedName("admin")       ADMIN,
    @SerializedName("moderator")   MODERATOR,
    @SerializedName("support")     SUPPORT,
    @SerializedName("analyst")     ANALYST
}
