/*
 * Renders the referral feature as a tabbed screen driven by two view models: ReferralViewModel
 * state picks the selected tab and feeds most tab contents, while ReferralTreeViewModel state
 * feeds only the network tab. User actions go back to the view models as intents through onIntent,
 * and the one-shot effect streams of both view models are collected for as long as the screen
 * stays composed. A Box stacks several overlays above the scaffold: the badge dialog, confetti,
 * the onboarding dialog, the withdraw dialog and the error snackbar. Each overlay is shown by a
 * flag in view model state and closed by sending a dismiss intent. NetworkContent keeps its own
 * local state for the auction dialog and forwards only confirmed prices to the tree view model.
 */
package com.raldenor.feature.referral

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.raldenor.core.designsystem.component.gamification.BadgeRarity
import com.raldenor.core.designsystem.component.gamification.PNBadgeUnlockDialog
import com.raldenor.core.designsystem.component.gamification.PNConfettiOneShot
import com.raldenor.core.designsystem.component.gamification.ReferralBadge as GamificationBadge
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.haptic.HapticUtils
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.referral.components.ChallengesContent
import com.raldenor.feature.referral.components.DashboardContent
import com.raldenor.feature.referral.components.EarningsContent
import com.raldenor.feature.referral.components.LeaderboardContent
import com.raldenor.feature.referral.components.PartnerKitContent
import com.raldenor.feature.referral.components.TeamsContent
import com.raldenor.feature.referral.components.WithdrawDialog
import com.raldenor.feature.referral.tree.ReferralTreeEffect
import com.raldenor.feature.referral.tree.ReferralTreeIntent
import com.raldenor.feature.referral.tree.ReferralTreeState
import com.raldenor.feature.referral.tree.ReferralTreeViewModel
import com.raldenor.feature.referral.tree.TreeNodeData
import com.raldenor.feature.referral.tree.TreeViewScreen

/**
 * Entry composable for the referral feature. Both view models default to Hilt-provided instances,
 * and any of them can be passed in to replace them. The onNavigateToChat and onNavigateToMemGuard
 * parameters are optional.
 */
