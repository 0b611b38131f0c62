/*
 * Chooses one body for the wallet item of a lazy list, using flags the caller computes and the
 * ProfileState read through stateDelegate.value at each use. The body is a loading card, an empty
 * state, a balance card or a notice card. The when branches overlap, so the first match wins and
 * their order decides what shows. The composable keeps no state of its own. Connect and
 * change-wallet taps send ShowWalletConnectSheet through viewModel.onIntent, and the FAQ link
 * calls onNavigateToSupport.
 */
package com.raldenor.feature.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticColors
import com.raldenor.feature.profile.walletdetail.BalanceDetailCard

import java.math.BigDecimal

/**
 * Wallet item of the wallet detail list: a loading card, the empty state without a wallet address,
 * the server balance card, or the reference notice card.
 */
@Composable
internal fun LazyItemScope.WalletDetailScreenItemContent(
    isDarkTheme: Boolean,
    textPrimary: Color,
    textSecondary: Color,
    accentColor: Color,
    viewModel: ProfileViewModel,
    hasWalletAddress: Boolean,
    hasServerWalletData: Boolean,
    creditsPnode: BigDecimal?,
    stateDelegate: State<ProfileState>,
    semantic: PNSemanticColors,
    onNavigateToSupport: () -> Unit,
) {
    // Trace for isLoadingWallet = true with walletInfo present and hasWalletAddress = false: the
    // first two branches fail, so hasServerWalletData decides between the balance card and the
    // notice card.
    when {
        // The loading card shows only when nothing is cached yet. On a reload with walletInfo
        // already set, control falls through, so the balance card keeps its data instead of going
        // blank.
        stateDelegate.value.isLoadingWallet &&
            stateDelegate.value.walletInfo == null -> {
            // creditsPnode and the live tokenPrice are not passed on this path; the card gets only
            // null wallet data and the loading flag.
            BalanceDetailCard(
                walletInfo = null,
                tokenPrice = null,
                isLoading = true,
                isDarkTheme = isDarkTheme,
                textPrimary = textPrimary,
                textSecondary = textSecondary,
                accentColor = accentColor,
                onChangeWallet = { viewModel.onIntent(ProfileIntent.ShowWalletConnectSheet) },
            )
        }

        // The check for a load in progress stops the empty state from flashing while an address
        // may still arrive. With no address and a load running, the first branch shows the loading
        // card if nothing is cached.
        !hasWalletAddress && !stateDelegate.value.isLoadingWallet -> {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Spacer(Modifier.height(48.dp))
                Icon(
                    imageVector = Icons.Default.AccountBalanceWallet,
                    contentDescription = "Wallet",
                    modifier = Modifier.size(80.dp),
                    tint = semantic.textMuted,
                )
                Spacer(Modifier.height(24.dp))
                Text(
                    text = stringResource(R.string.wallet_empty_state_title),
                    color = textPrimary,
                    fontWeight = FontWeight.Bold,
                    style = PNRedesignTypography.number,
                )
                Spacer(Modifier.height(12.dp))
                Text(
                    text = stringResource(R.string.wallet_empty_state_hint),
                    color = textSecondary,
                    textAlign = TextAlign.Center,
                    style = PNRedesignTypography.infoNote,
                    modifier = Modifier.padding(horizontal = 32.dp),
                )
                Spacer(Modifier.height(24.dp))
                // This sends the same intent as the onChangeWallet lambdas on the balance cards,
                // so connecting and changing a wallet open one sheet.
                PNRedesignButton(
                    text = stringResource(R.string.wallet_empty_state_connect_button),
                    onClick = { viewModel.onIntent(ProfileIntent.ShowWalletConnectSheet) },
                    modifier = Modifier.fillMaxWidth(0.7f),
                )
                Spacer(Modifier.height(16.dp))
                // Navigation is left to the caller through onNavigateToSupport; the text only
                // applies the accent colour and underline.
                Text(
                    text = stringResource(R.string.wallet_empty_state_faq),
                    color = semantic.accent,
                    style = PNRedesignTypography.infoNote.copy(textDecoration = TextDecoration.Underline),
                    modifier = Modifier.clickable { onNavigateToSupport() },
                )
                Spacer(Modifier.height(48.dp))
            }
        }

        // At this point a load is either not running or walletInfo is already non-null. Passing
        // isLoadingWallet lets the card show a refresh over the existing data.
        hasServerWalletData -> {
            BalanceDetailCard(
                walletInfo = stateDelegate.value.walletInfo,
                creditsPnode = creditsPnode,
                tokenPrice = stateDelegate.value.tokenPrice,
                isLoading = stateDelegate.value.isLoadingWallet,
                isDarkTheme = isDarkTheme,
                textPrimary = textPrimary,
                textSecondary = textSecondary,
                accentColor = accentColor,
                onChangeWallet = { viewModel.onIntent(ProfileIntent.ShowWalletConnectSheet) },
            )
        }

        else -> {
            // This is reached when there is no server wallet data and either an address is present
            // or a load is running with walletInfo cached.
            ReferenceWalletNoticeCard(
                textPrimary = textPrimary,
                textSecondary = textSecondary,
            )
        }
    }
}
