/*
 * Pairing code reply; only qrPayload is renamed, from qr_payload, the rest keep their field names.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class PairingCodeResponse(
    val code: String? = null,
    val expiresAt: String? = null,
    @SerializedName("qr_payload") val qrPayload: String? = null,
)
