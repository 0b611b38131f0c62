/*
 * Renders the two-factor settings screen and its two dialogs from the view model's state flow and
 * its one-shot effect flow. The state picks one of three bodies. Setup blocks show when a pending
 * secret and a QR URL both exist, a disable block shows when 2FA is enabled, and an enable button
 * shows otherwise. User actions go back as TwoFactorIntent values through viewModel.onIntent.
 * Effects come back through one collector that shows snackbars or flips the dialog flags. Each
 * dialog reports only through callbacks, so this screen alone decides whether a dialog is visible.
 */
package com.raldenor.feature.settings.twofactor

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNAnimatedIcon
import com.raldenor.core.designsystem.component.PNTextField
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import kotlinx.coroutines.launch

@Composable
fun TwoFactorScreen(
    onNavigateBack: () -> Unit,
    viewModel: TwoFactorViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // screen shows the latest state once it is visible again.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The effect collector, the copy callback and the scaffold's SnackbarHost all share this one
    // remembered host, so their messages queue in the same place.
    val snackbarHostState = remember { SnackbarHostState() }
    val clipboardManager = LocalClipboardManager.current
    // The context resolves string resources inside the effect collector and a coroutine, where the
    // composable stringResource cannot be called.
    val context = LocalContext.current
    // This scope is bound to the composition. The copy click needs it because onClick is not a
    // suspend function, while showSnackbar is.
    val scope = rememberCoroutineScope()
    // Plain remember, so the disable dialog flag resets to false on a configuration change. The
    // backup codes flag is saveable, so that dialog stays open across one.
    var showDisableDialog by remember { mutableStateOf(false) }
    var showBackupCodesDialog by rememberSaveable { mutableStateOf(false) }

    // Back presses call onNavigateBack directly instead of going through the default back
    // dispatch.
    BackHandler(onBack = onNavigateBack)

    // The Unit key starts this collector once when the screen enters composition and cancels it
    // when the screen leaves. showSnackbar suspends until the snackbar is gone, so effects are
    // handled one by one. A Disabled2FA that arrives while an error snackbar is showing closes the
    // dialog only after that snackbar ends.
    LaunchedEffect(Unit) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is TwoFactorEffect.ShowError -> snackbarHostState.showSnackbar(effect.message)

                is TwoFactorEffect.ShowErrorRes -> snackbarHostState.showSnackbar(context.getString(effect.messageRes))

                is TwoFactorEffect.Enabled2FA -> {
                    // This only raises the flag. The dialog appears only while state.backupCodes
                    // is non-null, so it shows the codes that came with the enable request.
                    showBackupCodesDialog = true
                }

                is TwoFactorEffect.Disabled2FA -> {
                    // Only the success effect closes the dialog. On ShowError or ShowErrorRes the
                    // dialog stays open with the typed password and code, and the error shows as a
                    // snackbar behind it.
                    showDisableDialog = false
                }
            }
        }
    }

    // Disable 2FA dialog
    if (showDisableDialog) {
        // While the flag is false the dialog is out of composition, so its saveable password and
        // code are dropped, and each reopening starts with empty fields.
        DisableDialog(
            onDismiss = { showDisableDialog = false },
            onConfirm = { password, code ->
                viewModel.onIntent(TwoFactorIntent.Disable(password, code))
            },
        )
    }

    // Backup codes dialog
    state.backupCodes?.let { backupCodes ->
        if (showBackupCodesDialog) {
            // Copy joins the codes with newlines. For example ["a1", "b2"] becomes "a1\nb2" on the
            // clipboard. The confirmation snackbar is launched in scope because the click handler
            // cannot suspend.
            BackupCodesDialog(
                backupCodes = backupCodes,
                onDismiss = { showBackupCodesDialog = false },
                onCopy = {
                    val codesText = backupCodes.joinToString("\n")
                    clipboardManager.setText(AnnotatedString(codesText))
                    scope.launch {
                        // The snackbar text is resolved through context because this runs in a
                        // coroutine, not in composition.
                        snackbarHostState.showSnackbar(
                            context.getString(R.string.two_factor_codes_copied)
                        )
                    }
                },
            )
        }
    }

    // innerPadding passes through sanitizedPaddingValues before the screen's own horizontal and
    // vertical padding is added. The column scrolls, so tall setup content stays reachable.
    PNRedesignScaffold(
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding.sanitizedPaddingValues())
                .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal)
                .padding(vertical = 16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Header: shield icon + title
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The icon's active look follows state.isEnabled, so it changes as soon as
                // enabling or disabling succeeds.
                PNAnimatedIcon(
                    icon = Icons.Default.Security,
                    contentDescription = "Two-factor",
                    isActive = state.isEnabled,
                    activeColor = LocalPNRedesignColors.current.secondaryLime.copy(alpha = 0.16f),
                )
                Text(
                    text = stringResource(R.string.two_factor_header),
                    style = PNRedesignTypography.blockName,
                    color = LocalPNRedesignColors.current.primaryCyan,
                )
            }

            // Spacing below the header is 8dp, then 24dp before and after the intro block, and
            // 16dp between the two setup blocks.
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = stringResource(R.string.two_factor_description),
                style = PNRedesignTypography.infoNote,
                color = LocalPNRedesignColors.current.textNote,
            )

            Spacer(modifier = Modifier.height(24.dp))

            // Block 1: intro
            PNRedesignBlock {
                // The intro block gets the whole state and is shown in every case, above whichever
                // of the three bodies follows.
                TwoFactorIntroBlock(state)
            }

            Spacer(modifier = Modifier.height(24.dp))

            // Block 2: Setup (QR + secret) - shown when both a pending secret and a QR code URL are available
            val secret = state.pendingSecret
            // The two properties are copied into locals so that the null check smart-casts them.
            // QrCodeBlock then receives non-null values, which a direct read of state properties
            // would not allow.
            val qr = state.qrCodeUrl
            // Branch order matters. A pending setup wins over isEnabled, so if both a secret and a
            // QR URL exist while isEnabled is true, the setup blocks show and the disable block
            // does not.
            if (secret != null && qr != null) {
                PNRedesignBlock {
                    // The clipboard manager, scope, context and snackbar host are passed down so
                    // that this block can copy and report with the same host as the rest of the
                    // screen.
                    QrCodeBlock(qr, clipboardManager, secret, scope, context, snackbarHostState)
                }

                Spacer(modifier = Modifier.height(16.dp))

                PNRedesignBlock {
                    // SecretBlock receives the view model itself, not a callback, so it can send
                    // intents directly.
                    SecretBlock(viewModel, state)
                }
            } else if (state.isEnabled) {
                // Block 3: Disable (shown when 2FA is enabled)
                PNRedesignBlock {
                    // The callback only raises the flag. DisableDialog is drawn by the check near
                    // the top on the next recomposition, outside this scroll column.
                    DisabledBlock(
                        onShowDisableDialog = { showDisableDialog = true },
                        state
                    )
                }
            } else {
                // Enable button (shown when no pending setup and not enabled)
                PNRedesignButton(
                    text = stringResource(R.string.two_factor_enable),
                    onClick = { viewModel.onIntent(TwoFactorIntent.StartEnable) },
                    modifier = Modifier.fillMaxWidth(),
                    isLoading = state.isLoading,
                )
            }
        }
    }
}

