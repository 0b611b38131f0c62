/*
 * Draws the phone bottom navigation bar, with a pinned Exchange entry at the start followed by a
 * wheel holding the remaining top-level items. It renders nothing on tablets, on unauthorized
 * routes, or on the AMM proof surface. Selection from either part is reported upward as a route
 * path string through onTopLevelSelected, and currentNavSection decides which entry is
 * highlighted. Bar height grows with the system font scale and is passed to both parts so they
 * line up.
 */
package com.raldenor.app.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.raldenor.R
import com.raldenor.core.designsystem.component.WheelNavItem
import com.raldenor.core.designsystem.component.WheelNavigationBar
import com.raldenor.core.designsystem.theme.PNSemanticColors

@Composable
internal fun NavBarContent(
    isTablet: Boolean,
    authorizedRoute: Boolean,
    isAmmProofSurface: Boolean,
    semantic: PNSemanticColors,
    currentNavSection: String,
    onTopLevelSelected: (String) -> Unit,
) {
    val showPortraitNav =
        !isTablet && authorizedRoute && !isAmmProofSurface
    // Returning before any composable is emitted means callers get neither the bar nor its
    // navigation-bar inset padding.
    if (!showPortraitNav) return

    // Portrait bottom bar: pinned Exchange entry followed by a wheel of the other nav items.
    val configuration = LocalConfiguration.current
    // The check is strictly greater, so fontScale 1.3 keeps 80.dp, while 1.31 switches to 128.dp.
    val isLargeFont = configuration.fontScale > 1.3f
    val fontScaledHeightDp = if (isLargeFont) 128.dp else 80.dp
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(semantic.surface)
                .navigationBarsPadding(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        val exchangeLabel = stringResource(R.string.exchange_entry_title)
        PinnedExchangeItem(
            label = exchangeLabel,
            isSelected = currentNavSection == Route.ExchangeOrders.path,
            height = fontScaledHeightDp,
        ) {
            onTopLevelSelected(Route.ExchangeOrders.path)
        }
        // Wheel shows every nav item except Exchange
        val wheelItems =
            appNavItems
                .filterNot { it == AppNavItem.Exchange }
                .map { WheelNavItem(route = it.route, icon = it.icon, labelRes = it.labelRes) }

        val previousLabel = stringResource(R.string.nav_previous_items)
        val nextLabel = stringResource(R.string.nav_next_items)
        // Modifier.weight(1f) lets the wheel take all width left after the pinned item, and it is
        // only available inside this Row's scope.
        WheelNavigationBar(
            items = wheelItems,
            currentRoute = currentNavSection,
            onItemSelected = { item -> onTopLevelSelected(item.route) },
            previousItemsDescription = previousLabel,
            nextItemsDescription = nextLabel,
            modifier = Modifier.weight(1f),
            minimumItemWidth = 64.dp,
            barHeight = fontScaledHeightDp,
            // The row above already pads for the navigation bar.
            applyNavigationInsets = false,
        )
    }
}
