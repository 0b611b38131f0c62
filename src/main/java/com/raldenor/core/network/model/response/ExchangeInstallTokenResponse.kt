/*
 * Gson response model whose derived flag decides whether the exchange produced tokens the caller
 * can use.
 */
package com.raldenor.core.network.model.response

import com.google.gson.annotations.SerializedName

data class ExchangeInstallTokenResponse(
    @SerializedName("user_id") val userId: String? = null,
    @SerializedName("requires_2fa") val requires2FA: Boolean = false,
    @SerializedName("access_token") val accessToken: String? = null,
    @SerializedName("refresh_token") val refreshToken: String? = null
) {
    /**
     * True only when 2FA is not required and both tokens are non-null and non-blank; for example,
     * requires2FA false with refreshToken "  " gives false.
     */
    val isSuccess: Boolean
        get() = !requires2FA && accessToken?.isNotBlank() == true && refreshToken?.isNotBlank() == true
}
