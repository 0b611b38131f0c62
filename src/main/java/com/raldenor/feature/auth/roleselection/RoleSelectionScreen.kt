/*
 * Renders the onboarding step where the user picks a node mode, opens the exchange entry,
 * continues or skips, and turns every tap into an intent for RoleSelectionViewModel. The screen
 * keeps no selection of its own. It draws from the view model's state flow, using selectedMode to
 * highlight a card and isLoading to block input, and it sends RoleTapped, ExchangeTapped,
 * ContinueClicked or SkipClicked. Navigation and errors come back as one-shot effects, which the
 * screen maps to the caller's callbacks or to a snackbar. RoleCard draws each role option and
 * picks a row or a stacked layout from the width it is given, sharing the icon and text pieces
 * between both layouts.
 */
package com.raldenor.feature.auth.roleselection

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.CloudQueue
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.common.R
import com.raldenor.core.data.datastore.NodeMode
import com.raldenor.core.designsystem.component.redesign.PNJadePlate
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTopBar
import com.raldenor.core.designsystem.haptic.HapticUtils
import com.raldenor.core.designsystem.haptic.rememberHapticFeedback
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import kotlinx.coroutines.launch

/**
 * The caller decides where each choice leads, because this composable only forwards NavigateToMode
 * to onRoleSelected and NavigateToExchange to onOpenExchange. exchangeLabels supplies both the
 * exchange plate content and the snackbar text for ShowExchangeEntryError.
 */
