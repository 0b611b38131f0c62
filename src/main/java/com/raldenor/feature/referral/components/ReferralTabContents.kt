package com.raldenor.feature.referral.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.domain.referral.model.LeaderboardEntry
import com.raldenor.domain.referral.model.ReferralEarning
import com.raldenor.domain.referral.model.ReferralWithdrawal
import com.raldenor.domain.referral.model.WithdrawalStatus
import com.raldenor.feature.referral.ChallengeType
import com.raldenor.feature.referral.R
import com.raldenor.feature.referral.ReferralIntent
import com.raldenor.feature.referral.ReferralState
import com.raldenor.feature.referral.ReferralTab
import com.raldenor.feature.referral.ReferralTeam
import com.raldenor.feature.referral.UserChallengeProgress
import java.math.RoundingMode
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.Instant
import com.raldenor.feature.referral.LevelStat as LevelBreakdown
import com.raldenor.core.designsystem.R as DesignR

private val tabContentPadding = PaddingValues(PNRedesignSpacing.gapSmall)
private val dateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").withZone(ZoneId.systemDefault())

private fun formatUsdt(value: java.math.BigDecimal): String =
    "${value.setScale(2, RoundingMode.HALF_UP).toPlainString()} USDT"

// ── Dashboard ────────────────────────────────────────────────────────────────

/**
 * Dashboard tab: earnings, code, rank, level stats, promo, leaderboard, activity, invite and
 * market entries. Pull-to-refresh sends Refresh; each section shows its own loading state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardContent(
    state: ReferralState,
    showEarningsInActivity: Boolean,
    onToggleEarningsView: () -> Unit,
    onIntent: (ReferralIntent) -> Unit,
) {
    PullToRefreshBox(
        isRefreshing = state.isRefreshing,
        onRefresh = { onIntent(ReferralIntent.Refresh) },
        modifier = Modifier.fillMaxSize(),
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = tabContentPadding,
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
        ) {
            item(key = "hero") { with(HeroItem(state)) { Content() } }
            item(key = "withdraw") {
                PNRedesignButton(
                    text = stringResource(R.string.referral_withdraw_button),
                    onClick = { onIntent(ReferralIntent.ShowWithdrawDialog) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = state.canWithdraw,
                )
            }
            item(key = "code") { with(ReferralCodeItem(state, onIntent)) { Content() } }
            item(key = "rank") { with(RankItem(state)) { Content() } }
            item(key = "levels") {
                StatsGridSection(
                    levelStats = state.levelStats.map { LevelStat(it.level, it.referrals, it.earnings) },
                    isExpanded = state.isLevelStatsExpanded,
                    onToggleExpand = { onIntent(ReferralIntent.ToggleLevelStats) },
                    isLoading = state.isStatsLoading,
                )
            }
            state.activePromo?.let { promo -> item(key = "promo") { with(PromoItem(promo)) { Content() } } }
            item(key = "leaderboard") { with(LeaderboardItem(state, onIntent)) { Content() } }
            item(key = "activity") {
                RecentActivitySection(
                    recentEarnings = state.recentEarnings,
                    recentReferrals = state.recentReferrals.map {
                        RecentReferral(
                            userId = it.userId,
                            username = it.username,
                            avatarUrl = it.avatarUrl,
                            level = it.level,
                            joinedAt = Instant.ofEpochMilli(it.joinedAt),
                        )
                    },
                    showEarnings = showEarningsInActivity,
                    onToggle = onToggleEarningsView,
                    onViewAll = { onIntent(ReferralIntent.SelectTab(ReferralTab.EARNINGS)) },
                    isLoading = state.isActivityLoading,
                )
            }
            item(key = "invite") { with(InviteItem(onIntent)) { Content() } }
            item(key = "market") { with(MarketButtonItem(onIntent)) { Content() } }
        }
    }
}

// ── Challenges ───────────────────────────────────────────────────────────────

/** Level progress, streak bonus, badges and the challenge lists grouped by period. */
@Composable
fun ChallengesContent(
    state: ReferralState,
    onIntent: (ReferralIntent) -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = tabContentPadding,
        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
    ) {
        state.gamificationProfile?.let { profile ->
            item(key = "level") {
                // xp counts within the current level and xpToNextLevel is the level's span.
                ChallengeProgressItem(
                    profile = profile,
                    xpForCurrentLevel = 0L,
                    xpForNextLevel = profile.xpToNextLevel.toLong(),
                    xpProgress = profile.xp.toLong(),
                    xpNeeded = profile.xpToNextLevel.toLong(),
                )
            }
            item(key = "badges") {
                PNRedesignBlock(title = stringResource(R.string.referral_your_badges)) {
                    val earned = profile.badges.filter { it.isEarned }
                    SecondaryText(
                        if (earned.isEmpty()) stringResource(R.string.referral_earn_badges_hint)
                        else earned.joinToString(" · ") { it.name },
                    )
                }
            }
        }
        item(key = "streak") { ChallengesStreakContent(state) }
        when {
            state.isChallengesLoading && state.challenges.isEmpty() -> item(key = "loading") { LoadingRow() }
            state.challenges.isEmpty() -> item(key = "empty") {
                SecondaryText(stringResource(R.string.referral_no_challenges))
            }
            else -> {
                challengeGroup(R.string.referral_daily_challenges, state.challenges.filter { it.type == ChallengeType.DAILY }, onIntent)
                challengeGroup(R.string.referral_weekly_challenges, state.challenges.filter { it.type == ChallengeType.WEEKLY }, onIntent)
                challengeGroup(
                    R.string.referral_special_challenges,
                    state.challenges.filter { it.type != ChallengeType.DAILY && it.type != ChallengeType.WEEKLY },
                    onIntent,
                )
            }
        }
    }
}