@Composable
fun ReferralScreen(
    onNavigateBack: () -> Unit,
    onNavigateToMarket: () -> Unit,
    onNavigateToChat: (roomId: String) -> Unit = {},
    initialTab: ReferralTab? = null,
    viewModel: ReferralViewModel = hiltViewModel(),
    treeViewModel: ReferralTreeViewModel = hiltViewModel(),
    onNavigateToMemGuard: (() -> Unit)? = null,
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED and keeps
    // the last value in between, so the screen never reads a missing state.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val treeState by treeViewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val view = LocalView.current
    val hapticFeedback = LocalHapticFeedback.current

    // This is a UI-only toggle for the dashboard, and it is never stored in the view model.
    // remember, not rememberSaveable, holds it, so it resets to true on configuration change or
    // when the screen leaves composition.
    var showEarningsInActivity by remember { mutableStateOf(true) }
    // This flag is kept apart from state.showOnboardingDialog so the user can reopen the dialog
    // after the view model has cleared its own flag. The two are ORed where the dialog is shown.
    var showOnboardingManual by remember { mutableStateOf(false) }

    // System back always leaves the screen through onNavigateBack, whichever tab is selected; it
    // does not step back to the dashboard first.
    BackHandler(onBack = onNavigateBack)

    // The effect is keyed on initialTab, so it runs on first composition and again only when a
    // different value is passed in. Recompositions with the same value don't override a tab the
    // user has since picked, and a null value leaves the view model's own selection alone.
    LaunchedEffect(initialTab) {
        if (initialTab != null) {
            viewModel.onIntent(com.raldenor.feature.referral.ReferralIntent.SelectTab(initialTab))
        }
    }

    // Handle effects
    LaunchedEffect(Unit) {
        // The Unit key starts the collector once and cancels it when ReferralScreen leaves
        // composition. The context and onNavigateToMarket values are captured at that moment, so
        // later changes to those parameters are not seen by the collector.
        viewModel.effects.collect(ReferralEffectCollector(context, onNavigateToMarket))
    }

    // Handle tree effects
    LaunchedEffect(Unit) {
        // Chat navigation, toasts and haptic feedback come from ReferralTreeEffectCollector.
        treeViewModel.effects.collect(ReferralTreeEffectCollector(onNavigateToChat, context, hapticFeedback))
    }

    // A Box wraps the scaffold so the overlays below draw on top of it, and so the snackbar can
    // use Modifier.align, which exists only in BoxScope.
    Box(modifier = Modifier.fillMaxSize()) {
        PNRedesignScaffold { padding ->
            Column(modifier = Modifier.fillMaxSize().padding(padding.sanitizedPaddingValues())) {
                // Scrollable tabs
                ScrollableTabRow(
                    selectedTabIndex = state.selectedTab.ordinal,
                    containerColor = PNSemanticTheme.colors.surface,
                    edgePadding = 8.dp,
                ) {
                    // Tabs are emitted in entries order while selectedTabIndex is the enum
                    // ordinal, so the highlighted index lines up with the tab shown for every
                    // entry. Reordering the enum reorders both together.
                    ReferralTab.entries.forEach { tab ->
                        Tab(
                            selected = state.selectedTab == tab,
                            onClick = {
                                HapticUtils.tabSelect(view, hapticFeedback)
                                viewModel.onIntent(com.raldenor.feature.referral.ReferralIntent.SelectTab(tab))
                            },
                            text = {
                                Text(
                                    stringResource(
                                        when (tab) {
                                            // This when is an argument expression, so it must be
                                            // exhaustive. Adding a ReferralTab entry fails to
                                            // compile here until that entry is given a label
                                            // resource.
                                            ReferralTab.DASHBOARD -> R.string.referral_tab_dashboard
                                            ReferralTab.NETWORK -> R.string.referral_tab_network
                                            ReferralTab.TEAMS -> R.string.referral_tab_teams
                                            ReferralTab.LEADERBOARD -> R.string.referral_tab_leaderboard
                                            ReferralTab.EARNINGS -> R.string.referral_tab_earnings
                                            ReferralTab.CHALLENGES -> R.string.referral_tab_challenges
                                            ReferralTab.PARTNER_KIT -> R.string.referral_tab_partner_kit
                                        },
                                    ),
                                )
                            },
                        )
                    }
                }

                // Button to reopen the onboarding dialog
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = PNRedesignSpacing.gapSmall, vertical = 2.dp),
                    horizontalArrangement = Arrangement.End,
                ) {
                    // Sets only the local flag; the view model is not told until the dialog is
                    // dismissed.
                    TextButton(
                        onClick = { showOnboardingManual = true },
                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp),
                    ) {
                        Text("How it works")
                    }
                }

                // Content based on selected tab
                when (state.selectedTab) {
                    // The dashboard is the only tab given the screen-local earnings toggle;
                    // flipping it changes local state and sends no intent.
                    ReferralTab.DASHBOARD -> {
                        DashboardContent(
                            state = state,
                            showEarningsInActivity = showEarningsInActivity,
                            onToggleEarningsView = {
                                showEarningsInActivity = !showEarningsInActivity
                            },
                            onIntent = viewModel::onIntent,
                        )
                    }

                    // onNavigateToMemGuard is passed through as it is, including when it is null.
                    ReferralTab.PARTNER_KIT -> {
                        PartnerKitContent(
                            state = state,
                            onIntent = viewModel::onIntent,
                            onOpenMemGuard = onNavigateToMemGuard,
                        )
                    }

                    // The network tab reads the tree view model's state instead of
                    // ReferralViewModel state. Its back action switches to the dashboard tab
                    // through an intent rather than leaving the screen.
                    ReferralTab.NETWORK -> {
                        NetworkContent(
                            treeViewModel = treeViewModel,
                            treeState = treeState,
                            onBackToDashboard = {
                                viewModel.onIntent(ReferralIntent.SelectTab(ReferralTab.DASHBOARD))
                            },
                        )
                    }

                    ReferralTab.CHALLENGES -> {
                        ChallengesContent(
                            state = state,
                            onIntent = viewModel::onIntent,
                        )
                    }

                    // The earnings list shows its loading state from isActivityLoading, so it
                    // shares that flag with activity loading. Paging sends LoadMoreEarnings, and
                    // retrying withdrawals sends LoadWithdrawals.
                    ReferralTab.EARNINGS -> {
                        EarningsContent(
                            recentEarnings = state.recentEarnings,
                            levelBreakdown = state.levelStats,
                            withdrawals = state.withdrawals,
                            isEarningsLoading = state.isActivityLoading,
                            hasMoreEarnings = state.hasMoreEarnings,
                            isMoreEarningsLoading = state.isLoadingMoreEarnings,
                            onLoadMoreEarnings = {
                                viewModel.onIntent(ReferralIntent.LoadMoreEarnings)
                            },
                            isWithdrawalsLoading = state.isWithdrawalsLoading,
                            hasLoadedWithdrawals = state.hasLoadedWithdrawals,
                            withdrawalsError = state.withdrawalsError,
                            onRetryWithdrawals = {
                                viewModel.onIntent(ReferralIntent.LoadWithdrawals)
                            },
                        )
                    }

                    // Receives the leaderboard slice and its loading flag as separate arguments,
                    // and also receives the whole state.
                    ReferralTab.LEADERBOARD -> {
                        LeaderboardContent(
                            leaderboard = state.leaderboard,
                            isLoading = state.isLeaderboardLoading,
                            state = state,
                        )
                    }

                    // Team creation forwards the name and description unchanged inside CreateTeam,
                    // and retry reloads teams through LoadTeams.
                    ReferralTab.TEAMS -> {
                        TeamsContent(
                            teams = state.teams,
                            isLoading = state.isTeamsLoading,
                            error = state.teamsError,
                            onCreateTeam = { name, description ->
                                viewModel.onIntent(ReferralIntent.CreateTeam(name, description))
                            },
                            onRetry = { viewModel.onIntent(ReferralIntent.LoadTeams) },
                        )
                    }
                }
            }
        }

        // Gamification: Badge unlock dialog
        if (state.showBadgeUnlockDialog) {
            // The dialog appears only when the flag is set and unlockedBadge is non-null. If the
            // badge is null, nothing is drawn and no dismiss intent is sent.
            state.unlockedBadge?.let { badge ->
                val rarity =
                    when (badge.tier) {
                        // Maps the five referral tiers onto four design-system rarities, so
                        // PLATINUM and DIAMOND both show as LEGENDARY. Because the when is an
                        // expression, a new tier must be mapped here.
                        BadgeTier.BRONZE -> BadgeRarity.COMMON
                        BadgeTier.SILVER -> BadgeRarity.RARE
                        BadgeTier.GOLD -> BadgeRarity.EPIC
                        BadgeTier.PLATINUM, BadgeTier.DIAMOND -> BadgeRarity.LEGENDARY
                    }
                // A null iconUrl is replaced with the literal "medal". The trailing lambda is the
                // dialog's dismiss callback and sends DismissBadgeDialog.
                PNBadgeUnlockDialog(
                    GamificationBadge(
                        badge.id,
                        badge.name,
                        badge.description,
                        badge.iconUrl ?: "medal",
                        rarity,
                        100,
                    ),
                    100,
                ) {
                    viewModel.onIntent(ReferralIntent.DismissBadgeDialog)
                }
            }
        }

        // Gamification: Confetti animation overlay
        AnimatedVisibility(
            visible = state.showConfetti,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            // Both visibility and trigger come from showConfetti. onComplete sends
            // DismissConfetti, and once the view model clears that flag, AnimatedVisibility fades
            // the overlay out.
            PNConfettiOneShot(
                trigger = state.showConfetti,
                particleCount = 150,
                duration = 2500,
                onComplete = { viewModel.onIntent(ReferralIntent.DismissConfetti) },
                modifier = Modifier.fillMaxSize(),
            )
        }

        // Gamification: Onboarding dialog (show for new users or manual trigger)
        if (state.showOnboardingDialog || showOnboardingManual) {
            // Dismissing clears both flags, because either one alone keeps the dialog on screen.
            // DismissOnboarding is sent even when the dialog was opened manually.
            ReferralOnboardingDialog(
                onDismiss = {
                    showOnboardingManual = false
                    viewModel.onIntent(ReferralIntent.DismissOnboarding)
                },
            )
        }

        // Withdrawal dialog
        if (state.showWithdrawDialog) {
            // The dialog is fully controlled. Amount and wallet text live in view model state, and
            // each edit goes through an update intent before it appears in the field. maxAmount
            // comes from availableToWithdraw.
            WithdrawDialog(
                amount = state.withdrawAmount,
                wallet = state.withdrawWallet,
                maxAmount = state.availableToWithdraw,
                isLoading = state.withdrawInProgress,
                onAmountChange = { viewModel.onIntent(ReferralIntent.UpdateWithdrawAmount(it)) },
                onWalletChange = { viewModel.onIntent(ReferralIntent.UpdateWithdrawWallet(it)) },
                onConfirm = { viewModel.onIntent(ReferralIntent.ConfirmWithdraw) },
                onDismiss = { viewModel.onIntent(ReferralIntent.DismissWithdrawDialog) },
            )
        }

        // Error snackbar
        state.error?.let { error ->
            val errorMessage =
                when (error) {
                    is ReferralError.LoadingFailed ->
                        stringResource(R.string.referral_error_loading)

                    is ReferralError.InvalidWallet ->
                        stringResource(R.string.referral_error_invalid_wallet)

                    is ReferralError.MinWithdrawal ->
                        stringResource(R.string.referral_error_min_withdrawal)

                    is ReferralError.ClaimFailed ->
                        stringResource(R.string.referral_error_claim_failed)

                    is ReferralError.WalletNotBound ->
                        stringResource(R.string.referral_error_wallet_not_bound)

                    is ReferralError.WalletMismatch ->
                        stringResource(R.string.referral_error_wallet_mismatch)

                    is ReferralError.WithdrawalFailed ->
                        error.serverMessage.ifBlank {
                            // Reached only when serverMessage is blank, meaning empty or
                            // whitespace-only. A message of "  " shows this localized text, while
                            // "Insufficient balance" would be shown as it is.
                            stringResource(R.string.referral_error_withdrawal_failed)
                        }
                }
            // The Snackbar is composed directly instead of through a SnackbarHost, so it has no
            // timeout. It stays visible until DismissError clears state.error.
            Snackbar(
                modifier = Modifier.align(Alignment.BottomCenter).padding(PNRedesignSpacing.gapSmall),
                action = {
                    PNRedesignButton(
                        text = stringResource(R.string.referral_dismiss),
                        onClick = {
                            HapticUtils.performClick(view, hapticFeedback)
                            viewModel.onIntent(ReferralIntent.DismissError)
                        },
                        variant = PNRedesignButtonVariant.Text,
                        size = PNRedesignButtonSize.Sm,
                    )
                },
            ) {
                Text(errorMessage)
            }
        }
    }
}

