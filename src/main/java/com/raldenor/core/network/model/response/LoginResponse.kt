/*
 * Gson response model for a login result: either a token pair, or a pending 2FA or
 * device-verification step with a challenge token.
 */
package com.raldenor.core.network.model.response

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("token_pair") val tokenPair: TokenPair? = null,
    @SerializedName("requires_2fa") val requires2FA: Boolean = false,
    @SerializedName("requires_device_verification") val requiresDeviceVerification: Boolean = false,
    @SerializedName("device_challenge_token") val deviceChallengeToken: String? = null,
    @SerializedName("user_id") val userId: String? = null
) {
    /**
     * Success needs a token pair and no pending step, so a present pair with
     * requiresDeviceVerification true still yields false.
     */
    val isSuccess: Boolean get() =
        tokenPair != null &&
        !requires2FA &&
        !requiresDeviceVerification
}
