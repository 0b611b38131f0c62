/*
 * Renders the profile overview screen as a lazy list of cards built from one ProfileState
 * snapshot. User actions go back up as ProfileIntent values through onIntent, so nothing here
 * changes state itself. OverviewTab decides which cards appear from which state fields are
 * non-null or non-empty, then hands narrower data to the private card composables. The language
 * picker dialog is shown or hidden only by state.showLanguagePicker, so opening, choosing and
 * dismissing all pass through the intent handler. The daily goal card changes its layout by role
 * and turns raw counts into a clamped progress fraction.
 */
package com.raldenor.feature.profile.tab

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R as CommonR
import com.raldenor.core.common.locale.AppLocale
import com.raldenor.core.common.locale.LocaleManager
import com.raldenor.core.designsystem.component.gamification.PNAvatar
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignProgressBar
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.designsystem.theme.XPGold
import com.raldenor.feature.profile.DailyGoal
import com.raldenor.feature.profile.ProfileIntent
import com.raldenor.feature.profile.ProfileState
import com.raldenor.feature.profile.R
import com.raldenor.feature.profile.UserProfile
import com.raldenor.feature.profile.UserXP
import com.raldenor.feature.profile.XPTransaction
import kotlin.ranges.coerceIn

/**
 * Top-level overview content. activeRole is used only to decide whether the daily goal card shows
 * the uptime goal, through an exact match against "provider".
 */
@Composable
fun OverviewTab(
    state: ProfileState,
    activeRole: String = "provider",
    onIntent: (ProfileIntent) -> Unit,
    onAvatarClick: () -> Unit = {},
) {
    // While loading, only a centered spinner is drawn and the early return skips both the list and
    // the dialog, so the picker stays hidden during loading even if showLanguagePicker is true.
    if (state.isLoading) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            PNRedesignLoadingIndicator()
        }
        return
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The header is always emitted, even when profile and xp are null, because
        // ProfileHeaderCard has its own fallbacks for both.
        item { ProfileHeaderCard(state.profile, state.xp, state.cachedAvatarUrl, state.isUploadingAvatar, onAvatarClick) }
        item { profileActionsItem(state, onIntent) }
        // Optional items are added only when their state field is non-null, so a null xp, streak
        // or dailyGoal removes that item from the list rather than drawing a placeholder.
        state.xp?.let { item { xpItem(it) } }
        state.streak?.let { item { streakItem(it) } }
        // The uptime goal shows only when activeRole equals "provider" exactly. Any other string,
        // including a case variant, gets the tasks goal alone. Claiming is sent as an intent and
        // is not handled locally.
        state.dailyGoal?.let { item { DailyGoalCard(it, showUptimeGoal = activeRole == "provider", onClaim = { onIntent(ProfileIntent.ClaimDailyReward) }) } }
        if (state.badges.isNotEmpty()) {
            // The header and the badge item are emitted together and only for a non-empty list, so
            // no empty section heading appears.
            item { badgesHeader() }; item { badgesItem(state) }
        }
        if (state.recentXP.isNotEmpty()) {
            // Only the first five transactions are rendered, in the list's own order. A list of
            // three shows three rows.
            item { recentXpHeader() }; items(state.recentXP.take(5)) { RecentXPRow(it) }
        }
        // The language card is always the last item. Its click only asks for the picker to be
        // shown.
        item { LanguageCard(state.selectedLocale) { onIntent(ProfileIntent.ShowLanguagePicker) } }
    }
    // The dialog sits outside the LazyColumn. Choosing an option sends only SelectLanguage, so
    // whether the dialog then closes depends on how the handler updates showLanguagePicker.
    if (state.showLanguagePicker) {
        LanguagePickerDialog(state.selectedLocale, onSelect = { onIntent(ProfileIntent.SelectLanguage(it)) }, onDismiss = { onIntent(ProfileIntent.DismissLanguagePicker) })
    }
}

/**
 * Avatar, name, handle and bio block. It tolerates a missing profile or missing XP data.
 */
