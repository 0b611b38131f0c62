/*
 * Carries backup codes; unlike the enable response, this list is declared non-nullable.
 */
package com.raldenor.core.network.model.response

import com.google.gson.annotations.SerializedName

data class TwoFactorVerifyResponse(
    @SerializedName("backup_codes")
    val backupCodes: List<String>
)
