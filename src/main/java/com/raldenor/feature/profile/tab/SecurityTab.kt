package com.raldenor.feature.profile.tab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.profile.LoginEvent
import com.raldenor.feature.profile.ProfileIntent
import com.raldenor.feature.profile.ProfileState
import com.raldenor.feature.profile.R
import com.raldenor.feature.profile.UserSession
import java.time.format.DateTimeFormatter

private val SecurityDateFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

/**
 * Security tab: two-factor entry point, contact verification, password change/set, active sessions
 * and login history. Sessions and history are requested once when the tab is first shown.
 */
@Composable
fun SecurityTab(
    state: ProfileState,
    onIntent: (ProfileIntent) -> Unit,
    onNavigateToTwoFactor: () -> Unit,
) {
    LaunchedEffect(Unit) { onIntent(ProfileIntent.LoadSecurity) }

    var showPasswordDialog by rememberSaveable { mutableStateOf(false) }
    var showRevokeAllDialog by rememberSaveable { mutableStateOf(false) }
    val profile = state.profile

    if (state.isLoading && profile == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { PNRedesignLoadingIndicator() }
        return
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.profile_two_factor)) {
                Text(
                    text = stringResource(if (profile?.totpEnabled == true) com.raldenor.core.common.R.string.two_factor_status_enabled else com.raldenor.core.common.R.string.two_factor_status_disabled),
                    color = PNSemanticTheme.colors.textSecondary,
                    style = PNRedesignTypography.infoNote,
                )
                PNRedesignButton(
                    text = stringResource(R.string.profile_2fa_manage_action),
                    onClick = onNavigateToTwoFactor,
                    modifier = Modifier.fillMaxWidth(),
                    variant = PNRedesignButtonVariant.Secondary,
                )
            }
        }
        if (profile != null) {
            item {
                PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.profile_verification)) {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        VerificationRow(
                            label = stringResource(R.string.profile_email),
                            value = profile.email,
                            verified = profile.emailVerified,
                            onVerify = { onIntent(ProfileIntent.VerifyEmail) },
                        )
                        profile.phone?.takeIf { it.isNotBlank() }?.let { phone ->
                            VerificationRow(
                                label = stringResource(R.string.profile_phone),
                                value = phone,
                                verified = profile.phoneVerified,
                                onVerify = { onIntent(ProfileIntent.VerifyPhone) },
                            )
                        }
                    }
                }
            }
            item {
                PNRedesignBlock(
                    modifier = Modifier.fillMaxWidth(),
                    title = stringResource(if (profile.hasPassword) R.string.profile_password_update else R.string.profile_set_password),
                ) {
                    if (!profile.hasPassword) {
                        Text(stringResource(R.string.profile_set_password_hint), color = PNSemanticTheme.colors.textSecondary, style = PNRedesignTypography.hint)
                    }
                    PNRedesignButton(
                        text = stringResource(if (profile.hasPassword) R.string.profile_change_password else R.string.profile_set_password_action),
                        onClick = { showPasswordDialog = true },
                        modifier = Modifier.fillMaxWidth(),
                        variant = PNRedesignButtonVariant.Secondary,
                    )
                }
            }
        }
        item {
            PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.profile_active_sessions)) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    state.sessions.forEachIndexed { index, session ->
                        if (index > 0) HorizontalDivider(color = PNSemanticTheme.colors.borderSubtle)
                        SessionRow(session, onRevoke = { onIntent(ProfileIntent.RevokeSession(session.id)) })
                    }
                    if (state.sessions.count { !it.isCurrent } > 0) {
                        PNRedesignButton(
                            text = stringResource(R.string.profile_revoke_all),
                            onClick = { showRevokeAllDialog = true },
                            modifier = Modifier.fillMaxWidth(),
                            variant = PNRedesignButtonVariant.Danger,
                        )
                    }
                }
            }
        }
        if (state.loginHistory.isNotEmpty()) {
            item {
                Text(stringResource(R.string.profile_login_history), fontWeight = FontWeight.Bold, style = PNRedesignTypography.blockName)
            }
            items(state.loginHistory.take(20), key = { it.id }) { event -> LoginEventRow(event) }
        }
    }

    if (showPasswordDialog && profile != null) {
        PasswordDialog(
            hasPassword = profile.hasPassword,
            onDismiss = { showPasswordDialog = false },
            onSubmit = { current, new, confirm ->
                showPasswordDialog = false
                onIntent(
                    if (profile.hasPassword) ProfileIntent.ChangePassword(current, new, confirm)
                    else ProfileIntent.SetPassword(new, confirm)
                )
            },
        )
    }
    if (showRevokeAllDialog) {
        AlertDialog(
            onDismissRequest = { showRevokeAllDialog = false },
            title = { Text(stringResource(R.string.profile_revoke_all_title)) },
            text = { Text(stringResource(R.string.profile_revoke_all_message)) },
            confirmButton = {
                TextButton(onClick = {
                    showRevokeAllDialog = false
                    onIntent(ProfileIntent.RevokeAllSessions)
                }) { Text(stringResource(R.string.profile_revoke_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { showRevokeAllDialog = false }) { Text(stringResource(R.string.profile_cancel)) }
            },
            containerColor = PNSemanticTheme.colors.surface,
        )
    }
    if (state.showVerificationDialog) {
        VerificationDialog(state, onIntent)
    }
}

@Composable
private fun VerificationRow(label: String, value: String, verified: Boolean, onVerify: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(label, color = PNSemanticTheme.colors.textSecondary, style = PNRedesignTypography.hint)
            Text(value, style = PNRedesignTypography.infoNote, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        if (verified) {
            Text("✓", color = PNSemanticTheme.colors.success, fontWeight = FontWeight.Bold, style = PNRedesignTypography.blockName)
        } else {
            PNRedesignButton(
                text = stringResource(R.string.profile_verify_action),
                onClick = onVerify,
                variant = PNRedesignButtonVariant.Ghost,
                size = PNRedesignButtonSize.Sm,
            )
        }
    }
}

@Composable
private fun SessionRow(session: UserSession, onRevoke: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = session.deviceName ?: session.deviceType ?: stringResource(R.string.profile_unknown_device),
                fontWeight = FontWeight.Medium,
                style = PNRedesignTypography.infoNote,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = "${session.ipAddress.ifBlank { stringResource(R.string.profile_unknown_ip) }} · " +
                    "${stringResource(R.string.profile_last_active)} ${session.lastActiveAt.format(SecurityDateFormat)}",
                color = PNSemanticTheme.colors.textSecondary,
                style = PNRedesignTypography.hint,
            )
        }
        if (session.isCurrent) {
            Text(stringResource(R.string.profile_current_session), color = PNSemanticTheme.colors.accent, style = PNRedesignTypography.hint)
        } else {
            TextButton(onClick = onRevoke) {
                Text(stringResource(R.string.profile_revoke_confirm), color = PNSemanticTheme.colors.error)
            }
        }
    }
}

