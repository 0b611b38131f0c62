/*
 * Gson request body that sends one rule string together with the strict_probe boolean.
 */
package com.raldenor.core.network.model.privatevm

import com.google.gson.annotations.SerializedName

data class UfwApplyRequestDto(
    @SerializedName("rule") val rule: String,
    @SerializedName("strict_probe") val strictProbe: Boolean
)
