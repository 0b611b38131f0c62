/*
 * Renders the customer cabinet's reviews tab, switching on whether the review list is empty. An
 * empty list gets a centred placeholder with a button that calls the caller's
 * marketplace-navigation lambda; otherwise the list goes into a padded lazy column. In both
 * layouts the caller's footer is composed once, at the end.
 */
package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.domain.marketplace.model.Review

@Composable
internal fun ReviewsTab(reviews: List<Review>, onNavigateToMarketplace: () -> Unit = {}, footer: @Composable () -> Unit = {}) {
    // Only the emptiness of the list picks the layout, so a list with one review already takes the
    // lazy column branch.
    if (reviews.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.Default.Star, "Review", modifier = Modifier.size(64.dp),
                    tint = PNSemanticTheme.colors.textMuted)
                Spacer(Modifier.height(16.dp))
                Text(stringResource(R.string.cabinet_no_reviews), style = PNRedesignTypography.blockName)
                Spacer(Modifier.height(8.dp))
                Text(stringResource(R.string.cabinet_no_reviews_hint),
                    color = PNSemanticTheme.colors.textSecondary, style = PNRedesignTypography.hint)
                Spacer(Modifier.height(16.dp))
                // onNavigateToMarketplace defaults to an empty lambda, so the button does nothing
                // unless the caller passes a handler.
                PNRedesignButton(text = stringResource(R.string.cabinet_browse_servers_button),
                    onClick = onNavigateToMarketplace)
                Spacer(Modifier.height(20.dp))
                // The footer sits below the button inside the centred column, so it is centred
                // along with the placeholder.
                footer()
            }
        }
    } else {
        // The 12 dp spacing applies between every pair of items, including the gap between the
        // last review slot and the footer.
        LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            items(reviews) { _ ->
            }
            // The footer is its own trailing item, so it scrolls with the list and appears only
            // after the last review.
            item { footer() }
        }
    }
}
