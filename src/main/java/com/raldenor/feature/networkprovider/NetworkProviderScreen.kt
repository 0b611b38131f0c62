package com.raldenor.feature.networkprovider

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNRoleBar
import com.raldenor.core.designsystem.component.PNRoleBarItem
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTopBar
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.feature.dashboard.DashboardViewModel

/**
 * Network-provider cabinet: start/stop providing, earnings and insights, the node card with its
 * bandwidth cap, speed test, Wi-Fi auto mode, assignments, network info and quick actions. The
 * dashboard's view model supplies the shared earnings data (hourly rate, price, streak).
 */
@Composable
fun NetworkProviderScreen(
    onBack: () -> Unit,
    onNavigateToResources: () -> Unit,
    onNavigateToPersonalServer: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToTokenInfo: () -> Unit,
    onNavigateToNotificationCenter: () -> Unit,
    onNavigateToReferralMarket: () -> Unit,
    onNavigateToMarketplace: () -> Unit,
    onSwitchToCustomer: () -> Unit,
    onSwitchToInvestor: () -> Unit,
    onSwitchToAdvertiser: () -> Unit,
    onSwitchToValidator: () -> Unit,
    onSwitchToAgent: () -> Unit,
    onNavigateToPartners: () -> Unit,
    onNavigateToWithdraw: () -> Unit,
    onNavigateToStats: () -> Unit,
    onNavigateToWallet: () -> Unit,
    viewModel: NetworkProviderViewModel = hiltViewModel(),
    dashboardVm: DashboardViewModel,
) {
    val state = viewModel.state.collectAsStateWithLifecycle()
    val dashboardState = dashboardVm.state.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    val speedTestCompletedText = stringResource(R.string.network_speed_test_completed)

    LaunchedEffect(Unit) {
        viewModel.effects.collect(NetworkProviderEffectCollector(snackbarHostState, speedTestCompletedText))
    }

    val hero = remember(viewModel) { NetworkProviderHeroContent(viewModel, state, dashboardState) }
    val insights = remember { ProviderInsightsContent(dashboardState, state) }
    val myNode = remember(viewModel) { ProviderMyNodeContent(viewModel, state) }
    val speed = remember(viewModel) { SpeedSectionContent(viewModel, state) }
    val wifiAuto = remember(viewModel) { WifiAutoModeContent(viewModel, state) }
    val assignments = remember(viewModel) { AssignmentsContent(viewModel, state) }
    val networkInfo = remember(viewModel) { NetworkProviderNetworkInfoContent(viewModel, state) }
    val quickActions = NetworkProviderQuickActionsContent(
        onNavigateToWalletDetail = onNavigateToWallet,
        onNavigateToReferralMarket = onNavigateToReferralMarket,
        onNavigateToResourceAllocation = onNavigateToResources,
        onNavigateToPersonalServer = onNavigateToPersonalServer,
        onNavigateToSettings = onNavigateToSettings,
        onNavigateToTokenInfo = onNavigateToTokenInfo,
        onNavigateToInbox = onNavigateToNotificationCenter,
        onNavigateToWithdraw = onNavigateToWithdraw,
        onNavigateToMiningStats = onNavigateToStats,
        onNavigateToMarketplace = onNavigateToMarketplace,
        onNavigateToCustomerCabinet = onSwitchToCustomer,
        onNavigateToReferral = onNavigateToPartners,
    )

    PNRedesignScaffold(
        topBar = {
            PNRedesignTopBar(
                title = stringResource(R.string.nav_title_network_provider),
                onBackClick = onBack,
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding.sanitizedPaddingValues())
                .verticalScroll(rememberScrollState())
                .padding(horizontal = PNRedesignSpacing.blockPaddingSides, vertical = PNRedesignSpacing.gapSmall),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapMedium),
        ) {
            hero()
            insights()
            myNode()
            speed()
            wifiAuto()
            assignments()
            networkInfo()
            quickActions()
            PNRoleBar(
                modifier = Modifier.fillMaxWidth(),
                items = listOf(
                    PNRoleBarItem("investor", Icons.Default.AccountBalance, stringResource(R.string.nav_title_investor_cabinet), onClick = onSwitchToInvestor),
                    PNRoleBarItem("advertiser", Icons.Default.Campaign, stringResource(R.string.nav_title_advertiser_cabinet), onClick = onSwitchToAdvertiser),
                    PNRoleBarItem("validator", Icons.Default.VerifiedUser, stringResource(R.string.nav_title_validator_cabinet), onClick = onSwitchToValidator),
                    PNRoleBarItem("agent", Icons.Default.SmartToy, stringResource(R.string.nav_title_agent_cabinet), onClick = onSwitchToAgent),
                ),
            )
        }
    }
}
