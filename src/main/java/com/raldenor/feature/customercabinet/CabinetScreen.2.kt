package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RocketLaunch
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.raldenor.core.data.repository.NetworkJournalData
import com.raldenor.core.data.repository.NetworkJournalEventData
import com.raldenor.core.designsystem.component.PNNetworkJournalEvent
import com.raldenor.core.designsystem.component.PNNetworkJournalSnapshot
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

// Maps the repository journal into the design system snapshot.
internal fun NetworkJournalData.toPNNetworkJournalSnapshot(): PNNetworkJournalSnapshot =
    PNNetworkJournalSnapshot(
        status,
        events.map { it.toPNNetworkJournalEvent() },
        degradedReasons,
        asOf,
        proofBoundary,
        suppressedByGate,
    )

/**
 * Arguments are positional, so their order must follow the PNNetworkJournalEvent constructor;
 * reordering parameters of the same type there would still compile and silently swap fields. The
 * nested financeGate is flattened into its state, reason and requiredProofLayers.
 */
private fun NetworkJournalEventData.toPNNetworkJournalEvent(): PNNetworkJournalEvent =
    PNNetworkJournalEvent(
        eventFamily,
        safeLabel,
        status,
        operationStatus,
        reconciliationStatus,
        coarseTimestamp,
        freshnessStatus,
        freshnessAsOf,
        digestPrefix,
        financeVisibilityState,
        financeGate.state,
        financeGate.reason,
        financeGate.requiredProofLayers,
    )

// Marketplace promotion banner: an icon, a title, a subtitle and a button that opens the marketplace.
@Composable
private fun MarketplacePromoBanner(
    onNavigateToMarketplace: () -> Unit,
) {
    val c = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current
    // The horizontal gapSmall padding insets the block from the screen edges; strokes.bright draws
    // its outline.
    com.raldenor.core.designsystem.component.redesign.PNRedesignBlock(
        Modifier.fillMaxWidth().padding(horizontal = PNRedesignSpacing.gapSmall),
        strokes.bright,
    ) {
        // Filling the block's width is what lets CenterHorizontally center the icon and texts
        // across the whole banner rather than within their own widths.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                imageVector = Icons.Filled.RocketLaunch,
                contentDescription = "Launch",
                tint = c.primaryCyan,
                modifier = Modifier.size(48.dp),
            )

            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))

            Text(
                text = stringResource(R.string.cabinet_promo_title),
                style = PNRedesignTypography.blockName,
                color = c.textPrimary,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )

            // The tighter gapXSmall keeps title and subtitle visually grouped, while gapSmall
            // separates that pair from the icon and the button.
            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))

            Text(
                text = stringResource(R.string.cabinet_promo_subtitle),
                style = PNRedesignTypography.hint,
                color = c.textNote,
                textAlign = TextAlign.Center,
            )

            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))

            // The button only forwards the click; navigation itself belongs to the caller's
            // onNavigateToMarketplace.
            com.raldenor.core.designsystem.component.redesign.PNRedesignButton(
                text = stringResource(R.string.cabinet_promo_button),
                onClick = onNavigateToMarketplace,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
