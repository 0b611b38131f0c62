/*
 * Dashboard navigation UI for Compose: a quick-actions card, a horizontal role bar for phones and
 * a vertical role panel for tablets. Both role layouts build the same six PNRoleBarItem entries
 * from currentRoleId, so the matching entry is marked selected and passed as enabled = false. The
 * phone bar hands that list to PNBreadcrumbsBar, while the tablet panel draws each entry through
 * TabletRoleNavItem. No function here holds state or navigates by itself; every tap calls a lambda
 * the caller supplies, so the caller must recompose with a new currentRoleId for the highlight to
 * move.
 */
package com.raldenor.feature.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNRoleBarItem
import com.raldenor.core.designsystem.component.redesign.PNBreadcrumbsBar
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.haptic.hapticClickable
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/**
 * Shows the quick-actions block: a titled PNRedesignBlock with a blue stroke, whose action tiles
 * are emitted by NavigationCardContent into a wrapping row. The five callbacks are forwarded
 * unchanged, so this function only sets the frame and spacing.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun NavigationCard(
    onIntent: (DashboardIntent) -> Unit,
    onNavigateToTokenInfo: () -> Unit,
    onNavigateToReferralMarket: () -> Unit,
    onNavigateToPartnerKit: () -> Unit,
    onNavigateToMyDevices: () -> Unit,
) {
    // Strokes are read from the composition local, so the border follows whatever theme is
    // provided above this call.
    val strokes = LocalPNRedesignStrokes.current
    PNRedesignBlock(
        strokeBrush = strokes.blue,
        title = androidx.compose.ui.res.stringResource(R.string.dashboard_quick_actions),
    ) {
        // At most four tiles sit in one row before wrapping; if NavigationCardContent emitted six,
        // they would lay out as rows of four and two, with gapSmall between rows and gapXSmall
        // between tiles.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
            maxItemsInEachRow = 4,
        ) {
            // Called inside the FlowRow scope, so each tile it emits becomes a separate flow item
            // rather than one grouped child.
            NavigationCardContent(
                onIntent = onIntent,
                onNavigateToReferralMarket = onNavigateToReferralMarket,
                onNavigateToPartnerKit = onNavigateToPartnerKit,
                onNavigateToTokenInfo = onNavigateToTokenInfo,
                onNavigateToMyDevices = onNavigateToMyDevices,
            )
        }
    }
}

/**
 * PN Redesign phone — горизонтальная полоса переключения ролей.
 */

@Composable
fun RoleSwitchBar(
    currentRoleId: String = "provider",
    onNavigateToCabinet: () -> Unit,
    onNavigateToInvestorCabinet: () -> Unit,
    onNavigateToAdvertiserCabinet: () -> Unit,
    onNavigateToValidatorCabinet: () -> Unit,
    onNavigateToAgentCabinet: () -> Unit,
    onNavigateToProviderCabinet: () -> Unit,
    onNavigateToRoleSelection: () -> Unit,
) {
    // Each role's selected flag is the exact opposite of its enabled flag, so with currentRoleId
    // "investor" only the investor entry is highlighted and not enabled. An id that matches none
    // of the six strings, such as "unknown", leaves nothing selected and all six enabled. The
    // customer role routes to the generic onNavigateToCabinet rather than a role-named callback.
    val roleItems = listOf(
        PNRoleBarItem(
            id = "provider",
            icon = Icons.Default.Groups,
            label = androidx.compose.ui.res.stringResource(R.string.role_label_provider),
            selected = currentRoleId == "provider",
            enabled = currentRoleId != "provider",
            onClick = onNavigateToProviderCabinet,
        ),
        PNRoleBarItem(
            id = "customer",
            icon = Icons.Default.ShoppingCart,
            label = androidx.compose.ui.res.stringResource(R.string.role_label_customer),
            selected = currentRoleId == "customer",
            enabled = currentRoleId != "customer",
            onClick = onNavigateToCabinet,
        ),
        PNRoleBarItem(
            id = "investor",
            icon = Icons.Default.AccountBalanceWallet,
            label = androidx.compose.ui.res.stringResource(R.string.role_label_investor),
            selected = currentRoleId == "investor",
            enabled = currentRoleId != "investor",
            onClick = onNavigateToInvestorCabinet,
        ),
        PNRoleBarItem(
            id = "advertiser",
            icon = Icons.Default.Campaign,
            label = androidx.compose.ui.res.stringResource(R.string.role_label_advertiser),
            selected = currentRoleId == "advertiser",
            enabled = currentRoleId != "advertiser",
            onClick = onNavigateToAdvertiserCabinet,
        ),
        PNRoleBarItem(
            id = "validator",
            icon = Icons.Default.VerifiedUser,
            label = androidx.compose.ui.res.stringResource(R.string.role_label_validator),
            selected = currentRoleId == "validator",
            enabled = currentRoleId != "validator",
            onClick = onNavigateToValidatorCabinet,
        ),
        PNRoleBarItem(
            id = "agent",
            icon = Icons.Default.SmartToy,
            label = androidx.compose.ui.res.stringResource(R.string.role_label_agent),
            selected = currentRoleId == "agent",
            enabled = currentRoleId != "agent",
            onClick = onNavigateToAgentCabinet,
        ),
    )
    // Horizontal padding of 16dp and vertical padding of 4dp are applied as content padding, so
    // the bar itself stays full width while its items are inset from the screen edges.
    PNBreadcrumbsBar(
        items = roleItems,
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
    )
}

