/*
 * Gson model of a code deployment reply; mode, tunnel URL and code length are nullable, while
 * server ID and status are not.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.SerializedName

data class DeployCodeResponse(
    @SerializedName("server_id") val serverId: String,
    val status: String,
    val mode: String?,
    @SerializedName("tunnel_url") val tunnelUrl: String?,
    @SerializedName("code_length") val codeLength: Int?
)
