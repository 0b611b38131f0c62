/*
 * Converts the feature-level ActivePromo into the components package's own ActivePromo and hands
 * it to PromoBannerSection.
 */
package com.raldenor.feature.referral.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.raldenor.feature.referral.ActivePromo
import java.time.Instant

/**
 * Dashboard item showing the active promo as a PromoBannerSection.
 */
internal class PromoItem(
    private val promo: ActivePromo,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The qualified name is needed because the imported ActivePromo has the same simple name;
        // expiresAt is read as epoch milliseconds, so 1500 becomes 1.5 seconds past the epoch.
        val promoEntry = com.raldenor.feature.referral.components.ActivePromo(
            id = promo.id,
            title = promo.title,
            description = promo.description,
            multiplier = promo.multiplier,
            endsAt = Instant.ofEpochMilli(promo.expiresAt),
        )

        PromoBannerSection(promo = promoEntry)
    }
}
