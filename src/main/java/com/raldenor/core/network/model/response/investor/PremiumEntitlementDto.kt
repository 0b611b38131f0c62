/*
 * Holds one premium entitlement as Gson reads it from JSON, and every field has a default, so
 * missing keys become zero, empty or false. Derived getters are recomputed on each access.
 * pnodePreview depends on effectivePriceUsd, and isActive combines the burned flag with the
 * remaining balance.
 */
package com.raldenor.core.network.model.response.investor

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PremiumEntitlementDto(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("source_event")
    val sourceEvent: String = "",
    @SerializedName("fact_paid_usd")
    val factPaidUsd: Double = 0.0,
    @SerializedName("max_limit_usd")
    val maxLimitUsd: Double = 0.0,
    @SerializedName("used_usd")
    val usedUsd: Double = 0.0,
    @SerializedName("remaining_usd")
    val remainingUsd: Double = 0.0,
    @SerializedName("locked_floor_cents")
    val lockedFloorCents: Int = 0,
    @SerializedName("locked_price_usd")
    val lockedPriceUsd: Double = 0.0, // Prefer this if available
    @SerializedName("duration_years")
    val durationYears: Int = 0,
    @SerializedName("pnode_preview")
    val pnodePreviewServer: Double = 0.0, // server-computed preview
    @SerializedName("granted_at")
    val grantedAt: String = "",
    @SerializedName("expires_at")
    val expiresAt: String = "",
    @SerializedName("expired_burned")
    val expiredBurned: Boolean = false
) {
    /** Effective price to use for PNODE preview. Prefers locked_price_usd, falls back to floor_cents/100. */
    val effectivePriceUsd: Double get() = if (lockedPriceUsd > 0) lockedPriceUsd else lockedFloorCents / 100.0

    /** Compute PNODE preview locally. Uses server value if > 0, otherwise calculates. */
    val pnodePreview: Double get() {
        // A positive server value wins outright, while zero or a negative value falls through to
        // the local calculation.
        if (pnodePreviewServer > 0) return pnodePreviewServer
        val price = effectivePriceUsd
        // Example: with 50.0 USD remaining, no locked price and a floor of 250 cents, the price is
        // 2.5 and the preview is 20.0. A zero price returns 0.0 instead of dividing by zero.
        return if (price > 0) remainingUsd / price else 0.0
    }

    /**
     * An entitlement counts as active only while it is not burned and has a positive balance, so a
     * zero balance is inactive whatever expiresAt says.
     */
    val isActive: Boolean get() = !expiredBurned && remainingUsd > 0.0
}
