/*
 * Renders the admin management tab from an AdminState: a title with the admin count, then a
 * loading indicator, an empty-state note or a scrolling list of admin cards. Each card shows one
 * AdminItem's name, e-mail, role, active status and optional last login, with a delete button.
 * Nothing here changes the list itself. Delete taps become AdminIntent.DeleteAdmin(id) sent
 * through onIntent, so the code handling intents owns removal and supplies the next AdminState.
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import com.raldenor.feature.admin.AdminItem
import com.raldenor.feature.admin.AdminState
import com.raldenor.feature.admin.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds no state of its own. It reads only the state it is given and reports user actions as
 * intents.
 */
@Composable
internal fun AdminsMgmtTab(
    state: AdminState,
    onIntent: (AdminIntent) -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The count is formatted into the string resource as text, so three admins pass "3".
        Text(
            text = stringResource(R.string.admin_admins_title, state.admins.size.toString()),
            color = colors.primaryCyan,
            style = PNRedesignTypography.blockName,
        )
        Spacer(modifier = Modifier.height(12.dp))
        // Branch order sets priority. While adminsLoading is true, the indicator replaces any
        // admins already in state. The empty note appears only once loading has finished and the
        // list is empty.
        when {
            state.adminsLoading -> PNLoadingIndicator(
                style = LoadingStyle.PulseGlow
            )

            state.admins.isEmpty() -> Text(
                text = stringResource(R.string.admin_admins_empty),
                color = PNSemanticTheme.colors.textSecondary,
                style = PNRedesignTypography.infoNote,
            )

            else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Keying items by id keeps each card tied to its admin when items are removed or
                // reordered. Ids must be unique, since LazyColumn rejects duplicate keys.
                items(state.admins, key = { it.id }) { admin ->
                    AdminCard(
                        admin = admin,
                        onDelete = { onIntent(AdminIntent.DeleteAdmin(admin.id)) },
                    )
                }
            }
        }
    }
}

/**
 * Lays out one admin in a block: name and delete button on top, role and status below, then last
 * login if known.
 */
@Composable
private fun AdminCard(
    admin: AdminItem,
    onDelete: () -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With weight(1f), the text column takes all width the button leaves free, so the
                // button stays at the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    // Falls back to the e-mail, then the id, when no display name is set
                    Text(
                        text = admin.displayName ?: admin.email ?: admin.id,
                        style = PNRedesignTypography.blockName,
                    )
                    // The e-mail line appears only when an e-mail is set. With no display name,
                    // the e-mail shows both here and as the heading.
                    admin.email?.let {
                        Text(
                            text = it,
                            color = PNSemanticTheme.colors.textSecondary,
                            style = PNRedesignTypography.hint,
                        )
                    }
                }
                // A tap calls onDelete straight away, with no confirmation step in this code.
                IconButton(onClick = onDelete) {
                    Icon(
                        imageVector = Icons.Default.Delete,
                        contentDescription = null,
                    )
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(
                    text = stringResource(R.string.admin_admins_role, admin.role),
                    color = colors.primaryCyan,
                    style = PNRedesignTypography.hint.copy(fontFamily = PNFonts.mono),
                )
                // isActive picks both the label and its colour: active uses primaryCyan, inactive
                // uses the theme's error colour.
                Text(
                    text = stringResource(
                        if (admin.isActive) R.string.admin_admins_active else R.string.admin_admins_inactive
                    ),
                    color = if (admin.isActive) colors.primaryCyan else PNSemanticTheme.colors.error,
                    style = PNRedesignTypography.hint,
                )
            }
            // lastLoginAt is read as epoch milliseconds through Date(Long). It is formatted in the
            // device's default time zone, with Locale.US fixing the digits and pattern.
            admin.lastLoginAt?.let {
                Text(
                    text = stringResource(
                        R.string.admin_admins_last_login,
                        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(it)),
                    ),
                    color = PNSemanticTheme.colors.textSecondary,
                    style = PNRedesignTypography.hint,
                )
            }
        }
    }
}