// --- Disable Dialog ---

@Composable
private fun DisableDialog(
    onDismiss: () -> Unit,
    onConfirm: (String, String) -> Unit,
) {
    // rememberSaveable keeps the typed password and code across a configuration change while the
    // dialog stays open.
    var password by rememberSaveable { mutableStateOf("") }
    var code by rememberSaveable { mutableStateOf("") }

    // The confirm button is enabled only when the password is non-empty and the code has exactly
    // six characters. For example "12345" leaves it disabled and "123456" enables it. Confirming
    // only sends the intent; the screen closes the dialog on Disabled2FA.
    PNRedesignDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            PNRedesignButton(
                text = stringResource(R.string.two_factor_disable),
                onClick = { onConfirm(password, code) },
                variant = PNRedesignButtonVariant.Text,
                enabled = password.isNotEmpty() && code.length == 6,
            )
        },
        dismissButton = {
            PNRedesignButton(
                text = stringResource(R.string.common_cancel),
                onClick = onDismiss,
                variant = PNRedesignButtonVariant.Text,
            )
        },
        title = {
            Icon(
                Icons.Default.Warning,
                contentDescription = null,
                modifier = Modifier.size(36.dp),
                tint = LocalPNRedesignColors.current.warning,
            )
        },
        text = {
            Column {
                Text(
                    text = stringResource(R.string.two_factor_disable_message),
                    style = PNRedesignTypography.infoNote,
                )
                Spacer(modifier = Modifier.height(16.dp))
                PNTextField(
                    value = password,
                    onValueChange = { password = it },
                    label = stringResource(R.string.common_password),
                    isPassword = true,
                )
                Spacer(modifier = Modifier.height(12.dp))
                // Non-digits are removed first, then the text is cut to six characters. Pasting
                // "12 34-567" gives "1234567" and then "123456", so the code can never exceed the
                // length the confirm check wants.
                PNTextField(
                    value = code,
                    onValueChange = { code = it.filter { c -> c.isDigit() }.take(6) },
                    label = stringResource(R.string.two_factor_code_label),
                    keyboardType = KeyboardType.Number,
                )
            }
        },
    )
}

// --- Backup Codes Dialog ---

@Composable
private fun BackupCodesDialog(
    backupCodes: List<String>,
    onDismiss: () -> Unit,
    onCopy: () -> Unit,
) {
    // The copy button calls onCopy and then onDismiss, so copying also closes the dialog. OK only
    // closes it. After either one, the dialog can come back only when the flag is raised again by
    // another Enabled2FA effect.
    PNRedesignDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            PNRedesignButton(
                text = stringResource(R.string.two_factor_copy_codes),
                onClick = {
                    onCopy()
                    onDismiss()
                },
                variant = PNRedesignButtonVariant.Text,
            )
        },
        dismissButton = {
            PNRedesignButton(
                text = stringResource(R.string.common_ok),
                onClick = onDismiss,
                variant = PNRedesignButtonVariant.Text,
            )
        },
        title = {
            Icon(
                Icons.Default.VpnKey,
                contentDescription = null,
                modifier = Modifier.size(36.dp),
                tint = LocalPNRedesignColors.current.primaryCyan,
            )
        },
        text = {
            Column {
                Text(
                    text = stringResource(R.string.two_factor_backup_codes_message),
                    style = PNRedesignTypography.infoNote,
                )
                Spacer(modifier = Modifier.height(12.dp))
                PNRedesignBlock {
                    // The list sits inside a block under the explanatory message. Copying uses the
                    // same backupCodes list shown here.
                    BackupCodesList(backupCodes)
                }
            }
        },
    )
}
