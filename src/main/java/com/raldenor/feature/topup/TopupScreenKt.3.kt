package com.raldenor.feature.topup

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

// Status step: draws the transaction state, its hints, the invoice card and the explorer link.
@Composable
private fun StatusStep(
    state: TopupState,
    onIntent: (TopupIntent) -> Unit,
    showMessage: (String) -> Unit
) {
    val c = LocalPNRedesignColors.current

    // Pulse animation for confirming state
    val infiniteTransition = rememberInfiniteTransition(label = "topup_anim")
    // Created outside the status branch so the same transition survives status changes. It runs in
    // every state but only CONFIRMING applies it: scale 1.0 to 1.15 over 1000 ms, then back.
    val pulseScale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.15f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulse"
    )

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // Status icon
        when (state.txStatus) {
            TopupStatus.PENDING -> {
                PNRedesignLoadingIndicator(size = PNRedesignLoadingSize.Lg, modifier = Modifier.size(48.dp))
            }
            TopupStatus.CONFIRMING -> {
                // Same size as the PENDING indicator. Only the scale modifier tells the two states
                // apart.
                PNRedesignLoadingIndicator(
                    size = PNRedesignLoadingSize.Lg,
                    modifier = Modifier.size(48.dp).scale(pulseScale)
                )
            }
            TopupStatus.SUCCESS -> {
                Icon(Icons.Filled.CheckCircle, "Success", tint = c.success, modifier = Modifier.size(48.dp))
            }
            TopupStatus.FAILED -> {
                Icon(Icons.Filled.Error, "Failed", tint = c.error, modifier = Modifier.size(48.dp))
            }
            // IDLE draws no icon, but the spacer and status message below still render.
            TopupStatus.IDLE -> {}
        }

        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))

        // Status message
        Text(
            text = state.statusMessage,
            style = PNRedesignTypography.blockName,
            textAlign = TextAlign.Center
        )

        // Confirmation progress (only when confirming)
        if (state.txStatus == TopupStatus.CONFIRMING) {
            // Falls back to 15 confirmations when no contracts are loaded, and the hint below is
            // given three times that value, e.g. 15 and 45.
            val minConf = state.contracts?.minConfirmations ?: 15
            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
            // Passes the current confirmation count first and the required minimum second.
            Text(
                text = stringResource(R.string.topup_confirmations_format, state.confirmations, minConf),
                style = PNRedesignTypography.hint,
                color = PNSemanticTheme.colors.textSecondary
            )
            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
            Text(
                text = stringResource(R.string.topup_confirmations_hint, minConf, minConf * 3),
                style = PNRedesignTypography.hint,
                color = PNSemanticTheme.colors.textSecondary
            )
        }

        // Invoice card (show while waiting for TX hash)
        state.invoice?.let { invoice ->
            if (state.txStatus == TopupStatus.PENDING && state.txHash.isBlank()) {
                Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))
                InvoiceCard(invoice, onIntent, showMessage)
            }
        }

        // Tx hash input (visible while PENDING with no tx hash yet)
        if (state.txStatus == TopupStatus.PENDING && state.txHash.isBlank() && state.invoice != null) {
            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))
            PNRedesignTextField(
                value = state.txHashInput,
                onValueChange = { onIntent(TopupIntent.UpdateTxHash(it)) },
                label = stringResource(R.string.topup_tx_hash_label),
                placeholder = stringResource(R.string.topup_tx_placeholder),
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )
            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
            Text(
                text = stringResource(R.string.topup_tx_hash_hint),
                style = PNRedesignTypography.hint,
                color = PNSemanticTheme.colors.textSecondary
            )
            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
            // Disabled while the input is empty or whitespace only, so SubmitTxHash is never sent
            // without text.
            PNRedesignButton(
                text = stringResource(R.string.topup_verify_tx),
                onClick = { onIntent(TopupIntent.SubmitTxHash) },
                modifier = Modifier.fillMaxWidth(),
                enabled = state.txHashInput.isNotBlank(),
            )
        }

        // BSCScan link
        if (state.txExplorerUrl.isNotBlank()) {
            // Read during composition because the click lambda is not composable and cannot read
            // composition locals itself.
            val context = LocalContext.current
            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
            Text(
                text = stringResource(R.string.topup_view_bscscan),
                style = PNRedesignTypography.hint,
                color = c.primaryCyan,
                modifier = Modifier.clickable {
                    // startActivity throws when no installed app can open the URL, and the catch
                    // turns that into a silent no-op tap.
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(state.txExplorerUrl))
                        context.startActivity(intent)
                    } catch (_: Exception) { }
                }
            )
        }
    }
}
