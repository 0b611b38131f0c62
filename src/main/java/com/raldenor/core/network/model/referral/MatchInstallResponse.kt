package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

/**
 * Response from the install fingerprint matching endpoint.
 *
 * @property referralCode The matched referral code, or null if no match found.
 */
data class MatchInstallResponse(
    @SerializedName("referral_code")
    val referralCode: String?,
)
