/*
 * Push audience kinds, which Gson writes and reads as the lowercase names below.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

enum class PushTargetType {
    @SerializedName("all") ALL,
    @SerializedName("segment") SEGMENT,
    @SerializedName("users") USERS
}