private fun LazyListScope.challengeGroup(
    titleRes: Int,
    challenges: List<UserChallengeProgress>,
    onIntent: (ReferralIntent) -> Unit,
) {
    if (challenges.isEmpty()) return
    item(key = "group_$titleRes") { SectionTitle(stringResource(titleRes)) }
    items(challenges, key = { it.id }) { challenge -> ChallengeCard(challenge, onIntent) }
}

@Composable
private fun ChallengeCard(challenge: UserChallengeProgress, onIntent: (ReferralIntent) -> Unit) {
    PNRedesignBlock(title = challenge.title) {
        SecondaryText(challenge.description)
        Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
        LinearProgressIndicator(progress = { challenge.progress }, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "${challenge.current}/${challenge.target} · +${challenge.reward.xp} XP",
                modifier = Modifier.weight(1f),
                style = PNRedesignTypography.hint,
                color = PNSemanticTheme.colors.textSecondary,
            )
            if (challenge.canClaim) {
                PNRedesignButton(
                    text = stringResource(DesignR.string.challenge_claim_reward),
                    onClick = ClaimRewardClick(onIntent, challenge),
                    size = PNRedesignButtonSize.Sm,
                )
            }
        }
    }
}

// ── Earnings ─────────────────────────────────────────────────────────────────

