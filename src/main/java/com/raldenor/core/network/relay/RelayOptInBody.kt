/*
 * Opt-in body naming a node and its bandwidth limit, 500 MB unless set.
 */
package com.raldenor.core.network.relay

import com.google.gson.annotations.SerializedName

data class RelayOptInBody(
    @SerializedName("node_id") val nodeId: String,
    @SerializedName("bandwidth_limit_mb") val bandwidthLimitMb: Int = 500
)