@Composable
private fun LoginEventRow(event: LoginEvent) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Column(Modifier.weight(1f)) {
            Text(event.eventType.replace('_', ' ').replaceFirstChar { it.uppercase() }, style = PNRedesignTypography.infoNote)
            Text(event.ipAddress.ifBlank { stringResource(R.string.profile_unknown_ip) }, color = PNSemanticTheme.colors.textSecondary, style = PNRedesignTypography.hint)
        }
        Text(event.createdAt.format(SecurityDateFormat), color = PNSemanticTheme.colors.textSecondary, style = PNRedesignTypography.hint)
    }
}

@Composable
private fun PasswordDialog(
    hasPassword: Boolean,
    onDismiss: () -> Unit,
    onSubmit: (current: String, new: String, confirm: String) -> Unit,
) {
    var current by remember { mutableStateOf("") }
    var new by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(if (hasPassword) R.string.profile_change_password else R.string.profile_set_password)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (hasPassword) PasswordField(current, { current = it }, stringResource(R.string.profile_current_password))
                PasswordField(new, { new = it }, stringResource(R.string.profile_new_password))
                PasswordField(confirm, { confirm = it }, stringResource(R.string.profile_confirm_password))
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onSubmit(current, new, confirm) },
                enabled = new.isNotEmpty() && confirm.isNotEmpty() && (!hasPassword || current.isNotEmpty()),
            ) { Text(stringResource(R.string.profile_save)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.profile_cancel)) } },
        containerColor = PNSemanticTheme.colors.surface,
    )
}

@Composable
private fun PasswordField(value: String, onValueChange: (String) -> Unit, label: String) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        modifier = Modifier.fillMaxWidth(),
    )
}

/** Email/phone code dialog driven by the verification fields of ProfileState. */
@Composable
private fun VerificationDialog(state: ProfileState, onIntent: (ProfileIntent) -> Unit) {
    val isEmail = state.verificationType == "email"
    AlertDialog(
        onDismissRequest = { onIntent(ProfileIntent.DismissVerificationDialog) },
        title = { Text(stringResource(if (isEmail) R.string.profile_verification_title_email else R.string.profile_verification_title_phone)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (state.verificationCodeSent) {
                    Text(stringResource(R.string.profile_verification_code_sent), color = PNSemanticTheme.colors.textSecondary, style = PNRedesignTypography.hint)
                    OutlinedTextField(
                        value = state.verificationCodeInput,
                        onValueChange = { onIntent(ProfileIntent.VerificationCodeChanged(it)) },
                        label = { Text(stringResource(R.string.profile_verification_enter_code)) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    TextButton(
                        onClick = { onIntent(ProfileIntent.SendVerificationCode) },
                        enabled = !state.verificationSending,
                    ) { Text(stringResource(R.string.profile_verification_resend)) }
                }
                state.verificationError?.let {
                    Text(it, color = PNSemanticTheme.colors.error, style = PNRedesignTypography.hint)
                }
            }
        },
        confirmButton = {
            if (state.verificationCodeSent) {
                TextButton(
                    onClick = { onIntent(ProfileIntent.ConfirmVerificationCode) },
                    enabled = !state.verificationConfirming && state.verificationCodeInput.isNotBlank(),
                ) {
                    Text(stringResource(if (state.verificationConfirming) R.string.profile_verification_confirming else R.string.profile_verification_confirm))
                }
            } else {
                TextButton(
                    onClick = { onIntent(ProfileIntent.SendVerificationCode) },
                    enabled = !state.verificationSending,
                ) {
                    Text(stringResource(if (state.verificationSending) R.string.profile_verification_sending else R.string.profile_verification_send_code))
                }
            }
        },
        dismissButton = {
            TextButton(onClick = { onIntent(ProfileIntent.DismissVerificationDialog) }) { Text(stringResource(R.string.profile_cancel)) }
        },
        containerColor = PNSemanticTheme.colors.surface,
    )
}
