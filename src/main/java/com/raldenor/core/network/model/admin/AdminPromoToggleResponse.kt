/*
 * Holds a promo id and its active flag as Gson reads them, falling back to empty and false when
 * keys are absent.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class AdminPromoToggleResponse(
    @SerializedName("id")        val id: String = "",
    @SerializedName("is_active") val isActive: Boolean = false,
)
