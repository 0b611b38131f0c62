package com.raldenor.feature.investor_cabinet.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.PNTopBar
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.investor_cabinet.InvestorCabinetViewModel
import com.raldenor.feature.investor_cabinet.InvestorDashboardUiState
import com.raldenor.feature.investor_cabinet.R

/**
 * Investor dashboard: income hero, actions, positions, sources, analytics, native tokens,
 * reinvest and wallet settings. Navigation goes out through the callbacks.
 */
@Composable
fun InvestorDashboardScreen(
    onBack: () -> Unit,
    onBuyRental: () -> Unit,
    onBuyPrepaid: () -> Unit,
    onConvert: () -> Unit,
    onArbitrage: () -> Unit,
    onMarket: () -> Unit,
    onTopUp: () -> Unit,
    onWalletChange: () -> Unit,
    onPersonalServer: () -> Unit,
    onPersonalServerDetails: () -> Unit,
    onRegistry: () -> Unit,
    onSettings: () -> Unit,
    onWallet: () -> Unit,
    onInbox: () -> Unit,
    onNotificationCenter: () -> Unit,
    onReferral: () -> Unit,
    onMarketplaceCustomer: () -> Unit,
    onSwitchCustomer: () -> Unit,
    onReferralFromRoot: () -> Unit,
    onSupport: () -> Unit,
    onProfile: () -> Unit,
    onRegister: () -> Unit,
    onSwitchAdvertiser: () -> Unit,
    onSwitchValidator: () -> Unit,
    onSwitchAgent: () -> Unit,
    onOpenPremium: () -> Unit,
    renewPositionId: String? = null,
    selfUserId: String? = null,
    viewModel: InvestorCabinetViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val earningsHistory by viewModel.earningsHistory.collectAsStateWithLifecycle()
    val walletStatus by viewModel.walletStatus.collectAsStateWithLifecycle()
    val exportState by viewModel.exportState.collectAsStateWithLifecycle()
    val sourceHistories by viewModel.sourceHistories.collectAsStateWithLifecycle()
    val expandedSourceId by viewModel.expandedSourceId.collectAsStateWithLifecycle()
    val analyticsPeriod by viewModel.analyticsPeriod.collectAsStateWithLifecycle()
    val earningsChart by viewModel.earningsChart.collectAsStateWithLifecycle()
    val roiData by viewModel.roiData.collectAsStateWithLifecycle()
    val sourceBreakdown by viewModel.sourceBreakdown.collectAsStateWithLifecycle()
    val analyticsLoading by viewModel.analyticsLoading.collectAsStateWithLifecycle()
    val earningNotification by viewModel.earningNotification.collectAsStateWithLifecycle()
    val reinvestEnabled by viewModel.reinvestEnabled.collectAsStateWithLifecycle()
    val reinvestPercent by viewModel.reinvestPercent.collectAsStateWithLifecycle()
    val reinvestMinThreshold by viewModel.reinvestMinThreshold.collectAsStateWithLifecycle()
    val reinvestTargetYears by viewModel.reinvestTargetYears.collectAsStateWithLifecycle()
    val reinvestLoading by viewModel.reinvestLoading.collectAsStateWithLifecycle()
    val nativeTokens by viewModel.nativeTokens.collectAsStateWithLifecycle()
    val claimingBlockchainId by viewModel.claimingBlockchainId.collectAsStateWithLifecycle()
    val claimError by viewModel.claimError.collectAsStateWithLifecycle()
    val premiumEntitlement by viewModel.premiumEntitlement.collectAsStateWithLifecycle()
    val walletChangeError by viewModel.walletChangeError.collectAsStateWithLifecycle()
    val walletChangeLoading by viewModel.walletChangeLoading.collectAsStateWithLifecycle()

    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    var showExportDialog by remember { mutableStateOf(false) }
    // Position whose upgrade or renewal dialog is open: id, share and expiry.
    var upgradeTarget by remember { mutableStateOf<Triple<String, Double, String>?>(null) }
    var renewTarget by remember { mutableStateOf<Triple<String, Double, String>?>(null) }
    var renewRequestHandled by rememberSaveable(renewPositionId) { mutableStateOf(false) }

    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> viewModel.onScreenResumed()
                Lifecycle.Event.ON_PAUSE -> viewModel.onScreenPaused()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    LaunchedEffect(earningNotification) {
        earningNotification?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearEarningNotification()
        }
    }
    LaunchedEffect(claimError) {
        claimError?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearClaimError()
        }
    }
    LaunchedEffect(exportState.message, exportState.error) {
        (exportState.error ?: exportState.message)?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.dismissExportMessage()
        }
    }

    // A finished export is handed to the system document picker and written where the user
    // chooses.
    val saveLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("*/*")) { uri ->
        val document = exportState.pendingDocument
        if (uri == null || document == null) {
            viewModel.onExportCancelled()
        } else {
            runCatching { context.contentResolver.openOutputStream(uri)!!.use { it.write(document.bytes) } }
                .onSuccess { viewModel.onExportSaved() }
                .onFailure { viewModel.onExportSaveFailed(it.message ?: "save failed") }
        }
    }
    LaunchedEffect(exportState.pendingDocument) {
        exportState.pendingDocument?.let { saveLauncher.launch(it.fileName) }
    }

    PNRedesignScaffold(
        topBar = {
            PNTopBar(
                title = stringResource(R.string.investor_cabinet_title),
                selfUserId = selfUserId,
                onBackClick = onBack,
                actions = {
                    IconButton(onClick = onNotificationCenter) { Icon(Icons.Default.Notifications, contentDescription = null) }
                    IconButton(onClick = onProfile) { Icon(Icons.Default.Person, contentDescription = null) }
                    IconButton(onClick = onSettings) { Icon(Icons.Default.Settings, contentDescription = null) }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        when (val state = uiState) {
            is InvestorDashboardUiState.Loading -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                PNRedesignLoadingIndicator()
            }
            is InvestorDashboardUiState.Error -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text(state.message, color = PNSemanticTheme.colors.error, style = PNRedesignTypography.infoNote)
                PNRedesignButton(
                    text = stringResource(com.raldenor.core.common.R.string.common_retry),
                    onClick = viewModel::refreshNow,
                    modifier = Modifier.padding(top = 48.dp),
                )
            }
            is InvestorDashboardUiState.Success -> {
                val data = state.data
                LaunchedEffect(renewPositionId, data.safePositions) {
                    if (!renewRequestHandled && renewPositionId != null) {
                        data.safePositions.firstOrNull { it.id == renewPositionId }?.let {
                            renewTarget = Triple(renewPositionId, it.sharePercent, it.expiresAt.orEmpty())
                            renewRequestHandled = true
                        }
                    }
                }
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(padding),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    item {
                        HeroSection(
                            netUsd = data.totalNetIncomeUsd,
                            grossUsd = data.totalGrossIncomeUsd,
                            todayUsd = data.incomeTodayUsd,
                            week7dUsd = data.income7dUsd,
                            month30dUsd = data.income30dUsd,
                        )
                    }
                    item {
                        Text(
                            "$${state.availableBalanceUsd.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString()}",
                            style = PNRedesignTypography.blockName,
                        )
                    }
                    item {
                        ActionButtons(
                            onWithdrawClick = onBuyRental,
                            onBuyPositionClick = onBuyPrepaid,
                            onConvertClick = onConvert,
                            onArbitrageClick = onArbitrage,
                            onMarketClick = onMarket,
                            onExportClick = { showExportDialog = true },
                            onDepositClick = onTopUp,
                        )
                    }
                    item {
                        val entitlement = premiumEntitlement
                        if (entitlement != null) {
                            PremiumDashboardCard(entitlement = entitlement, onBuyPnodeClick = onOpenPremium)
                        } else {
                            PremiumPromoCard(onBuyPositionClick = onOpenPremium)
                        }
                    }
                    if (data.safePositions.isEmpty()) {
                        item { EmptyInvestorCta(onBuyPositionClick = onBuyPrepaid) }
                    } else {
                        items(data.safePositions, key = { it.id ?: it.hashCode().toString() }) { position ->
                            PositionCard(
                                position = position,
                                onBuyMore = onBuyPrepaid,
                                onUpgradeClick = { id, share, expires -> upgradeTarget = Triple(id, share, expires) },
                                onRenewClick = { id, share, expires -> renewTarget = Triple(id, share, expires) },
                            )
                        }
                    }
                    items(data.safeBalances) { balance -> BalanceCard(balance) }
                    items(data.safeSources, key = { "source-${it.hashCode()}" }) { source ->
                        SourceCard(
                            source = source,
                            isExpanded = expandedSourceId == source.sourceId,
                            history = sourceHistories[source.sourceId].orEmpty(),
                            onToggle = { viewModel.toggleSourceHistory(source.sourceId) },
                        )
                    }
                    item { EarningsChart(history = earningsHistory) }
                    item {
                        InvestorAnalyticsSection(
                            earningsChart = earningsChart,
                            roiData = roiData,
                            sourceBreakdown = sourceBreakdown,
                            selectedPeriod = analyticsPeriod,
                            isLoading = analyticsLoading,
                            onPeriodChange = viewModel::setAnalyticsPeriod,
                        )
                    }
                    item {
                        NativeTokensSection(
                            tokens = nativeTokens,
                            claimingBlockchainId = claimingBlockchainId,
                            onClaim = viewModel::claimNativeTokenRewards,
                        )
                    }
                    item {
                        InvestorReinvestSection(
                            enabled = reinvestEnabled,
                            reinvestPercent = reinvestPercent,
                            minThresholdUsd = reinvestMinThreshold,
                            targetYears = reinvestTargetYears,
                            isLoading = reinvestLoading,
                            onSave = viewModel::saveReinvestSettings,
                        )
                    }
                    item {
                        WalletSettingsSection(
                            walletStatus = walletStatus,
                            currentWalletAddress = walletStatus?.currentAddress,
                            isLoading = walletChangeLoading,
                            error = walletChangeError,
                            onRequestChange = viewModel::requestWalletChange,
                            onCancelChange = viewModel::cancelWalletChange,
                            onClearError = viewModel::clearWalletChangeError,
                        )
                    }
                }
                if (showExportDialog) {
                    InvestorExportDialog(
                        sources = data.safeSources,
                        isExporting = exportState.isExporting,
                        onDismiss = { showExportDialog = false },
                        onExport = { period, sourceId ->
                            showExportDialog = false
                            viewModel.exportEarningsReport(period, sourceId)
                        },
                    )
                }
            }
        }
    }

    upgradeTarget?.let { (id, share, expires) ->
        UpgradePositionDialog(positionId = id, currentSharePercent = share, expiresAt = expires, onDismiss = { upgradeTarget = null })
    }
    renewTarget?.let { (id, share, expires) ->
        RenewPositionDialog(positionId = id, sharePercent = share, currentExpiresAt = expires, onDismiss = { renewTarget = null }, viewModel = viewModel)
    }
}