/**
 * PN Redesign tablet — вертикальная навигация ролей.
 */
@Composable
fun TabletRoleNavPanel(
    currentRoleId: String,
    isRoleSelected: Boolean,
    onNavigateToCabinet: () -> Unit,
    onNavigateToInvestorCabinet: () -> Unit,
    onNavigateToAdvertiserCabinet: () -> Unit,
    onNavigateToValidatorCabinet: () -> Unit,
    onNavigateToAgentCabinet: () -> Unit,
    onNavigateToProviderCabinet: () -> Unit,
    onNavigateToRoleSelection: () -> Unit,
) {
    // Colors come from the theme composition local, and colors.isDark drives the per-item tint
    // choice in TabletRoleNavItem.
    val colors = LocalPNRedesignColors.current
    // The panel has a fixed width from the spacing tokens and fills the full height; its fill is
    // blockFill at half of the theme's blockFillAlpha, so a theme alpha of 0.8 gives 0.4.
    Column(
        modifier = Modifier
            .width(PNRedesignSpacing.tabletNavPanelWidth)
            .fillMaxHeight()
            .background(colors.blockFill.copy(alpha = 0.5f * colors.blockFillAlpha))
            .padding(PNRedesignSpacing.gapSmall),
        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
        horizontalAlignment = Alignment.Start,
    ) {
        // Same six entries, order and selected or enabled rules as the phone bar, rebuilt here
        // because this panel renders them itself instead of handing them to PNBreadcrumbsBar.
        val roleItems = listOf(
            PNRoleBarItem(
                id = "provider",
                icon = Icons.Default.Groups,
                label = androidx.compose.ui.res.stringResource(R.string.role_label_provider),
                selected = currentRoleId == "provider",
                enabled = currentRoleId != "provider",
                onClick = onNavigateToProviderCabinet,
            ),
            PNRoleBarItem(
                id = "customer",
                icon = Icons.Default.ShoppingCart,
                label = androidx.compose.ui.res.stringResource(R.string.role_label_customer),
                selected = currentRoleId == "customer",
                enabled = currentRoleId != "customer",
                onClick = onNavigateToCabinet,
            ),
            PNRoleBarItem(
                id = "investor",
                icon = Icons.Default.AccountBalanceWallet,
                label = androidx.compose.ui.res.stringResource(R.string.role_label_investor),
                selected = currentRoleId == "investor",
                enabled = currentRoleId != "investor",
                onClick = onNavigateToInvestorCabinet,
            ),
            PNRoleBarItem(
                id = "advertiser",
                icon = Icons.Default.Campaign,
                label = androidx.compose.ui.res.stringResource(R.string.role_label_advertiser),
                selected = currentRoleId == "advertiser",
                enabled = currentRoleId != "advertiser",
                onClick = onNavigateToAdvertiserCabinet,
            ),
            PNRoleBarItem(
                id = "validator",
                icon = Icons.Default.VerifiedUser,
                label = androidx.compose.ui.res.stringResource(R.string.role_label_validator),
                selected = currentRoleId == "validator",
                enabled = currentRoleId != "validator",
                onClick = onNavigateToValidatorCabinet,
            ),
            PNRoleBarItem(
                id = "agent",
                icon = Icons.Default.SmartToy,
                label = androidx.compose.ui.res.stringResource(R.string.role_label_agent),
                selected = currentRoleId == "agent",
                enabled = currentRoleId != "agent",
                onClick = onNavigateToAgentCabinet,
            ),
        )
        // Items appear top to bottom in list order, each taking the full panel width.
        roleItems.forEach { item ->
            TabletRoleNavItem(item = item)
        }
        // The weighted spacer takes all leftover height in the full-height column, pushing the
        // role-selection entry to the bottom of the panel.
        Spacer(Modifier.weight(1f))
        // The entry that opens role selection is shown only while isRoleSelected is false; once a
        // role is chosen, the panel holds just the six role items.
        if (!isRoleSelected) {
            // The whole full-width box is the tap target, not just the icon and text, and it calls
            // onNavigateToRoleSelection through hapticClickable.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .hapticClickable(onClick = onNavigateToRoleSelection),
                contentAlignment = Alignment.Center,
            ) {
                // Icon and label are centred together as one horizontal group inside the box.
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                    // The same role_selection_title string serves as both the icon's description
                    // and the visible text below.
                    Icon(
                        imageVector = Icons.Default.ManageAccounts,
                        contentDescription = androidx.compose.ui.res.stringResource(R.string.role_selection_title),
                        modifier = Modifier.size(24.dp),
                        tint = colors.textNote,
                    )
                    // A spacer rather than spacedBy keeps the icon-to-text gap at gapXSmall.
                    Spacer(modifier = Modifier.width(PNRedesignSpacing.gapXSmall))
                    Text(
                        text = androidx.compose.ui.res.stringResource(R.string.role_selection_title),
                        color = colors.textNote,
                        style = PNRedesignTypography.hint,
                    )
                }
            }
        }
    }
}

