/*
 * One IP entry decoded by Gson: the request count is an Int, while country and last-seen stay
 * plain strings.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class HotIPItem(
    @SerializedName("ip") val ip: String = "",
    @SerializedName("request_count") val requestCount: Int = 0,
    @SerializedName("country") val country: String = "",
    @SerializedName("last_seen") val lastSeen: String = ""
)
