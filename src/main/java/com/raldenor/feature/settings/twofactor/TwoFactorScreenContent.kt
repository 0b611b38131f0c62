/*
 * Shows the two-factor setup step: a heading, a 200 dp QR code built from qrCodeUrl, a
 * manual-entry hint and the pending secret in a monospace font. Tapping the secret copies it to
 * the clipboard and then launches a confirmation snackbar in the caller's coroutine scope. The
 * caller supplies the clipboard, scope, context and snackbar host, so the composable keeps no
 * state of its own beyond the remembered click handler.
 */
package com.raldenor.feature.settings.twofactor

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.haptic.hapticClickable
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.feature.devices.QrCodeImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.TwoFactorScreenContent(
    qrCodeUrl: String,
    clipboardManager: ClipboardManager,
    pendingSecret: String,
    scope: CoroutineScope,
    context: Context,
    snackbarHostState: SnackbarHostState,
) {
    // Centers every child horizontally, with 16 dp gaps around the QR code and 8 dp before the
    // secret.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = stringResource(R.string.two_factor_scan_qr),
                color = LocalPNRedesignColors.current.textPrimary,
                style = PNRedesignTypography.blockName,
            )

            Spacer(modifier = Modifier.height(16.dp))

            // The QR code encodes the whole qrCodeUrl string as given; the manual secret below
            // offers the same setup as text.
            QrCodeImage(
                content = qrCodeUrl,
                size = 200.dp,
            )

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = stringResource(R.string.two_factor_manual_entry),
                color = LocalPNRedesignColors.current.textNote,
                style = PNRedesignTypography.hint,
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Tapping the secret copies it and shows a confirmation
            val copyToClipboard = remember(clipboardManager, pendingSecret, scope, context) {
                {
                    // ClipboardManager.setText takes an AnnotatedString, so the plain secret is
                    // wrapped first.
                    clipboardManager.setText(AnnotatedString(pendingSecret))
                    // launch returns at once, so the click handler does not wait for the snackbar.
                    scope.launch {
                        showSecretCopiedSnackbar(snackbarHostState, context)
                    }
                    // Ending with Unit makes the lambda return Unit instead of the Job returned by
                    // launch.
                    Unit
                }
            }
            Text(
                text = pendingSecret,
                color = LocalPNRedesignColors.current.primaryCyan,
                style = PNRedesignTypography.infoNote.copy(
                    fontFamily = PNFonts.mono,
                ),
                modifier = Modifier
                    .hapticClickable(
                        onClick = copyToClipboard,
                    ),
            )
        }
}
