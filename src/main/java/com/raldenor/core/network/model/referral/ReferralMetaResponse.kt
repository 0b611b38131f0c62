/*
 * Holds the referral metadata object parsed from JSON by Gson, including the inviter.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

/**
 * With every field defaulted, a missing key leaves an empty string, or null for inviter.
 */
data class ReferralMetaResponse(
    @SerializedName("code") val code: String = "",
    @SerializedName("app_name") val appName: String = "",
    @SerializedName("download_url") val downloadUrl: String = "",
    @SerializedName("deep_link") val deepLink: String = "",
    @SerializedName("inviter") val inviter: InviterDto? = null,
)
