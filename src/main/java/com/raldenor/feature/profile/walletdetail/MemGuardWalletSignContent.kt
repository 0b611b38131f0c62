/*
 * Renders the wallet-detail screen for signing with a wallet: a scaffold with a titled top bar,
 * and a padded scrolling list holding one sign panel. Each panel action first passes the
 * state.accepts check. Three navigation actions then go to their own callbacks, and every other
 * action goes to onAction.
 */
package com.raldenor.feature.profile.walletdetail

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.PNTopBar
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.feature.profile.R
import com.raldenor.feature.profile.component.MemGuardWalletSignPanel
import com.raldenor.feature.profile.component.MemGuardWalletSignPanelAction
import com.raldenor.feature.profile.component.MemGuardWalletSignPanelState
import com.raldenor.feature.profile.component.accepts

@Composable
fun MemGuardWalletSignContent(
    state: MemGuardWalletSignPanelState,
    onBack: () -> Unit,
    onOpenWalletChange: () -> Unit,
    onSignIn: () -> Unit,
    onAction: (MemGuardWalletSignPanelAction) -> Unit,
) {
    // System back calls onBack, just as the top bar's back button does, while this screen is
    // composed.
    BackHandler(onBack = onBack)
    PNRedesignScaffold(
        topBar = {
            PNTopBar(
                title = stringResource(R.string.wallet_details_title),
                onBackClick = onBack,
            )
        },
    ) { contentPadding ->
        val insets = contentPadding.sanitizedPaddingValues()
        // Consuming the applied insets stops imePadding from adding the same space again, so the
        // list clears the keyboard by the right amount.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(insets)
                .consumeWindowInsets(insets)
                .imePadding(),
            contentPadding = PaddingValues(16.dp),
        ) {
            // The remember below is keyed on the state and on all four callbacks, so the filter
            // never runs against a stale state or calls an outdated callback.
            item {
                // Navigation actions are handled here; everything else is forwarded to onAction.
                val onPanelAction = remember(state, onBack, onOpenWalletChange, onSignIn, onAction) {
                    { action: MemGuardWalletSignPanelAction ->
                        if (state.accepts(action)) {
                            // Actions that the current state rejects are dropped silently.
                            when (action) {
                                // Returning to purchase is handled as a back press.
                                MemGuardWalletSignPanelAction.ReturnToPurchase -> onBack()
                                MemGuardWalletSignPanelAction.OpenWalletChange -> onOpenWalletChange()
                                MemGuardWalletSignPanelAction.OpenSignIn -> onSignIn()
                                else -> onAction(action)
                            }
                        }
                    }
                }
                // The panel gets only the filtered lambda, never onAction directly.
                MemGuardWalletSignPanel(
                    state = state,
                    onAction = onPanelAction,
                )
            }
        }
    }
}
