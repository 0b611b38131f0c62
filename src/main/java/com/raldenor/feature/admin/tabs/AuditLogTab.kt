/*
 * Shows the admin audit log from AdminState as a title with the entry count, then a loading
 * indicator, an empty-state note or a scrolling list of cards. AuditLogTab picks one of these
 * three views from the loading flag and the list, and hands each entry to AuditLogCard. Each card
 * shows the action, a short timestamp, the resource type with its optional id, and the admin email
 * when there is one.
 */
package com.raldenor.feature.admin.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.LoadingStyle
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.admin.AdminIntent
import com.raldenor.feature.admin.AdminState
import com.raldenor.feature.admin.AuditLogItem
import com.raldenor.feature.admin.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun AuditLogTab(
    state: AdminState,
    onIntent: (AdminIntent) -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    Column(
        Modifier
            .fillMaxSize()
            .padding(16.dp),
    ) {
        // The count comes from auditLogs.size whatever the loading flag says, so it shows the size
        // of the list already in state while a load is running, for example 0 on the first load.
        Text(
            stringResource(R.string.admin_audit_title, state.auditLogs.size.toString()),
            style = PNRedesignTypography.blockName,
            color = colors.primaryCyan,
        )
        Spacer(Modifier.height(12.dp))

        // Loading is checked first, so the indicator replaces both the empty note and any list
        // already loaded until auditLogsLoading goes false.
        when {
            state.auditLogsLoading -> PNLoadingIndicator(style = LoadingStyle.PulseGlow)
            state.auditLogs.isEmpty() -> {
                Text(
                    stringResource(R.string.admin_audit_empty),
                    style = PNRedesignTypography.infoNote,
                    color = PNSemanticTheme.colors.textSecondary,
                )
            }
            else -> {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Keying by id keeps each card's identity when entries are inserted or
                    // reordered, but ids must be unique within the list, because LazyColumn throws
                    // on duplicate keys.
                    items(state.auditLogs, key = { it.id }) { log ->
                        AuditLogCard(log = log)
                    }
                }
            }
        }
    }
}

@Composable
private fun AuditLogCard(log: AuditLogItem) {
    val colors = LocalPNRedesignColors.current
    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    log.action,
                    style = PNRedesignTypography.blockName.copy(fontFamily = PNFonts.mono),
                    color = colors.primaryCyan,
                )
                // createdAt is read as epoch milliseconds and shown in the device's default time
                // zone without a year, e.g. "03-07 14:05". Locale.US keeps the digits Western.
                val formatted = SimpleDateFormat("MM-dd HH:mm", Locale.US).format(Date(log.createdAt))
                Text(
                    formatted,
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                )
            }
            // A null resourceId leaves only the type, while type "user" with id 42 gives "user
            // #42".
            Text(
                "${log.resourceType}${log.resourceId?.let { " #$it" } ?: ""}",
                style = PNRedesignTypography.hint.copy(fontFamily = PNFonts.mono),
                color = PNSemanticTheme.colors.textSecondary,
            )
            // With no adminEmail the "by" line is left out rather than shown blank.
            log.adminEmail?.let { email ->
                Text(
                    stringResource(R.string.admin_audit_by, email),
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                )
            }
        }
    }
}