/** Income by level, paginated recent earnings and the withdrawal history. */
@Composable
fun EarningsContent(
    recentEarnings: List<ReferralEarning>,
    levelBreakdown: List<LevelBreakdown>,
    withdrawals: List<ReferralWithdrawal>,
    isEarningsLoading: Boolean,
    hasMoreEarnings: Boolean,
    isMoreEarningsLoading: Boolean,
    onLoadMoreEarnings: () -> Unit,
    isWithdrawalsLoading: Boolean,
    hasLoadedWithdrawals: Boolean,
    withdrawalsError: Boolean,
    onRetryWithdrawals: () -> Unit,
) {
    val uriHandler = LocalUriHandler.current
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = tabContentPadding,
        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
    ) {
        if (levelBreakdown.isNotEmpty()) {
            item(key = "levels_title") { SectionTitle(stringResource(R.string.referral_income_by_level)) }
            items(levelBreakdown, key = { "level_${it.level}" }) { stat ->
                ValueRow(
                    label = "${stringResource(R.string.referral_level_n, stat.level)} · ${stat.formattedPercentage}",
                    detail = stringResource(R.string.referral_level_referrals, stat.referrals),
                    value = formatUsdt(stat.earnings),
                )
            }
        }

        item(key = "earnings_title") { SectionTitle(stringResource(R.string.referral_recent_earnings)) }
        when {
            isEarningsLoading && recentEarnings.isEmpty() -> item(key = "earnings_loading") { LoadingRow() }
            recentEarnings.isEmpty() -> item(key = "earnings_empty") { SecondaryText(stringResource(R.string.referral_no_earnings)) }
            else -> items(recentEarnings, key = { "earning_${it.id}" }) { earning ->
                ValueRow(
                    label = stringResource(R.string.referral_earning_level, earning.level),
                    detail = dateFormatter.format(earning.createdAt),
                    value = formatUsdt(earning.amount),
                )
            }
        }
        if (hasMoreEarnings) {
            item(key = "earnings_more") {
                if (isMoreEarningsLoading) {
                    LoadingRow()
                } else {
                    PNRedesignButton(
                        text = stringResource(R.string.referral_load_more),
                        onClick = onLoadMoreEarnings,
                        modifier = Modifier.fillMaxWidth(),
                        variant = PNRedesignButtonVariant.Text,
                        size = PNRedesignButtonSize.Sm,
                    )
                }
            }
        }

        item(key = "withdrawals_title") { SectionTitle(stringResource(R.string.referral_withdrawal_history)) }
        when {
            isWithdrawalsLoading && withdrawals.isEmpty() -> item(key = "withdrawals_loading") { LoadingRow() }
            // A failed reload keeps any list already shown; the retry button sits under it.
            withdrawalsError -> item(key = "withdrawals_retry") {
                PNRedesignButton(
                    text = stringResource(R.string.referral_retry),
                    onClick = onRetryWithdrawals,
                    variant = PNRedesignButtonVariant.Secondary,
                    size = PNRedesignButtonSize.Sm,
                )
            }
            hasLoadedWithdrawals && withdrawals.isEmpty() -> item(key = "withdrawals_empty") {
                SecondaryText(stringResource(R.string.referral_no_earnings))
            }
        }
        items(withdrawals, key = { "withdrawal_${it.id}" }) { withdrawal ->
            Column {
                ValueRow(
                    label = stringResource(withdrawalStatusRes(withdrawal.status)),
                    detail = dateFormatter.format(withdrawal.createdAt),
                    value = formatUsdt(withdrawal.amount),
                )
                withdrawal.txHash?.takeIf { it.isNotBlank() }?.let { hash ->
                    TextButton(onClick = { uriHandler.openUri("https://bscscan.com/tx/$hash") }) {
                        Text(stringResource(R.string.referral_withdrawal_view_bscscan))
                    }
                }
            }
        }
    }
}

private fun withdrawalStatusRes(status: WithdrawalStatus): Int = when (status) {
    WithdrawalStatus.PENDING -> R.string.referral_withdrawal_status_pending
    WithdrawalStatus.SENDING -> R.string.referral_withdrawal_status_sending
    WithdrawalStatus.PROCESSING -> R.string.referral_withdrawal_status_processing
    WithdrawalStatus.COMPLETED -> R.string.referral_withdrawal_status_completed
    WithdrawalStatus.FAILED -> R.string.referral_withdrawal_status_failed
    WithdrawalStatus.CANCELLED -> R.string.referral_withdrawal_status_cancelled
    WithdrawalStatus.UNKNOWN, WithdrawalStatus.UNRECOGNIZED -> R.string.referral_withdrawal_status_unknown
}

// ── Leaderboard ──────────────────────────────────────────────────────────────

/** Full leaderboard; the user's row is highlighted, or appended when outside the list. */
@Composable
fun LeaderboardContent(
    leaderboard: List<LeaderboardEntry>,
    isLoading: Boolean,
    state: ReferralState,
) {
    val userEntry = state.userLeaderboardEntry
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = tabContentPadding,
        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
    ) {
        item(key = "title") { SectionTitle(stringResource(R.string.referral_leaderboard_title)) }
        when {
            isLoading && leaderboard.isEmpty() -> item(key = "loading") { LoadingRow() }
            leaderboard.isEmpty() -> item(key = "empty") { SecondaryText(stringResource(R.string.referral_no_leaderboard)) }
            else -> items(leaderboard, key = { "${it.rank}_${it.userId}" }) { entry ->
                LeaderboardRow(position = entry.rank, entry = entry, highlighted = entry.userId == userEntry?.userId)
            }
        }
        val position = state.userLeaderboardPosition
        if (userEntry != null && position != null && leaderboard.none { it.userId == userEntry.userId }) {
            item(key = "me") { LeaderboardRow(position = position, entry = userEntry, highlighted = true) }
        }
    }
}

