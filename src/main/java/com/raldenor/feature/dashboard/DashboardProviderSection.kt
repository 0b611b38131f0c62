/*
 * Composable dashboard pieces: a provider ad section, a row of three customer navigation actions,
 * a prompt card for an idle node and a card offering three first steps. None of them keeps state
 * of its own. Each reads colors or strokes from the design-system theme and sends every tap back
 * to the caller through the lambdas it receives, so the caller decides what each action does. Ad
 * and customer-action taps are wrapped in remembered lambdas, while the two card composables pass
 * their callbacks to the buttons unchanged.
 */
package com.raldenor.feature.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.LoadingStyle
import com.raldenor.core.designsystem.component.PNAdBannerCard
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignActionButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.network.model.campaign.ProviderAdResponse

/**
 * Shows the section title, then either a loading placeholder or one banner card per ad in list
 * order. Both callbacks default to no-ops, so a caller may leave out either one.
 */
@Composable
fun ProviderAdsSectionDashboard(
    ads: List<ProviderAdResponse>,
    isLoading: Boolean,
    onImpression: (ProviderAdResponse) -> Unit = {},
    onAdClick: (ProviderAdResponse) -> Unit = {},
) {
    val colors = LocalPNRedesignColors.current
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
    ) {
        Text(
            text = stringResource(R.string.dashboard_ad_section_title),
            style = PNRedesignTypography.sectionTitle,
            color = colors.textNote,
            modifier = Modifier.padding(bottom = PNRedesignSpacing.gapXSmall),
        )
        // The spinner appears only while loading with no ads yet. For example, isLoading true with
        // two ads already held keeps both cards on screen during a reload. isLoading false with an
        // empty list shows the title alone.
        if (isLoading && ads.isEmpty()) {
            PNLoadingIndicator(
                modifier = Modifier.fillMaxWidth().height(72.dp),
                style = LoadingStyle.Simple,
            )
        } else {
            // Each card gets lambdas remembered with the callback and the ad as keys. The card
            // therefore receives the same instance across recompositions until the callback or
            // that ad changes, and each call is bound to its own ad. Duplicate ads in the list
            // produce duplicate cards.
            ads.forEach { ad ->
                PNAdBannerCard(
                    title = ad.title,
                    adType = ad.adType,
                    impressionsDelivered = ad.impressionsDelivered,
                    impressionsTarget = ad.impressionsTarget,
                    mediaUrl = ad.mediaUrl,
                    onImpression = remember(onImpression, ad) { { onImpression(ad) } },
                    onAdClick = remember(onAdClick, ad) { { onAdClick(ad) } },
                )
            }
        }
    }
}

/**
 * Three equal buttons, each sending one fixed DashboardIntent through onIntent. The caller owns
 * all navigation.
 */
@Composable
fun CustomerActionsCard(
    onIntent: (DashboardIntent) -> Unit,
) {
    val strokes = LocalPNRedesignStrokes.current
    PNRedesignBlock(
        title = stringResource(R.string.dashboard_customer_services),
        strokeBrush = strokes.blue,
    ) {
        // IntrinsicSize.Max makes the row as tall as its tallest button, so a label that wraps to
        // more lines does not leave its neighbours shorter. Weight 1f on each button gives all
        // three a third of the width.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Max),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // The click lambda is rebuilt only when onIntent changes. Each of the three buttons
            // follows the same pattern with a different intent.
            PNRedesignActionButton(
                icon = Icons.Default.ShoppingCart,
                label = stringResource(R.string.dashboard_action_marketplace),
                onClick = remember(onIntent) { { onIntent(DashboardIntent.NavigateToMarketplace) } },
                modifier = Modifier.weight(1f),
            )
            PNRedesignActionButton(
                icon = Icons.Default.ManageAccounts,
                label = stringResource(R.string.dashboard_action_cabinet),
                onClick = remember(onIntent) { { onIntent(DashboardIntent.NavigateToCabinet) } },
                modifier = Modifier.weight(1f),
            )
            PNRedesignActionButton(
                icon = Icons.Default.Groups,
                label = stringResource(R.string.dashboard_action_partner),
                onClick = remember(onIntent) { { onIntent(DashboardIntent.NavigateToReferral) } },
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * Title, subtitle and one full-width button that calls onStartNode directly. Colors come from
 * PNSemanticTheme rather than the LocalPNRedesignColors local used by the ad section.
 */
@Composable
fun IdleNodeExplainerCard(
    onStartNode: () -> Unit,
) {
    val colors = PNSemanticTheme.colors
    // The block has no title of its own. The 16.dp padding inside it is added here, while
    // FirstValueActionCards adds none to its column.
    PNRedesignBlock {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
        ) {
            Text(
                text = stringResource(R.string.dashboard_idle_node_title),
                style = PNRedesignTypography.blockName,
                color = colors.textPrimary,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = stringResource(R.string.dashboard_idle_node_subtitle),
                style = PNRedesignTypography.hint,
                color = colors.textSecondary,
            )
            PNRedesignButton(
                text = stringResource(R.string.dashboard_idle_node_action),
                onClick = onStartNode,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * Offers three first actions. The first button uses the default variant and the other two use
 * Secondary, so the start-node choice stands out. Each callback is passed straight to its button.
 */
@Composable
fun FirstValueActionCards(
    onStartNode: () -> Unit,
    onBuyPosition: () -> Unit,
    onShareReferral: () -> Unit,
) {
    val colors = PNSemanticTheme.colors
    PNRedesignBlock {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
        ) {
            // The title uses the accent color and bold weight, unlike the semibold primary-text
            // title of the idle card.
            Text(
                text = stringResource(R.string.first_value_title),
                style = PNRedesignTypography.blockName,
                color = colors.accent,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = stringResource(R.string.first_value_subtitle),
                style = PNRedesignTypography.hint,
                color = colors.textSecondary,
            )
            // Column spacing also applies around this spacer. The space between the subtitle and
            // the first button is therefore gapSmall + gapXSmall + gapSmall, which is larger than
            // the gapSmall between the buttons.
            Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
            PNRedesignButton(
                text = stringResource(R.string.first_value_provider),
                onClick = onStartNode,
                modifier = Modifier.fillMaxWidth(),
            )
            PNRedesignButton(
                text = stringResource(R.string.first_value_investor),
                onClick = onBuyPosition,
                modifier = Modifier.fillMaxWidth(),
                variant = PNRedesignButtonVariant.Secondary,
            )
            PNRedesignButton(
                text = stringResource(R.string.first_value_referral),
                onClick = onShareReferral,
                modifier = Modifier.fillMaxWidth(),
                variant = PNRedesignButtonVariant.Secondary,
            )
        }
    }
}
