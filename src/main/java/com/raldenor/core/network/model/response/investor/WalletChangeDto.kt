/*
 * One wallet address change, parsed by Gson, with its status and times kept as raw strings.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

/**
 * Only newAddress and status are declared non-nullable, and every other field stays null when its
 * key is absent.
 */
data class WalletChangeDto(
    @SerializedName("id") val id: String? = null,
    @SerializedName("user_id") val userId: String? = null,
    @SerializedName("old_address") val oldAddress: String? = null,
    @SerializedName("new_address") val newAddress: String = "",
    @SerializedName("status") val status: String = "",
    @SerializedName("freeze_until") val freezeUntil: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
)