/** Single tablet nav item (icon 24dp + label). */
@Composable
fun TabletRoleNavItem(item: PNRoleBarItem) {
    // Draws one role entry as a rounded, full-width tab whose colors and font weight depend on
    // item.selected and the theme's dark flag.
    val colors = LocalPNRedesignColors.current
    // Container color cases: selected in dark theme gives primaryCyan at 30% alpha, selected in
    // light theme gives tintSky, and unselected gives plain blockFill.
    val containerColor = if (item.selected) {
        if (colors.isDark) colors.primaryCyan.copy(alpha = 0.3f) else colors.tintSky
    } else {
        colors.blockFill
    }
    // Only a selected item in dark theme gets the cyan content color; every other case uses
    // textNote for both icon and text.
    val contentColor = if (item.selected) {
        if (colors.isDark) colors.primaryCyan else colors.textNote
    } else {
        colors.textNote
    }
    // Semantics and click handling come before background and padding in the chain, so the touch
    // and accessibility bounds cover the padded area, and the rounded background is drawn under
    // the padding too.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) {
                // mergeDescendants makes screen readers treat the icon and text as a single node
                // announced as a tab with this label and its selected state.
                contentDescription = item.label
                role = Role.Tab
                selected = item.selected
            }
            .hapticClickable(enabled = item.enabled, onClick = item.onClick)
            .background(containerColor, RoundedCornerShape(10.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Icon and label sit in one row spaced by gapXSmall and are vertically centred against
        // each other.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
            Icon(
                imageVector = item.icon,
                contentDescription = item.label,
                modifier = Modifier.size(24.dp),
                tint = contentColor,
            )
            // The label is limited to one line with an ellipsis because the panel's fixed width
            // cannot grow for long role names; a selected item is also set in SemiBold.
            Text(
                text = item.label,
                color = contentColor,
                style = PNRedesignTypography.infoNote,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                fontWeight = if (item.selected) FontWeight.SemiBold else FontWeight.Normal,
            )
        }
    }
}