@Composable
private fun ProfileHeaderCard(
    profile: UserProfile?, xp: UserXP?,
    cachedAvatarUrl: String? = null, isUploadingAvatar: Boolean = false,
    onAvatarClick: () -> Unit = {},
) {
    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
        // Only null moves to the next fallback (display name, then username, then the localized
        // placeholder), so an empty displayName is still used as is.
        val displayName = profile?.displayName ?: profile?.username ?: stringResource(R.string.profile_user_fallback)
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .clickable(enabled = !isUploadingAvatar) { onAvatarClick() },
                contentAlignment = Alignment.TopStart,
            ) {
                // The profile's avatar URL takes priority over the cached one, and the level
                // defaults to 1 when xp is null.
                PNAvatar(profile?.avatarUrl ?: cachedAvatarUrl, displayName, xp?.currentLevel ?: 1, size = 88.dp)
                // During upload, a large spinner of the same 88dp size covers the avatar and the
                // camera badge is hidden. Otherwise the badge sits at the bottom-end corner.
                if (isUploadingAvatar) {
                    PNRedesignLoadingIndicator(
                        modifier = Modifier
                            .size(88.dp)
                            .align(Alignment.Center),
                        size = PNRedesignLoadingSize.Lg,
                    )
                } else {
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .size(28.dp)
                            .background(PNSemanticTheme.colors.accent, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = Icons.Default.CameraAlt,
                            contentDescription = stringResource(R.string.profile_change_avatar),
                            modifier = Modifier.size(16.dp),
                            tint = PNSemanticTheme.colors.textPrimary,
                        )
                    }
                }
            }
            Spacer(Modifier.width(16.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(displayName, fontWeight = FontWeight.Bold, style = PNRedesignTypography.number)
                // The handle line appears only when username is non-null, so a profile that falls
                // back to the placeholder name shows no handle.
                profile?.username?.let { Text("@$it", color = PNSemanticTheme.colors.textSecondary, style = PNRedesignTypography.infoNote) }
                // The spacer is added only together with the bio, and the bio is capped at two
                // lines.
                profile?.bio?.let { Spacer(Modifier.height(4.dp)); Text(it, color = PNSemanticTheme.colors.textSecondary, maxLines = 2, style = PNRedesignTypography.hint) }
            }
        }
    }
}

/**
 * Daily goal card with progress columns and a claim button whose label and enabled state come from
 * the goal flags.
 */
@Composable
private fun DailyGoalCard(goal: DailyGoal, showUptimeGoal: Boolean = true, onClaim: () -> Unit) {
    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = stringResource(R.string.profile_daily_goal),
            fontWeight = FontWeight.Bold,
            style = PNRedesignTypography.blockName,
        )
        Spacer(Modifier.height(12.dp))
        // With the uptime goal, the two columns are spread evenly. Without it, the tasks column is
        // centered on its own.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = if (showUptimeGoal) Arrangement.SpaceEvenly else Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            if (showUptimeGoal) {
                GoalProgress(stringResource(R.string.profile_uptime), goal.uptimeAchieved, goal.uptimeTarget, stringResource(R.string.profile_hour_unit))
            }
            // Tasks are passed an empty unit, so the counter reads like "3 / 5".
            GoalProgress(stringResource(R.string.profile_tasks), goal.tasksAchieved, goal.tasksTarget, "")
        }
        Spacer(Modifier.height(12.dp))
        // Label precedence puts claimed first. A goal that is both completed and claimed shows the
        // claimed label, not the claim prompt.
        PNRedesignButton(
            text = when {
                goal.xpClaimed -> stringResource(R.string.profile_daily_claimed)
                goal.isCompleted -> stringResource(R.string.profile_daily_claim)
                else -> stringResource(R.string.profile_daily_incomplete)
            },
            onClick = onClaim,
            modifier = Modifier.fillMaxWidth(),
            enabled = goal.isCompleted && !goal.xpClaimed,
        )
    }
}

/**
 * One labelled counter with a fixed 80dp progress bar.
 */
@Composable
private fun GoalProgress(label: String, current: Int, target: Int, unit: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = PNSemanticTheme.colors.textSecondary, style = PNRedesignTypography.hint)
        Text(
            text = "$current$unit / $target$unit",
            fontWeight = FontWeight.Bold,
            style = PNRedesignTypography.blockName,
        )
        // A target of zero or less gives 0 instead of dividing by it. Otherwise the ratio is
        // clamped: current 2 and target 8 give 0.25, current 6 and target 4 give 1.5 clamped to 1,
        // and a negative current clamps to 0.
        val progress = if (target > 0) (current.toFloat() / target).coerceIn(0f, 1f) else 0f
        PNRedesignProgressBar(
            progress = progress,
            modifier = Modifier.width(80.dp),
            showPercentage = false,
        )
    }
}

