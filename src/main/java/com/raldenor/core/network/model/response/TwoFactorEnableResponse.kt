/*
 * Carries the secret and QR code URL for setting up two-factor auth; backup codes may be absent.
 */
package com.raldenor.core.network.model.response

import com.google.gson.annotations.SerializedName

data class TwoFactorEnableResponse(
    @SerializedName("secret")
    val secret: String,
    
    @SerializedName("qr_code_url")
    val qrCodeUrl: String,
    
    @SerializedName("backup_codes")
    val backupCodes: List<String>? = null
)
