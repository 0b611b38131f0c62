/*
 * Challenge reply whose id, nonce, purpose and expiry come under snake_case JSON keys; all four
 * are declared non-null Long or String.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class AdminDeviceChallengeResponse(
    @SerializedName("challenge_id")
    val challengeId: String,
    @SerializedName("nonce")
    val nonce: String,
    @SerializedName("purpose")
    val purpose: String,
    @SerializedName("expires_at")
    val expiresAt: Long
)
