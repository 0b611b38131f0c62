/*
 * Relay request for a client country that can prefer one country and exclude countries or node
 * ids; a default Gson leaves null fields out.
 */
package com.raldenor.core.network.relay

import com.google.gson.annotations.SerializedName

data class RelayRequestBody(
    @SerializedName("client_country") val clientCountry: String,
    @SerializedName("prefer_country") val preferCountry: String? = null,
    @SerializedName("exclude_countries") val excludeCountries: List<String>? = null,
    @SerializedName("exclude_node_ids") val excludeNodeIds: List<String>? = null
)
