package com.raldenor.feature.referral.components.skeletons

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Complete dashboard skeleton for above-the-fold content.
 *
 * Sections in order:
 * QuickActionsBar → HeroEarningsCard → CollapsibleProgramSection →
 * NetworkStatsSection → MiniLeaderboardSection → bottom spacing.
 */
@Composable
fun DashboardSkeletonLoader(
    modifier: Modifier = Modifier,
) {
    // The 20dp spacedBy gap sits only between items, and contentPadding adds 16dp around the whole
    // list. Below the last section there is 20dp gap + 16dp Spacer + 16dp padding = 52dp.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        // Quick Actions Bar
        item {
            QuickActionsBarSkeleton()
        }

        // Hero Earnings Card
        item {
            HeroEarningsCardSkeleton(
                modifier = Modifier.fillMaxWidth(),
            )
        }

        // Collapsible Program Section
        item {
            CollapsibleProgramSectionSkeleton()
        }

        // Network Stats Section
        item {
            NetworkStatsSectionSkeleton()
        }

        // Mini Leaderboard Section
        item {
            MiniLeaderboardSectionSkeleton()
        }

        // Bottom spacing
        item {
            // This Spacer is its own item, so it also gets the 20dp gap above it.
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

/**
 * Compact skeleton loader for quick loading states.
 */
@Composable
fun DashboardSkeletonLoaderCompact(
    modifier: Modifier = Modifier,
) {
    // This variant keeps three sections, uses a tighter 16dp gap and has no trailing Spacer. Only
    // the 16dp content padding sits below the last item.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Quick Actions Bar
        item {
            QuickActionsBarSkeleton()
        }

        // Hero Earnings Card
        item {
            HeroEarningsCardSkeleton(
                modifier = Modifier.fillMaxWidth(),
            )
        }

        // Network Stats Section
        item {
            NetworkStatsSectionSkeleton()
        }
    }
}
