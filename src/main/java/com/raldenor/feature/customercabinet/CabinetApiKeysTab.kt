package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

private val API_KEY_SCOPES = listOf("read", "write", "deploy")

/** API keys tab: the key list with revoke (after a confirm) and a create button. */
@Composable
internal fun ApiKeysTab(
    state: CabinetState,
    onRefresh: () -> Unit,
    onCreateApiKey: () -> Unit,
    onRevokeApiKey: (String) -> Unit,
    footerSections: @Composable () -> Unit,
) {
    var revokeKeyId by remember { mutableStateOf<String?>(null) }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            PNRedesignBlock(title = stringResource(R.string.cabinet_api_keys_title)) {
                Text(stringResource(R.string.cabinet_api_keys_info), color = PNSemanticTheme.colors.textSecondary, style = PNRedesignTypography.hint)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    PNRedesignButton(text = stringResource(R.string.cabinet_api_key_create), onClick = onCreateApiKey, size = PNRedesignButtonSize.Sm)
                    PNRedesignButton(text = stringResource(com.raldenor.core.common.R.string.common_retry), onClick = onRefresh, variant = PNRedesignButtonVariant.Text, size = PNRedesignButtonSize.Sm)
                }
            }
        }
        if (state.apiKeysLoading) {
            item { PNRedesignLoadingIndicator() }
        } else if (state.apiKeys.isEmpty()) {
            item { Text(stringResource(R.string.cabinet_api_keys_empty), color = PNSemanticTheme.colors.textSecondary) }
        }
        items(state.apiKeys, key = { it.id }) { key ->
            PNRedesignBlock(title = key.name) {
                Text("${key.keyPrefix}… · ${key.scopes.joinToString()}", style = PNRedesignTypography.hint)
                key.lastUsedAt?.let { Text(stringResource(R.string.cabinet_api_key_last_used, it), style = PNRedesignTypography.hint) }
                PNRedesignButton(
                    text = stringResource(R.string.cabinet_api_key_revoke),
                    onClick = { revokeKeyId = key.id },
                    variant = PNRedesignButtonVariant.Text,
                    size = PNRedesignButtonSize.Sm,
                )
            }
        }
        item { footerSections() }
    }
    revokeKeyId?.let { keyId ->
        PNRedesignDialog(
            onDismissRequest = { revokeKeyId = null },
            title = stringResource(R.string.cabinet_api_key_revoke_title),
            text = stringResource(R.string.cabinet_api_key_revoke_confirm),
            confirmText = stringResource(R.string.cabinet_api_key_revoke),
            onConfirm = {
                revokeKeyId = null
                onRevokeApiKey(keyId)
            },
            dismissText = stringResource(R.string.cabinet_deploy_cancel),
            onDismiss = { revokeKeyId = null },
        )
    }
}

/** Create form: a name and the scopes to grant. */
@Composable
internal fun CreateApiKeyDialog(
    state: ApiKeyDialogState,
    onNameChange: (String) -> Unit,
    onScopesChange: (List<String>) -> Unit,
    onSubmit: () -> Unit,
    onDismiss: () -> Unit,
) {
    PNRedesignDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.cabinet_api_key_create_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                PNRedesignTextField(
                    value = state.name,
                    onValueChange = onNameChange,
                    label = stringResource(R.string.cabinet_api_key_name_label),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Text(stringResource(R.string.cabinet_api_key_scopes_label), style = PNRedesignTypography.hint)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    API_KEY_SCOPES.forEach { scope ->
                        val selected = scope in state.scopes
                        PNRedesignChip(
                            text = scope,
                            selected = selected,
                            onClick = { onScopesChange(if (selected) state.scopes - scope else state.scopes + scope) },
                        )
                    }
                }
            }
        },
        confirmButton = {
            PNRedesignButton(
                text = stringResource(R.string.cabinet_api_key_create),
                onClick = onSubmit,
                enabled = state.name.isNotBlank() && state.scopes.isNotEmpty() && !state.inProgress,
                isLoading = state.inProgress,
                size = PNRedesignButtonSize.Sm,
            )
        },
        dismissButton = {
            PNRedesignButton(
                text = stringResource(R.string.cabinet_deploy_cancel),
                onClick = onDismiss,
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm,
            )
        },
    )
}

/** Shows the full key once, with a copy button; it cannot be shown again after Done. */
@Composable
internal fun CreatedKeyDialog(
    fullKey: String,
    onDismiss: () -> Unit,
) {
    val clipboard = LocalClipboardManager.current
    var copied by remember { mutableStateOf(false) }
    PNRedesignDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.cabinet_api_key_created_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.cabinet_api_key_created_warning), style = PNRedesignTypography.hint)
                Text(fullKey, style = PNRedesignTypography.infoNote)
                if (copied) Text(stringResource(R.string.cabinet_api_key_copied), style = PNRedesignTypography.hint)
            }
        },
        confirmButton = {
            PNRedesignButton(
                text = stringResource(R.string.cabinet_api_key_done),
                onClick = onDismiss,
                size = PNRedesignButtonSize.Sm,
            )
        },
        dismissButton = {
            PNRedesignButton(
                text = stringResource(R.string.cabinet_api_key_copy),
                onClick = {
                    clipboard.setText(AnnotatedString(fullKey))
                    copied = true
                },
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm,
            )
        },
    )
}