@Composable
fun RoleSelectionScreen(
    onRoleSelected: (NodeMode) -> Unit,
    onOpenExchange: () -> Unit,
    exchangeLabels: ExchangeEntryLabels,
    onNavigateBack: () -> Unit = {},
    viewModel: RoleSelectionViewModel = hiltViewModel(),
) {
    // Lifecycle-aware collection stops reading the flow while the screen is below STARTED. state
    // is read through the delegate, so the lambdas below see its value at the moment they run, not
    // the value from when they were composed.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val colors = LocalPNRedesignColors.current
    val (view, hapticFeedback) = rememberHapticFeedback()
    // Remembered so that pending snackbars survive recomposition. The SnackbarHost in the scaffold
    // and the effect collector must share this one instance.
    val snackbarHostState = remember { SnackbarHostState() }
    // Scope tied to this composition. It lets snackbars be shown without suspending the effect
    // collector.
    val scope = rememberCoroutineScope()

    // Role taps are ignored while a request is in progress
    val handleRoleTap: (NodeMode) -> Unit = { mode ->
        if (!state.isLoading) {
            // RoleCard's clickable stays enabled during loading, so this check is the only guard
            // for the role cards. The exchange plate and both buttons disable themselves instead.
            // A blocked tap gives no haptic feedback and sends no intent.
            HapticUtils.performClick(view, hapticFeedback)
            viewModel.onIntent(RoleSelectionIntent.RoleTapped(mode))
        }
    }

    // Collect one-shot effects
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the collector starts once when the screen enters composition and runs
        // until it leaves. The callbacks and exchangeLabels it uses are the ones captured on that
        // first composition, and later changes to those parameters are not seen here.
        viewModel.effect.collect { effect ->
            when (effect) {
                is RoleSelectionEffect.NavigateToMode -> onRoleSelected(effect.mode)

                is RoleSelectionEffect.NavigateToExchange -> onOpenExchange()

                is RoleSelectionEffect.ShowSyncError -> {
                    // showSnackbar suspends until the snackbar is dismissed. Launching it
                    // separately keeps the collector free to handle a following navigation effect,
                    // and SnackbarHostState shows overlapping requests one after another.
                    scope.launch {
                        snackbarHostState.showSnackbar(
                            message = effect.message,
                            duration = SnackbarDuration.Short,
                        )
                    }
                }

                is RoleSelectionEffect.ShowExchangeEntryError -> {
                    // The text comes from exchangeLabels.unavailable rather than from the effect,
                    // so every exchange entry failure shows the same message.
                    scope.launch {
                        snackbarHostState.showSnackbar(
                            message = exchangeLabels.unavailable,
                            duration = SnackbarDuration.Short,
                        )
                    }
                }
            }
        }
    }

    // The snackbar is styled from LocalPNRedesignColors, while the body text uses PNSemanticTheme
    // colors. The back action calls onNavigateBack, whose default does nothing.
    PNRedesignScaffold(
        topBar = {
            PNRedesignTopBar(
                title = "",
                onBackClick = onNavigateBack,
            )
        },
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState) { snackbarData ->
                Snackbar(
                    snackbarData = snackbarData,
                    containerColor = colors.blockFill,
                    contentColor = colors.textPrimary,
                    actionColor = colors.primaryCyan,
                )
            }
        },
    ) { innerPadding ->
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(innerPadding.sanitizedPaddingValues())
                    .padding(24.dp),
            contentAlignment = Alignment.TopCenter,
        ) {
            // The scaffold's inner padding is sanitized before 24dp is added on every side. The
            // Column scrolls vertically, so on a short screen the six cards can push the continue
            // and skip controls below the fold, where they stay reachable by scrolling.
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Spacer(modifier = Modifier.height(12.dp))

                // ── Header ──
                Text(
                    text = stringResource(R.string.role_selection_title),
                    style = PNRedesignTypography.number,
                    fontWeight = FontWeight.Bold,
                    color = PNSemanticTheme.colors.textPrimary,
                    textAlign = TextAlign.Center,
                )

                Spacer(modifier = Modifier.height(8.dp))

                Text(
                    text = stringResource(R.string.role_selection_subtitle),
                    style = PNRedesignTypography.infoNote,
                    color = PNSemanticTheme.colors.textSecondary,
                    textAlign = TextAlign.Center,
                )

                // The exchange plate below is one whole-surface button at least 112dp tall. It is
                // disabled while isLoading, so it cannot send ExchangeTapped during a request. All
                // of its visible content comes from exchangeLabels through ExchangeEntryContent.
                Spacer(modifier = Modifier.height(24.dp))

                // ── 交易所入口 ──
                PNJadePlate(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 112.dp)
                        .clickable(
                            enabled = !state.isLoading,
                            role = Role.Button,
                        ) {
                            HapticUtils.performClick(view, hapticFeedback)
                            viewModel.onIntent(RoleSelectionIntent.ExchangeTapped)
                        },
                ) {
                    ExchangeEntryContent(
                        labels = exchangeLabels,
                    )
                }

                // Each card compares the single state.selectedMode with its own mode, so at most
                // one of the six cards is highlighted. If selectedMode matches none of them, no
                // card is highlighted.
                Spacer(modifier = Modifier.height(16.dp))

                // ── 角色选择卡片 ──
                RoleCard(
                    icon = Icons.Default.CloudQueue,
                    title = stringResource(R.string.role_provider_title),
                    description = stringResource(R.string.role_provider_description),
                    isSelected = state.selectedMode == NodeMode.NETWORK_PROVIDER,
                    onClick = { handleRoleTap(NodeMode.NETWORK_PROVIDER) },
                )

                Spacer(modifier = Modifier.height(12.dp))

                RoleCard(
                    icon = Icons.Default.AccountBalanceWallet,
                    title = stringResource(R.string.role_investor_title),
                    description = stringResource(R.string.role_investor_description),
                    isSelected = state.selectedMode == NodeMode.INVESTOR,
                    onClick = { handleRoleTap(NodeMode.INVESTOR) },
                )

                Spacer(modifier = Modifier.height(12.dp))

                RoleCard(
                    icon = Icons.Default.Devices,
                    title = stringResource(R.string.role_customer_title),
                    description = stringResource(R.string.role_customer_description),
                    isSelected = state.selectedMode == NodeMode.PERSONAL_SERVER,
                    onClick = { handleRoleTap(NodeMode.PERSONAL_SERVER) },
                )

                Spacer(modifier = Modifier.height(12.dp))

                RoleCard(
                    icon = Icons.Default.VerifiedUser,
                    title = stringResource(R.string.role_validator_title),
                    description = stringResource(R.string.role_validator_description),
                    isSelected = state.selectedMode == NodeMode.VALIDATOR,
                    onClick = { handleRoleTap(NodeMode.VALIDATOR) },
                )

                Spacer(modifier = Modifier.height(12.dp))

                RoleCard(
                    icon = Icons.Default.Campaign,
                    title = stringResource(R.string.role_advertiser_title),
                    description = stringResource(R.string.role_advertiser_description),
                    isSelected = state.selectedMode == NodeMode.ADVERTISER,
                    onClick = { handleRoleTap(NodeMode.ADVERTISER) },
                )

                Spacer(modifier = Modifier.height(12.dp))

                RoleCard(
                    icon = Icons.Default.SmartToy,
                    title = stringResource(R.string.role_agent_title),
                    description = stringResource(R.string.role_agent_description),
                    isSelected = state.selectedMode == NodeMode.AGENT,
                    onClick = { handleRoleTap(NodeMode.AGENT) },
                )

                // Continue and skip both send intents that carry no mode, leaving the view model
                // to act on its own current selection. While isLoading, the continue button is
                // disabled and shows its loading state, and the skip button is disabled as well.
                Spacer(modifier = Modifier.height(32.dp))

                // ── Continue button ──
                PNRedesignButton(
                    text = stringResource(R.string.role_selection_continue),
                    onClick = {
                        HapticUtils.performClick(view, hapticFeedback)
                        viewModel.onIntent(RoleSelectionIntent.ContinueClicked)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.isLoading,
                    loading = state.isLoading,
                )

                Spacer(modifier = Modifier.height(8.dp))

                // ── Skip button ──
                TextButton(
                    onClick = {
                        HapticUtils.performClick(view, hapticFeedback)
                        viewModel.onIntent(RoleSelectionIntent.SkipClicked)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.isLoading,
                ) {
                    Text(
                        text = "Continue without role",
                    )
                }

                Spacer(modifier = Modifier.height(8.dp))

                // The footer hint sits under the actions and uses the same secondary text color as
                // the subtitle.
                Text(
                    text = stringResource(R.string.role_selection_hint),
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                    textAlign = TextAlign.Center,
                )

                Spacer(modifier = Modifier.height(12.dp))
            }
        }
    }
}

