/*
 * Pairs one restore request with a state string from the server.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

/**
 * state is a raw string, and request is required only in Kotlin's type.
 */
data class DistributedLedgerRestoreRequestViewResponse(
    @SerializedName("request") val request: DistributedLedgerRestoreRequestResponse,
    @SerializedName("state") val state: String
)
