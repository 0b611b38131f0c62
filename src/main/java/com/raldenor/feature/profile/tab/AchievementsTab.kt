/*
 * Renders the profile achievements screen from a ProfileState: a summary of earned against total
 * badges, category tabs that filter a badge grid, and a leaderboard with period chips, entries and
 * the user's own rank. The category filter lives only in this composable's remembered state. The
 * leaderboard period is sent up through onIntent as SetLeaderboardPeriod, and the highlighted chip
 * follows state.leaderboardPeriod once the new state comes back. Earned status is worked out once
 * per composition as a set of badge IDs that every grid item receives.
 */
package com.raldenor.feature.profile.tab

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.profile.LeaderboardPeriod
import com.raldenor.feature.profile.ProfileIntent
import com.raldenor.feature.profile.ProfileState
import com.raldenor.feature.profile.R

@Composable
fun AchievementsTab(
    state: ProfileState,
    onIntent: (ProfileIntent) -> Unit,
) {
    // A null value means no filter, so the All tab is selected. Plain remember keeps the choice
    // across recompositions but not across activity recreation.
    var selectedCategory by remember { mutableStateOf<String?>(null) }
    // Each pair maps a category key to its tab label. Null comes first so the All tab sits at
    // index 0. The keys are matched by exact string equality against each badge's category.
    val categories = listOf(
        null to stringResource(R.string.profile_category_all),
        "newcomer" to stringResource(R.string.profile_category_newcomer),
        "worker" to stringResource(R.string.profile_category_worker),
        "earner" to stringResource(R.string.profile_category_earner),
        "social" to stringResource(R.string.profile_category_social),
        "veteran" to stringResource(R.string.profile_category_veteran)
    )

    // Turning the earned badge IDs into a set gives each grid item a quick membership check, and
    // any duplicate IDs collapse into one.
    val earnedBadgeIds = state.badges.map { it.badgeId }.toSet()
    // With no category selected, every badge is kept. A badge whose category matches none of the
    // five keys can therefore appear only under the All tab.
    val filteredBadges = state.allBadges.filter {
        selectedCategory == null || it.category == selectedCategory
    }

    Column(modifier = Modifier.fillMaxSize()) {
        PNRedesignBlock(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Row(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                StatItem(value = state.badges.size.toString(), label = stringResource(R.string.profile_badges_earned))
                StatItem(value = state.allBadges.size.toString(), label = stringResource(R.string.profile_badges_total))
                // Uses coerceAtLeast(1) so an empty allBadges list gives 0% rather than a division
                // by zero. For example, 7 of 20 gives 35.0, shown as 35%. toInt truncates, so 2 of
                // 3 (66.67) shows 66%.
                val completion = (state.badges.size.toFloat() / state.allBadges.size.coerceAtLeast(1) * 100).toInt()
                StatItem(value = "$completion%", label = stringResource(R.string.profile_completion))
            }
        }

        // selectedCategory is only ever set from the categories list, and its initial null is the
        // first entry, so indexOfFirst always finds a matching tab.
        ScrollableTabRow(selectedTabIndex = categories.indexOfFirst { it.first == selectedCategory }, modifier = Modifier.fillMaxWidth(), edgePadding = 16.dp) {
            categories.forEach { (category, label) ->
                Tab(selected = selectedCategory == category, onClick = { selectedCategory = category }, text = { Text(text = label) })
            }
        }

        // Four fixed columns. weight(1f) gives the grid whatever height is left after the
        // fixed-height parts below, and the grid scrolls inside that space.
        LazyVerticalGrid(columns = GridCells.Fixed(4), modifier = Modifier.fillMaxWidth().weight(1f), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(filteredBadges) { badge ->
                AchievementBadgeItem(badge = badge, earnedBadgeIds = earnedBadgeIds)
            }
        }

        HorizontalDivider()

        Text(text = stringResource(R.string.profile_leaderboard), fontWeight = FontWeight.Bold, style = PNRedesignTypography.blockName, modifier = Modifier.padding(16.dp))

        // Period chips with fade edge hint for horizontal scroll
        Box(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // One chip is created per LeaderboardPeriod entry, in declaration order. A click
                // changes no local state; it only emits the intent.
                LeaderboardPeriod.entries.forEach { period ->
                    FilterChip(selected = state.leaderboardPeriod == period, onClick = { onIntent(ProfileIntent.SetLeaderboardPeriod(period)) }, label = {
                        Text(text = when (period) {
                            LeaderboardPeriod.DAILY -> stringResource(R.string.profile_period_daily)
                            LeaderboardPeriod.WEEKLY -> stringResource(R.string.profile_period_weekly)
                            LeaderboardPeriod.MONTHLY -> stringResource(R.string.profile_period_monthly)
                            LeaderboardPeriod.ALL_TIME -> stringResource(R.string.profile_period_all_time)
                        })
                    })
                }
            }
            // This overlay is sized to the chip row by matchParentSize. The weighted spacer pushes
            // a 40dp gradient, from transparent to the canvas colour, to the right edge. The fade
            // is drawn at every scroll position.
            Row(modifier = Modifier.matchParentSize(), horizontalArrangement = Arrangement.Start) {
                Spacer(Modifier.weight(1f))
                Box(modifier = Modifier.width(40.dp).fillMaxHeight().background(
                    Brush.horizontalGradient(listOf(Color.Transparent, PNSemanticTheme.colors.canvas))
                ))
            }
        }

        // The fixed 200dp height gives this nested lazy list bounded constraints inside the Column
        // and keeps it from competing with the weighted grid for space.
        LazyColumn(modifier = Modifier.fillMaxWidth().height(200.dp), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(state.leaderboard) { entry ->
                LeaderboardItem(entry = entry, state = state)
            }
        }

        // The rank line appears only when myLeaderboardRank is non-null, and the rank is passed as
        // the string's format argument.
        state.myLeaderboardRank?.let { rank ->
            Text(text = stringResource(R.string.profile_your_rank, rank), style = PNRedesignTypography.infoNote, modifier = Modifier.padding(16.dp))
        }
    }
}

/**
 * Shows a bold value above a secondary-coloured label, centred horizontally, for one cell of the
 * summary row.
 */
@Composable
private fun StatItem(value: String, label: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text = value, style = PNRedesignTypography.number, fontWeight = FontWeight.Bold)
        Text(text = label, style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textSecondary)
    }
}
