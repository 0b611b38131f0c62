package com.raldenor.feature.settings.twofactor

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import kotlinx.coroutines.CoroutineScope

/** Intro block: whether two-factor sign-in is on. */
@Composable
internal fun ColumnScope.TwoFactorIntroBlock(state: TwoFactorState) {
    TwoFactorStatusContent(rememberUpdatedState(state)).invoke(this)
}

/** Setup step 1: the QR code and the secret for manual entry. */
@Composable
internal fun ColumnScope.QrCodeBlock(
    qrCodeUrl: String,
    clipboardManager: ClipboardManager,
    secret: String,
    scope: CoroutineScope,
    context: Context,
    snackbarHostState: SnackbarHostState,
) {
    TwoFactorScreenContent(qrCodeUrl, clipboardManager, secret, scope, context, snackbarHostState)
}

/** Setup step 2: the authenticator code that confirms enabling. */
@Composable
internal fun ColumnScope.SecretBlock(viewModel: TwoFactorViewModel, state: TwoFactorState) {
    val block = TwoFactorCodeBlock(viewModel, rememberUpdatedState(state))
    with(block) { Content() }
}

/** Shown while two-factor sign-in is on: the button that opens the disable dialog. */
@Composable
internal fun ColumnScope.DisabledBlock(onShowDisableDialog: () -> Unit, state: TwoFactorState) {
    val requested = remember { mutableStateOf(false) }
    LaunchedEffect(requested.value) {
        if (requested.value) {
            requested.value = false
            onShowDisableDialog()
        }
    }
    val block = TwoFactorManageBlock(requested, rememberUpdatedState(state))
    with(block) { Content() }
}

/** The one-time backup codes, one per line. */
@Composable
internal fun BackupCodesList(backupCodes: List<String>) {
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        backupCodes.forEach { code ->
            Text(
                text = code,
                style = PNRedesignTypography.hint.copy(fontFamily = PNFonts.mono),
                color = LocalPNRedesignColors.current.textPrimary,
            )
        }
    }
}