// ── Teams ────────────────────────────────────────────────────────────────────

/** The user's teams with their invite codes, and a dialog to create a new one. */
@Composable
fun TeamsContent(
    teams: List<ReferralTeam>,
    isLoading: Boolean,
    error: String?,
    onCreateTeam: (String, String) -> Unit,
    onRetry: () -> Unit,
) {
    var showCreate by rememberSaveable { mutableStateOf(false) }
    val clipboard = LocalClipboardManager.current
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = tabContentPadding,
        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
    ) {
        item(key = "create") {
            PNRedesignButton(
                text = stringResource(R.string.referral_teams_create),
                onClick = { showCreate = true },
                modifier = Modifier.fillMaxWidth(),
            )
        }
        when {
            isLoading && teams.isEmpty() -> item(key = "loading") { LoadingRow() }
            error != null && teams.isEmpty() -> item(key = "error") {
                Column {
                    SecondaryText(error)
                    PNRedesignButton(
                        text = stringResource(R.string.referral_teams_retry),
                        onClick = onRetry,
                        variant = PNRedesignButtonVariant.Secondary,
                        size = PNRedesignButtonSize.Sm,
                    )
                }
            }
            teams.isEmpty() -> item(key = "empty") { SecondaryText(stringResource(R.string.referral_teams_empty)) }
            else -> items(teams, key = { it.id }) { team ->
                PNRedesignBlock(title = team.name) {
                    if (team.description.isNotBlank()) SecondaryText(team.description)
                    SecondaryText(stringResource(R.string.referral_teams_members, team.members.size))
                    team.code?.takeIf { it.isNotBlank() }?.let { code ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                text = stringResource(R.string.referral_teams_invite_code, code),
                                modifier = Modifier.weight(1f),
                                style = PNRedesignTypography.infoNote,
                                color = PNSemanticTheme.colors.textPrimary,
                            )
                            TextButton(onClick = { clipboard.setText(AnnotatedString(code)) }) {
                                Text(stringResource(R.string.referral_teams_copy_code))
                            }
                        }
                    }
                }
            }
        }
    }

    if (showCreate) {
        var name by rememberSaveable { mutableStateOf("") }
        var description by rememberSaveable { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showCreate = false },
            title = { Text(stringResource(R.string.referral_teams_create)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it },
                        label = { Text(stringResource(R.string.referral_teams_name)) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    OutlinedTextField(
                        value = description,
                        onValueChange = { description = it },
                        label = { Text(stringResource(R.string.referral_teams_description)) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        onCreateTeam(name.trim(), description.trim())
                        showCreate = false
                    },
                    enabled = name.isNotBlank(),
                ) { Text(stringResource(R.string.referral_teams_create)) }
            },
            dismissButton = {
                TextButton(onClick = { showCreate = false }) { Text(stringResource(R.string.referral_withdraw_cancel)) }
            },
        )
    }
}

// ── Shared pieces ────────────────────────────────────────────────────────────

@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(top = PNRedesignSpacing.gapXSmall),
        style = PNRedesignTypography.blockName,
        fontWeight = FontWeight.Bold,
        color = PNSemanticTheme.colors.textPrimary,
    )
}

@Composable
private fun SecondaryText(text: String) {
    Text(text = text, style = PNRedesignTypography.infoNote, color = PNSemanticTheme.colors.textSecondary)
}

@Composable
private fun LoadingRow() {
    Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

@Composable
private fun ValueRow(label: String, detail: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(text = label, style = PNRedesignTypography.infoNote, color = PNSemanticTheme.colors.textPrimary)
            Text(text = detail, style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textSecondary)
        }
        Text(
            text = value,
            style = PNRedesignTypography.infoNote,
            fontWeight = FontWeight.SemiBold,
            color = PNSemanticTheme.colors.textPrimary,
        )
    }
}
