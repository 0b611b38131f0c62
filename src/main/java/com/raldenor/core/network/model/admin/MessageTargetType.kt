/*
 * Gson maps each audience constant to its lowercase name, such as segment.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/** Who receives the message */
enum class MessageTargetType {
    @SerializedName("all")     ALL,
    @SerializedName("segment") SEGMENT,
    @SerializedName("users")   USERS
}