/**
 * Network tab content - displays the referral tree and the auction dialog for selling a referral
 */
@Composable
private fun NetworkContent(
    treeViewModel: ReferralTreeViewModel,
    treeState: ReferralTreeState,
    onBackToDashboard: () -> Unit,
) {
    // The node being auctioned, where null means no dialog. Because it is remembered inside
    // NetworkContent, switching to another tab drops it together with the price text.
    var sellAuctionNode by remember { mutableStateOf<TreeNodeData?>(null) }
    // The default text equals the minimum price the confirm button accepts. It is reset on open,
    // on confirm and on cancel, but not on onDismissRequest; the next open resets it instead.
    var auctionPriceInput by remember { mutableStateOf("1000") }

    // Auction price dialog
    val node = sellAuctionNode
    // Copying the delegated var into a local val lets the compiler smart-cast it to non-null for
    // the dialog body and the lambdas below.
    if (node != null) {
        AlertDialog(
            onDismissRequest = { sellAuctionNode = null },
            title = {
                Text("Create Auction")
            },
            text = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Shows the nickname of the referral being auctioned through a formatted
                    // string resource.
                    Text(
                        text = stringResource(R.string.referral_auction_referral_name, node.nickname),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Text(
                        text = stringResource(R.string.referral_auction_min_price),
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    OutlinedTextField(
                        value = auctionPriceInput,
                        onValueChange = { price ->
                            auctionPriceInput = price.filter { c -> c.isDigit() || c == '.' }
                        },
                        label = { Text("Your price (USDT)") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        val price = auctionPriceInput.toDoubleOrNull() ?: 0.0
                        if (price >= 1000) {
                            // Reached only when the parsed price is at least 1000. For example,
                            // "999.99" leaves the dialog open with no message, while "1000" sends
                            // ConfirmSellAuction with the node's userId and the price as a Double.
                            treeViewModel.onIntent(
                                ReferralTreeIntent.ConfirmSellAuction(
                                    targetUserId = node.userId,
                                    startPricePnode = price,
                                ),
                            )
                            // The dialog closes as soon as the intent is sent; it does not wait
                            // for any result from the tree view model.
                            sellAuctionNode = null
                            auctionPriceInput = "1000"
                        }
                    },
                ) {
                    Text("Create Auction")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        sellAuctionNode = null
                        auctionPriceInput = "1000"
                    },
                ) {
                    Text("Cancel")
                }
            },
        )
    }

    // The tree is always composed, even while the auction dialog is open over it. Selecting,
    // refreshing and messaging are forwarded as intents, while selling only opens the local price
    // dialog with the price reset to "1000".
    TreeViewScreen(
        rootNode = treeState.rootNode,
        isLoading = treeState.isLoading,
        error = treeState.error,
        onBackClick = onBackToDashboard,
        onNodeSelect = { node ->
            treeViewModel.onIntent(ReferralTreeIntent.SelectNode(node))
        },
        onRefresh = {
            treeViewModel.onIntent(ReferralTreeIntent.Refresh)
        },
        onWriteMessage = { node ->
            treeViewModel.onIntent(ReferralTreeIntent.WriteMessage(node))
        },
        onSellOnAuction = { node ->
            auctionPriceInput = "1000"
            sellAuctionNode = node
        },
        modifier = Modifier.fillMaxSize(),
    )
}

/**
 * Gamification: Onboarding dialog for new users
 */
@Composable
private fun ReferralOnboardingDialog(onDismiss: () -> Unit) {
    // The same onDismiss handles both an outside tap or back press and the start button, so either
    // one closes the dialog and clears both flags in the caller.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                text = stringResource(R.string.referral_onboarding_title),
                textAlign = TextAlign.Center,
            )
        },
        text = {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("🎉", style = MaterialTheme.typography.displayLarge)
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = stringResource(R.string.referral_onboarding_description),
                    textAlign = TextAlign.Center,
                )
            }
        },
        confirmButton = {
            PNRedesignButton(
                text = stringResource(R.string.referral_onboarding_start),
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth(),
            )
        },
        containerColor = PNSemanticTheme.colors.surface,
    )
}
