/*
 * Gson binds a referral code with two nullable link fields, link and referral_link.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

data class SimpleReferralCodeResponse(
    val code: String,
    val link: String? = null,
    @SerializedName("referral_link") val referralLink: String? = null
)
