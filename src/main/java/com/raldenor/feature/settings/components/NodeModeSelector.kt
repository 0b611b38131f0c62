/*
 * Renders a grid of tappable cards, one per node mode, so the user can choose a mode while the
 * current one is shown in stronger colors. NodeModeSelector lays out six ModeCard calls. Each card
 * compares currentMode with its own NodeMode to decide its selected styling, and reports that mode
 * through onModeSelected when tapped. No selection state is held here: the caller owns currentMode
 * and must recompose with the new value before the highlight moves.
 */
package com.raldenor.feature.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.CloudQueue
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.data.datastore.NodeMode
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.haptic.hapticClickable
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * The opt-in is required because FlowRow is marked with ExperimentalLayoutApi.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun NodeModeSelector(
    currentMode: NodeMode,
    onModeSelected: (NodeMode) -> Unit,
) {
    // maxItemsInEachRow = 2 combined with weight(1f) on every card gives three rows of two for the
    // six cards. Each card gets half the row width minus the 12dp gap.
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        maxItemsInEachRow = 2,
    ) {
        // Modifier.weight here comes from the FlowRow scope and divides space only among the cards
        // in the same row. If the card count became odd, the last card would stretch across its
        // whole row.
        ModeCard(
            icon = Icons.Default.Devices,
            title = stringResource(R.string.node_mode_personal),
            description = stringResource(R.string.node_mode_personal_desc),
            selected = currentMode == NodeMode.PERSONAL_SERVER,
            onClick = { onModeSelected(NodeMode.PERSONAL_SERVER) },
            modifier = Modifier.weight(1f),
        )

        ModeCard(
            icon = Icons.Default.CloudQueue,
            title = stringResource(R.string.node_mode_network),
            description = stringResource(R.string.node_mode_network_desc),
            selected = currentMode == NodeMode.NETWORK_PROVIDER,
            onClick = { onModeSelected(NodeMode.NETWORK_PROVIDER) },
            modifier = Modifier.weight(1f),
        )

        ModeCard(
            icon = Icons.Default.VerifiedUser,
            title = stringResource(R.string.node_mode_validator),
            description = stringResource(R.string.node_mode_validator_desc),
            selected = currentMode == NodeMode.VALIDATOR,
            onClick = { onModeSelected(NodeMode.VALIDATOR) },
            modifier = Modifier.weight(1f),
        )

        ModeCard(
            icon = Icons.Default.AccountBalanceWallet,
            title = stringResource(R.string.node_mode_investor),
            description = stringResource(R.string.node_mode_investor_desc),
            selected = currentMode == NodeMode.INVESTOR,
            onClick = { onModeSelected(NodeMode.INVESTOR) },
            modifier = Modifier.weight(1f),
        )

        ModeCard(
            icon = Icons.Default.Campaign,
            title = stringResource(R.string.node_mode_advertiser),
            description = stringResource(R.string.node_mode_advertiser_desc),
            selected = currentMode == NodeMode.ADVERTISER,
            onClick = { onModeSelected(NodeMode.ADVERTISER) },
            modifier = Modifier.weight(1f),
        )

        // Card order follows declaration order, so this card and the one above share the final
        // row.
        ModeCard(
            icon = Icons.Default.SmartToy,
            title = stringResource(R.string.node_mode_agent),
            description = stringResource(R.string.node_mode_agent_desc),
            selected = currentMode == NodeMode.AGENT,
            onClick = { onModeSelected(NodeMode.AGENT) },
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * ModeCard draws a single card. The selected flag changes only the colors of its icon and texts,
 * not the block itself. The caller's modifier, which carries the row weight, is applied to the
 * outer block.
 */
@Composable
private fun ModeCard(
    icon: ImageVector,
    title: String,
    description: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // hapticClickable is chained after the caller's modifier, so the whole weighted block responds
    // to taps. onClick is wrapped in a new lambda rather than passed through directly.
    PNRedesignBlock(
        modifier = modifier.hapticClickable(onClick = { onClick() }),
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The title is reused as contentDescription, so accessibility services announce the
            // mode name for the icon.
            Icon(
                imageVector = icon,
                contentDescription = title,
                tint = if (selected) PNSemanticTheme.colors.textPrimary else PNSemanticTheme.colors.textSecondary,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = title,
                style = PNRedesignTypography.blockName,
                color = if (selected) PNSemanticTheme.colors.textPrimary else PNSemanticTheme.colors.textPrimary,
            )
            // The description uses the hint style, and its color switches from textSecondary to
            // textPrimary when the card is selected.
            Text(
                text = description,
                style = PNRedesignTypography.hint,
                color = if (selected) PNSemanticTheme.colors.textPrimary else PNSemanticTheme.colors.textSecondary,
            )
        }
    }
}
