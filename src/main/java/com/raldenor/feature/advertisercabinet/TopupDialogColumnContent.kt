/*
 * Draws the wallet step of a top-up flow inside a column that the caller supplies, choosing
 * between two layouts by state.walletConnected. Before connection, the user types an address and
 * presses a connect button; both actions only emit AdvertiserCabinetIntent values through
 * onIntent. After connection, a compact row shows a wallet icon, a status label, a shortened
 * address and a network pill. No state is kept here: every value shown is read from
 * TopupFlowState, so the screen changes only after the intent's handler updates that state.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/**
 * Holds only what it renders from: colours, the current flow state and the callback for user
 * actions; a new instance is needed to show a changed state.
 */
internal class TopupDialogColumnContent(
    private val palette: AdvertiserPalette,
    private val state: TopupFlowState,
    private val onIntent: (AdvertiserCabinetIntent) -> Unit,
) {
    /**
     * Being an operator invoke, an instance is called like a function with the caller's
     * ColumnScope.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        with(scope) {
            Column(verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
                Text(
                    text = stringResource(R.string.adv_wallet),
                    style = PNRedesignTypography.infoNote,
                    fontWeight = FontWeight.Bold,
                    color = palette.text,
                )
                // A false walletConnected shows the entry form and a true one shows the connected
                // summary; the two are never shown together.
                if (!state.walletConnected) {
                    // The field is controlled: its text is always state.walletAddressInput, so a
                    // keystroke appears only once the update intent has written the new text back
                    // into the state.
                    OutlinedTextField(
                        value = state.walletAddressInput,
                        onValueChange = { onIntent(AdvertiserCabinetIntent.UpdateTopupWalletAddress(it)) },
                        label = { Text(stringResource(R.string.adv_wallet_address)) },
                        placeholder = { Text("0x...", fontFamily = PNFonts.mono) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Text(
                        text = stringResource(R.string.adv_wallet_hint),
                        style = PNRedesignTypography.hint,
                        color = palette.textMuted,
                    )
                    // The button stays disabled while the input is empty or only whitespace, so
                    // connecting is never requested without some typed text; the address is not
                    // otherwise checked here.
                    PNRedesignButton(
                        text = stringResource(R.string.adv_connect_metamask),
                        onClick = { onIntent(AdvertiserCabinetIntent.TopupConnectWallet) },
                        enabled = state.walletAddressInput.isNotBlank(),
                        modifier = Modifier.fillMaxWidth(),
                    )
                } else {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(
                            modifier = Modifier
                                .size(40.dp)
                                .clip(RoundedCornerShape(PNRedesignRadius.small))
                                .background(palette.greenBg),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(Icons.Outlined.AccountBalanceWallet, "Billing", Modifier.size(20.dp), palette.green)
                        }
                        Spacer(Modifier.width(PNRedesignSpacing.gapXSmall))
                        // The weight lets the label column take all the width left over, which
                        // keeps the pill at the row's trailing edge.
                        Column(Modifier.weight(1f)) {
                            Text(
                                stringResource(R.string.adv_connected),
                                color = palette.green,
                                fontWeight = FontWeight.SemiBold,
                                style = PNRedesignTypography.hint,
                            )
                            // Shows the first 8 and last 6 characters, so a 42-character address
                            // gives 8 + 3 + 6 = 17 shown characters. With fewer than 14
                            // characters, the two parts overlap, and an empty address shows just
                            // "...".
                            Text(
                                "${state.walletAddress.take(8)}...${state.walletAddress.takeLast(6)}",
                                color = palette.text,
                                fontFamily = PNFonts.mono,
                                style = PNRedesignTypography.hint,
                            )
                        }
                        Pill("BSC", palette.greenBg, palette.green)
                    }
                }
            }
        }
    }
}
