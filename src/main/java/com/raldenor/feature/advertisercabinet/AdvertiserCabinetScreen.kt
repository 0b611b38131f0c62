/*
 * Renders the advertiser cabinet by collecting the view model's state and network pulse flows and
 * drawing them with a palette built from the redesign theme. Every user action goes back to the
 * view model as an AdvertiserCabinetIntent. Under the top bar it shows a loading indicator, an
 * error block with a retry button, or the main content, depending on state. Data is refreshed on
 * each lifecycle resume, effects open external URLs, and one-shot messages appear as snackbars and
 * are then consumed. The report, top-up and campaign-creation dialogs are shown on top, driven by
 * flags in the same state object.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.PNPulseMetrics
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing

/**
 * Alpha for the error color in the palette's 24th argument, so that color stays slightly
 * see-through while its paired fill in the next argument uses 0.12.
 */
private const val AlphaPink = 0.88f

/**
 * Builds an AdvertiserPalette from the current redesign colors, passing 28 arguments by position.
 * Most foreground colors are followed by a 0.12-alpha copy used as a fill. Some theme colors fill
 * more than one slot: warning is the 12th and 16th argument, success the 10th and 22nd, and
 * tintIce the 3rd and 28th, so those slots look the same.
 */
@Composable
private fun rememberAdvertiserPalette(isDark: Boolean): AdvertiserPalette {
    val colors = LocalPNRedesignColors.current
    val accent = colors.advertiserBrand
    val accentLight = colors.advertiserBrandLight
    // Arguments follow AdvertiserPalette's declaration order.
    return AdvertiserPalette(
        colors.screenStart,
        colors.blockFill,
        colors.tintIce,
        colors.textPrimary,
        colors.textNote,
        colors.textDisabledDark,
        accent,
        accentLight,
        accent.copy(alpha = 0.12f),
        colors.success,
        colors.success.copy(alpha = 0.12f),
        colors.warning,
        colors.warning.copy(alpha = 0.12f),
        colors.error,
        colors.error.copy(alpha = 0.12f),
        colors.warning,
        colors.warning.copy(alpha = 0.12f),
        colors.primaryCyan,
        colors.primaryCyan.copy(alpha = 0.12f),
        colors.secondaryLime,
        colors.secondaryLime.copy(alpha = 0.12f),
        colors.success,
        colors.success.copy(alpha = 0.12f),
        colors.error.copy(alpha = AlphaPink),
        colors.error.copy(alpha = 0.12f),
        colors.tintFrost,
        colors.tintSky,
        colors.tintIce,
    )
}

/**
 * Every navigation callback defaults to a no-op, so a host can show the screen with only the
 * routes it supports wired. The view model defaults to a Hilt instance scoped to the current
 * navigation entry.
 */
