/*
 * One node's entry in mining stats: node id, display name and raw status string. Its earned value
 * is read through StringOrDoubleAdapter into a Double.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

data class ProviderNodeEarning(
    @SerializedName("node_id") val nodeId: String,
    @SerializedName("node_name") val nodeName: String,
    val status: String,
    @JsonAdapter(StringOrDoubleAdapter::class) val earned: Double
)
