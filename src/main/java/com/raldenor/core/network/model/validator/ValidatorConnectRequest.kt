/*
 * Sends a single blockchain_id field as a JSON request body.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

data class ValidatorConnectRequest(
    @SerializedName("blockchain_id") val blockchainId: String
)