@Composable
fun AdvertiserCabinetScreen(
    canNavigateBack: Boolean = false,
    onNavigateBack: () -> Unit = {},
    onNavigateToRoleSelection: () -> Unit = {},
    onNavigateToCustomerCabinet: () -> Unit = {},
    onNavigateToInvestorCabinet: () -> Unit = {},
    onNavigateToValidatorCabinet: () -> Unit = {},
    onNavigateToAgentCabinet: () -> Unit = {},
    onNavigateToProviderDashboard: () -> Unit = {},
    onNavigateToResourceAllocation: () -> Unit = {},
    onNavigateToPersonalServer: () -> Unit = {},
    onNavigateToProfile: () -> Unit = {},
    onNavigateToSettings: () -> Unit = {},
    onNavigateToMarketplace: () -> Unit = {},
    onNavigateToReferral: () -> Unit = {},
    onNavigateToTopUp: () -> Unit = {},
    onNavigateToSupport: () -> Unit = {},
    onNavigateToInbox: () -> Unit = {},
    onNavigateToNotificationCenter: () -> Unit = {},
    onNavigateToWallet: () -> Unit = {},
    onNavigateToReferralMarket: () -> Unit = {},
    selfUserId: String? = null,
    viewModel: AdvertiserCabinetViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so no
    // state is gathered while the screen is in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val networkPulse by viewModel.networkPulse.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    val isDark = LocalPNRedesignColors.current.isDark
    // The same isDark value feeds both the palette and the top bar, so both follow the current
    // theme.
    val palette = rememberAdvertiserPalette(isDark = isDark)
    val uriHandler = LocalUriHandler.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // Keyed on lifecycleOwner, so if the owner changes, the old observer is removed in onDispose
    // before a new one is added. This keeps refreshes from being registered twice.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Fires on every ON_RESUME, including the first one after composition, so
                // returning from another screen reloads the cabinet data.
                viewModel.onIntent(AdvertiserCabinetIntent.RefreshData)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Keyed on Unit, so the effect stream is collected once for as long as the screen stays in
    // composition.
    LaunchedEffect(Unit) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is AdvertiserCabinetEffect.OpenExternalUrl -> uriHandler.openUri(effect.url)
            }
        }
    }

    // Keyed on the message text. showSnackbar suspends until the snackbar is dismissed, and only
    // then is ConsumeMessage sent. If the message changes while a snackbar is showing, the effect
    // restarts and the old snackbar is cancelled. Clearing the message is what lets the same text
    // trigger the effect again later.
    LaunchedEffect(state.message) {
        state.message?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.onIntent(AdvertiserCabinetIntent.ConsumeMessage)
        }
    }

    PNRedesignScaffold(
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding.sanitizedPaddingValues()),
        ) {
            TopBar(
                palette = palette,
                canNavigateBack = canNavigateBack,
                onNavigateBack = onNavigateBack,
                onNavigateToRoleSelection = onNavigateToRoleSelection,
                onNavigateToInbox = onNavigateToInbox,
                onNavigateToSupport = onNavigateToSupport,
                onNavigateToProfile = onNavigateToProfile,
                onNavigateToSettings = onNavigateToSettings,
                onNavigateToNotificationCenter = onNavigateToNotificationCenter,
                onToggleTheme = { viewModel.onIntent(AdvertiserCabinetIntent.ToggleTheme) },
                isDark = isDark,
                selfUserId = selfUserId,
            )

            // Order matters here. isLoading is checked first, so a reload over data that is
            // already loaded still shows the spinner. The error block appears only when loading
            // has finished and data is still null.
            when {
                state.isLoading -> Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                    PNRedesignLoadingIndicator()
                }
                state.data == null -> Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                    ) {
                        // Shows the view model's error text if there is one, and otherwise the
                        // generic localized load-error string.
                        Text(
                            text = state.errorMessage ?: stringResource(R.string.adv_error_load_data),
                            color = palette.red,
                        )
                        // Retry sends the same RefreshData intent that the resume observer sends.
                        PNRedesignButton(
                            text = stringResource(R.string.adv_retry),
                            onClick = { viewModel.onIntent(AdvertiserCabinetIntent.RefreshData) },
                        )
                    }
                }
                else -> AdvertiserContent(
                    modifier = Modifier.weight(1f),
                    state = state,
                    palette = palette,
                    onIntent = viewModel::onIntent,
                    onNavigateToCustomerCabinet = onNavigateToCustomerCabinet,
                    onNavigateToInvestorCabinet = onNavigateToInvestorCabinet,
                    onNavigateToValidatorCabinet = onNavigateToValidatorCabinet,
                    onNavigateToAgentCabinet = onNavigateToAgentCabinet,
                    onNavigateToProviderDashboard = onNavigateToProviderDashboard,
                    onNavigateToResourceAllocation = onNavigateToResourceAllocation,
                    onNavigateToPersonalServer = onNavigateToPersonalServer,
                    onNavigateToSettings = onNavigateToSettings,
                    onNavigateToMarketplace = onNavigateToMarketplace,
                    onNavigateToReferral = onNavigateToReferral,
                    onNavigateToWallet = onNavigateToWallet,
                    onNavigateToTopUp = onNavigateToTopUp,
                    onNavigateToInbox = onNavigateToInbox,
                    onNavigateToReferralMarket = onNavigateToReferralMarket,
                    networkPulse = networkPulse?.let {
                        // Copies the view model's pulse into the design-system PNPulseMetrics
                        // field by field. A null pulse is passed through as null.
                        PNPulseMetrics(
                            connectedDevices = it.connectedDevices,
                            connectedUsers = it.connectedUsers,
                            activeDevices = it.activeDevices,
                            activeUsers = it.activeUsers,
                            computePower = it.computePower,
                            websiteViewers = it.websiteViewers,
                            status = it.status,
                            degradedReasons = it.degradedReasons,
                        )
                    },
                )
            }
        }
    }

    // The report dialog opens only when reportCampaignId matches the id of a campaign in the
    // loaded list. A missing id or an id that matches nothing shows no dialog.
    val reportCampaign = state.campaigns.find { it.id == state.reportCampaignId }
    if (reportCampaign != null) {
        // The dialogs are declared after the scaffold, so they are drawn above the screen content.
        ReportDialog(
            campaign = reportCampaign,
            t = palette,
            onClose = { viewModel.onIntent(AdvertiserCabinetIntent.CloseReport) },
        )
    }

    // The top-up dialog appears only once data has loaded, even if topup.isOpen is already set.
    if (state.topup.isOpen && state.data != null) {
        TopupDialog(state = state, t = palette, onIntent = viewModel::onIntent)
    }

    // Campaign creation can open without loaded data. In that case the dialog receives an empty
    // formats list.
    if (state.createCampaign.isOpen) {
        CreateCampaignDialog(
            create = state.createCampaign,
            formats = state.data?.formats ?: emptyList(),
            t = palette,
            onIntent = viewModel::onIntent,
        )
    }
}