// ────────────────────────────────────────────────────────────────────────────
// Role card composable
// ────────────────────────────────────────────────────────────────────────────

@Composable
private fun RoleCard(
    icon: ImageVector,
    title: String,
    description: String,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    // Selection drives three visuals. The icon tint animates between accent and textSecondary,
    // while the border and the accent fill switch at once, so on a new tap the frame appears
    // before the icon finishes fading.
    val colors = PNSemanticTheme.colors
    val targetIconTint by animateColorAsState(
        targetValue = if (isSelected) colors.accent else colors.textSecondary,
        label = "RoleCardIconTint",
    )
    // The brush is null when the card is not selected, so only the selected card hands
    // PNRedesignBlock an accent stroke.
    val borderBrush: Brush? = if (isSelected) {
        SolidColor(colors.accent)
    } else {
        null
    }
    // Alpha 0.12 keeps the accent a light wash behind the text. Unselected cards draw a
    // transparent background.
    val containerColor = if (isSelected) {
        colors.accent.copy(alpha = 0.12f)
    } else {
        Color.Transparent
    }

    // The card's clickable has no enabled flag. Blocking taps during loading is left to the
    // onClick passed in.
    PNRedesignBlock(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                onClick = onClick,
            ),
        strokeBrush = if (borderBrush != null) borderBrush else null,
    ) {
        // The background is applied before the padding, so the fill also covers the 16dp inset.
        // maxWidth inside is measured after that padding, which makes it 32dp less than the width
        // this box receives.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .background(containerColor)
                .padding(16.dp),
        ) {
            // Example: a 380dp box leaves 348dp after padding, which is at least 340dp, so the row
            // layout is used. A 360dp box leaves 328dp and falls back to the stacked layout.
            if (maxWidth >= CompactRoleCardWidth) {
                WideRoleCardContent(icon, targetIconTint, title, description)
            } else {
                CompactRoleCardContent(icon, targetIconTint, title, description)
            }
        }
    }
}

/** 角色卡片可用宽度达到此值后才用横排布局，否则用竖排紧凑布局。 */
private val CompactRoleCardWidth = 340.dp

/**
 * Row layout with the icon at its default 48dp on the left, followed by a column weighted 1f. The
 * text therefore gets only the width left after the icon and the 12dp gap, and it wraps instead of
 * pushing past the card edge. Items are centred vertically, so a one-line title sits level with
 * the middle of the icon.
 */
@Composable
private fun WideRoleCardContent(
    icon: ImageVector,
    iconTint: Color,
    title: String,
    description: String,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RoleCardIcon(icon, iconTint)
        Column(
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            RoleCardText(title, description)
        }
    }
}

/**
 * Stacked layout for narrow cards. A smaller 40dp icon sits above the text with an 8dp gap, which
 * lets the title and description use the full inner width of the card.
 */
@Composable
private fun CompactRoleCardContent(
    icon: ImageVector,
    iconTint: Color,
    title: String,
    description: String,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        RoleCardIcon(icon = icon, iconTint = iconTint, size = 40.dp)
        Spacer(modifier = Modifier.height(8.dp))
        RoleCardText(title = title, description = description)
    }
}

/**
 * Icon shared by both layouts. Its size defaults to 48dp, and only the compact layout passes a
 * smaller value. The tint is the animated color computed in RoleCard.
 */
@Composable
private fun RoleCardIcon(
    icon: ImageVector,
    iconTint: Color,
    size: Dp = 48.dp,
) {
    Icon(
        imageVector = icon,
        contentDescription = "Role",
        modifier = Modifier.size(size),
        tint = iconTint,
    )
}

/**
 * Emits the two Text nodes directly into the caller's layout, so they stack only because both
 * callers place this inside a Column. Both styles are copied with hyphenation turned off, so
 * wrapping never inserts hyphens. fillMaxWidth lets each text wrap against the full width it is
 * given.
 */
@Composable
private fun RoleCardText(
    title: String,
    description: String,
) {
    Text(
        text = title,
        style = PNRedesignTypography.blockName.copy(hyphens = androidx.compose.ui.text.style.Hyphens.None),
        fontWeight = FontWeight.SemiBold,
        color = PNSemanticTheme.colors.textPrimary,
        softWrap = true,
        modifier = Modifier.fillMaxWidth(),
    )
    Spacer(modifier = Modifier.height(4.dp))
    Text(
        text = description,
        style = PNRedesignTypography.hint.copy(hyphens = androidx.compose.ui.text.style.Hyphens.None),
        color = PNSemanticTheme.colors.textSecondary,
        softWrap = true,
        modifier = Modifier.fillMaxWidth(),
    )
}