/**
 * One row of the recent XP history.
 */
@Composable
private fun RecentXPRow(transaction: XPTransaction) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Column {
            // The description wins when present. Otherwise the source is shown with its first
            // character uppercased, so "task" becomes "Task".
            val desc = transaction.description ?: (transaction.source.replaceFirstChar { it.uppercase() })
            Text(desc, style = PNRedesignTypography.infoNote)
            // The timestamp is the first 16 characters of createdAt.toString(), whatever format
            // that produces.
            Text(transaction.createdAt.toString().take(16), color = PNSemanticTheme.colors.textSecondary, style = PNRedesignTypography.hint)
        }
        Text("+${transaction.amount} XP", color = XPGold, fontWeight = FontWeight.Bold, style = PNRedesignTypography.blockName)
    }
}

/**
 * A null selectedLocale means the app follows the system language and is labelled with the shared
 * system-language string.
 */
@Composable
private fun LanguageCard(selectedLocale: AppLocale?, onClick: () -> Unit) {
    // The clickable modifier is on the whole block, so a tap anywhere on the card opens the
    // picker.
    PNRedesignBlock(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Icon(
                    imageVector = Icons.Default.Language,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = PNSemanticTheme.colors.accent,
                )
                Column {
                    Text(stringResource(R.string.profile_language), color = PNSemanticTheme.colors.textSecondary, style = PNRedesignTypography.hint)
                    Text(selectedLocale?.nativeName ?: stringResource(CommonR.string.settings_language_system), fontWeight = FontWeight.Bold, style = PNRedesignTypography.blockName)
                }
            }
            Icon(
                imageVector = Icons.Default.KeyboardArrowRight,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = PNSemanticTheme.colors.textMuted,
            )
        }
    }
}

/**
 * Single-choice language list. A choice is reported through onSelect, with null standing for the
 * system language.
 */
@Composable
private fun LanguagePickerDialog(currentLocale: AppLocale?, onSelect: (AppLocale?) -> Unit, onDismiss: () -> Unit) {
    // The only button is a close action that calls onDismiss. There is no confirm step, because
    // selection happens directly on the rows.
    AlertDialog(onDismissRequest = onDismiss, confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(CommonR.string.settings_close)) } },
        title = { Text(stringResource(R.string.profile_language)) },
        text = {
            Column(modifier = Modifier.heightIn(max = 400.dp).verticalScroll(rememberScrollState())) {
                // The first row stands for following the system and reports null, which matches
                // how LanguageCard treats a null locale.
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { onSelect(null) }.padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Both the row and the radio button call onSelect, so a tap on either selects
                    // the option.
                    RadioButton(selected = currentLocale == null, onClick = { onSelect(null) }, colors = RadioButtonDefaults.colors(selectedColor = PNSemanticTheme.colors.accent))
                    Spacer(Modifier.width(8.dp))
                    Text(stringResource(CommonR.string.settings_language_system), fontWeight = FontWeight.Medium, style = PNRedesignTypography.infoNote)
                }
                LocaleManager.SUPPORTED_LOCALES.forEach { locale ->
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { onSelect(locale) }.padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Selection is compared by code, not by instance identity, so an AppLocale
                        // with the same code from another source still marks its radio button.
                        RadioButton(selected = currentLocale?.code == locale.code, onClick = { onSelect(locale) }, colors = RadioButtonDefaults.colors(selectedColor = PNSemanticTheme.colors.accent))
                        Spacer(Modifier.width(8.dp))
                        Column {
                            Text(locale.nativeName, fontWeight = FontWeight.Medium, style = PNRedesignTypography.infoNote)
                            Text(locale.displayName, color = PNSemanticTheme.colors.textSecondary, style = PNRedesignTypography.hint)
                        }
                    }
                }
            }
        },
        containerColor = PNSemanticTheme.colors.surface,
    )
}
