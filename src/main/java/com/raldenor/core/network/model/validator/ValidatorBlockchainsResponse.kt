/*
 * Wraps the blockchain list, which itself may be null.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

data class ValidatorBlockchainsResponse(
    @SerializedName("blockchains") val blockchains: List<ValidatorBlockchainResponse>?
)
