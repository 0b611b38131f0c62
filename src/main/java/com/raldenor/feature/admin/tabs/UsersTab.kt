/*
 * Renders the admin tab that lists users, with a search field, a loading indicator and one card
 * per user. UsersTab reads everything from AdminState and turns each user action into an
 * AdminIntent passed to onIntent: typing sends SearchUsers, tapping a card sends ViewUserDetails,
 * and flipping a switch sends ToggleUserActive with that user's id. None of these composables hold
 * their own state, so the field text, the loading flag and the list change only when the caller
 * supplies a new AdminState. UserCard lays out one user, and riskColor picks the colour of its
 * risk line from score thresholds.
 */
package com.raldenor.feature.admin.tabs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.LoadingStyle
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.gamification.PNAvatar
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.admin.AdminIntent
import com.raldenor.feature.admin.AdminState
import com.raldenor.feature.admin.AdminUser
import com.raldenor.feature.admin.R

@Composable
fun UsersTab(
    state: AdminState,
    onIntent: (AdminIntent) -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        // The field is controlled: its value is state.userSearchQuery, so typed text shows up only
        // after whatever handles SearchUsers writes the query back into state.
        PNRedesignTextField(
            value = state.userSearchQuery,
            onValueChange = { query -> onIntent(AdminIntent.SearchUsers(query)) },
            placeholder = stringResource(R.string.admin_search_users),
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            singleLine = true,
        )
        // While usersLoading is true, a centred indicator replaces the list instead of covering
        // it, and the search field stays visible above it.
        if (state.usersLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                PNLoadingIndicator(style = LoadingStyle.PulseGlow)
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Keying by id lets Compose keep each card's identity when the list is filtered or
                // reordered; LazyColumn throws if two users in state.users share an id.
                items(
                    items = state.users,
                    key = { it.id },
                ) { user ->
                    UserCard(
                        user = user,
                        onToggleActive = { active -> onIntent(AdminIntent.ToggleUserActive(user.id, active)) },
                        onClick = { onIntent(AdminIntent.ViewUserDetails(user.id)) },
                    )
                }
            }
        }
    }
}

@Composable
private fun UserCard(
    user: AdminUser,
    onToggleActive: (Boolean) -> Unit,
    onClick: () -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    // The whole block opens the details view, while the Switch handles its own taps, so toggling a
    // user does not also send ViewUserDetails.
    PNRedesignBlock(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            PNAvatar(
                avatarUrl = user.avatarUrl,
                displayName = user.username,
                level = user.level,
                size = 48.dp,
                showLevelBadge = true,
            )
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) gives the text column the width left between the avatar and the switch,
            // so a long name or email cannot push the switch out of the row.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        text = user.username,
                        style = PNRedesignTypography.blockName,
                    )
                    if (user.isAnonymized) {
                        // The chip is disabled and has an empty onClick, so it works only as a
                        // label.
                        AssistChip(
                            onClick = {},
                            label = { Text(stringResource(R.string.admin_users_anonymized)) },
                            enabled = false,
                        )
                    }
                }
                Text(
                    text = user.email,
                    color = PNSemanticTheme.colors.textSecondary,
                    style = PNRedesignTypography.hint,
                )
                Text(
                    text = stringResource(R.string.admin_users_stats, user.nodesCount, user.totalCredits),
                    color = colors.primaryCyan,
                    style = PNRedesignTypography.hint,
                )
                // The risk line shows the score and the fraud signal count, and riskColor chooses
                // its colour from the score.
                Text(
                    text = stringResource(R.string.admin_users_risk, user.riskScore, user.fraudSignals),
                    color = riskColor(user.riskScore),
                    style = PNRedesignTypography.hint,
                )
            }
            // checked comes from user.isActive, so the switch moves only after state reflects the
            // ToggleUserActive request.
            Switch(
                checked = user.isActive,
                onCheckedChange = onToggleActive,
            )
        }
    }
}

@Composable
private fun riskColor(riskScore: Int): Color {
    val semantic = PNSemanticTheme.colors
    val colors = LocalPNRedesignColors.current
    // The branches are checked from the top and the first match wins: 85 and 80 give error, 40
    // through 79 give warning, 1 through 39 give lime, and 0 or any negative score gives
    // textSecondary. For example, 40 gives warning and 39 gives lime.
    return when {
        riskScore >= 80 -> semantic.error
        riskScore >= 40 -> semantic.warning
        riskScore > 0 -> colors.secondaryLime
        else -> semantic.textSecondary
    }
}
