/*
 * Draws a bottom navigation row that shows every item at equal width when they all fit, and
 * otherwise pages them through a fixed-width LazyRow between two arrow buttons. WheelNavigationBar
 * reads the available width from BoxWithConstraints, works out how many items fit on a page and
 * how wide each is, and hands that width to WheelNavItemView for each entry. One LazyListState is
 * shared by the arrows, item taps and a LaunchedEffect keyed on route and size, and user swiping
 * is turned off, so only code moves the row. Items fade with their distance from the item whose
 * route equals currentRoute.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNSemanticColors
import kotlin.math.abs
import kotlinx.coroutines.launch

/**
 * The item whose route equals currentRoute is drawn as selected, and if none matches, no item is
 * selected. A tap calls onItemSelected first and then scrolls the row.
 */
@Composable
fun WheelNavigationBar(
    items: List<WheelNavItem>,
    currentRoute: String?,
    onItemSelected: (WheelNavItem) -> Unit,
    previousItemsDescription: String,
    nextItemsDescription: String,
    modifier: Modifier = Modifier,
    minimumItemWidth: Dp = 72.dp,
    barHeight: Dp = 60.dp,
    applyNavigationInsets: Boolean = true,
) {
    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        val pnColors = LocalPNSemanticColors.current
        val designColors = LocalPNRedesignColors.current
        val navSelectedColor =
            if (designColors.isDark) designColors.primaryCyan else pnColors.accentHover
        val navInactiveColor =
            if (designColors.isDark) pnColors.textMuted else pnColors.textSecondary
        val navListState = rememberLazyListState()
        val coroutineScope = rememberCoroutineScope()
        val containerWidth = maxWidth
        // Sets a 48dp floor, so a smaller minimumItemWidth can never make items narrower than
        // that.
        val effectiveItemWidth = minimumItemWidth.coerceAtLeast(48.dp)
        val arrowWidth = 48.dp
        // Example: at 360dp with 5 items and 72dp minimum, 360/5 = 72 >= 72, so all fit and no
        // arrow space is kept. With 6 items, 60 < 72, so the row pages.
        val allFit = items.isEmpty() || containerWidth / items.size >= effectiveItemWidth
        val arrowWidthForLayout = if (allFit) 0.dp else arrowWidth
        val middleWidth = containerWidth - arrowWidthForLayout * 2
        // Paged example: middle = 360 - 2*48 = 264dp, and 264/72 = 3.67 truncates to 3 per page.
        // The result is clamped to 1..items.size.
        val itemsPerPage =
            if (allFit) {
                // An empty list still gives 1, so the division for itemWidth below never divides
                // by zero.
                items.size.coerceAtLeast(1)
            } else {
                (middleWidth / effectiveItemWidth)
                    .toInt()
                    .coerceIn(1, items.size.coerceAtLeast(1))
            }
        // Each item takes an equal share of the middle, so a page shows exactly itemsPerPage whole
        // cells. In the example that is 264/3 = 88dp.
        val itemWidth = middleWidth / itemsPerPage
        // derivedStateOf recomposes only when the boolean flips. When everything fits, the arrows
        // stay disabled whatever the list state reports.
        val canScrollLeft by remember(allFit, navListState) {
            derivedStateOf { !allFit && navListState.canScrollBackward }
        }
        val canScrollRight by remember(allFit, navListState) {
            derivedStateOf { !allFit && navListState.canScrollForward }
        }
        // Gives -1 when no item's route equals currentRoute, and the viewport checks below treat
        // that as false.
        val activeIndex =
            remember(currentRoute, items) {
                items.indexOfFirst { item -> item.route == currentRoute }
            }
        // True when the active item has scrolled out past the left edge. It tints the left arrow
        // as a hint of where the selection is.
        val activeLeftOfViewport by remember(activeIndex) {
            derivedStateOf {
                activeIndex >= 0 && activeIndex < navListState.firstVisibleItemIndex
            }
        }
        // Treats the last visible index as first + itemsPerPage - 1. Example: first = 2, page = 3,
        // so the last is 4, and an active index of 5 gives true and tints the right arrow.
        val activeRightOfViewport by remember(activeIndex, itemsPerPage, navListState) {
            derivedStateOf {
                activeIndex >= 0 &&
                    activeIndex >
                    navListState.firstVisibleItemIndex + itemsPerPage - 1
            }
        }

        // Runs again on route changes and on width or page-size changes such as rotation, and
        // passes activeIndex through even when it is -1.
        LaunchedEffect(currentRoute, activeIndex, containerWidth, itemsPerPage) {
            scrollToActiveItem(
                activeIndex = activeIndex,
                listState = navListState,
                visibleCount = itemsPerPage,
            )
        }

        // The background is drawn before the inset padding, so it also covers the system bar area.
        // Because height comes after the padding, barHeight is the content height inside the
        // inset.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .background(pnColors.surface)
                    .then(
                        if (applyNavigationInsets) Modifier.navigationBarsPadding() else Modifier,
                    )
                    .height(barHeight),
            contentAlignment = Alignment.TopStart,
        ) {
            val leftArrowInteractionSource = remember { MutableInteractionSource() }
            // With alpha 0 the arrow keeps its place in the layout but is invisible, and clicks
            // are disabled whenever backward scrolling is not possible.
            Box(
                modifier =
                    Modifier
                        .align(Alignment.CenterStart)
                        .width(arrowWidth)
                        .fillMaxHeight()
                        .alpha(if (canScrollLeft) 1f else 0f)
                        .clickable(
                            interactionSource = leftArrowInteractionSource,
                            indication = null,
                            enabled = canScrollLeft,
                        ) {
                            // Click handlers are not suspend contexts, so the scroll runs in the
                            // composition-bound scope and is cancelled when the bar leaves
                            // composition.
                            coroutineScope.launch {
                                scrollBackOne(listState = navListState)
                            }
                        },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                    contentDescription = previousItemsDescription,
                    modifier = Modifier.size(20.dp),
                    tint = if (activeLeftOfViewport) designColors.primaryCyan else pnColors.textMuted,
                )
            }

            // Its width equals middleWidth and it is centred, so the 48dp arrow slots sit at the
            // edges. Clipping stops partly scrolled cells from drawing under the arrows, and with
            // user scrolling off, only the arrows, taps and the effect can move it.
            LazyRow(
                modifier =
                    Modifier
                        .width(containerWidth - arrowWidthForLayout * 2)
                        .align(Alignment.Center)
                        .fillMaxHeight()
                        .clipToBounds(),
                state = navListState,
                verticalAlignment = Alignment.CenterVertically,
                userScrollEnabled = false,
            ) {
                itemsIndexed(items) { index, item ->
                    val isSelected = item.route == currentRoute
                    // Recomputes the same index as activeIndex for each cell.
                    val currentIndex = items.indexOfFirst { it.route == currentRoute }
                    val distanceToActive =
                        when {
                            // 99 puts every cell in the farthest opacity band when nothing is
                            // selected.
                            currentIndex < 0 -> 99
                            else -> abs(index - currentIndex)
                        }
                    // Example: with the active item at index 2, indices 1 and 3 get 0.75, 0 and 4
                    // get 0.55, and 2 gets 1.
                    val opacity =
                        when {
                            isSelected -> 1f
                            distanceToActive == 1 -> 0.75f
                            else -> 0.55f
                        }
                    // Fades from the old to the new opacity when the selection moves, instead of
                    // jumping.
                    val contentAlpha by animateFloatAsState(targetValue = opacity)
                    WheelNavItemView(
                        item = item,
                        isSelected = isSelected,
                        alpha = contentAlpha,
                        itemWidth = itemWidth,
                        accentColor = navSelectedColor,
                        selectedTextColor = LocalPNRedesignColors.current.textPrimary,
                        mutedTextColor = navInactiveColor,
                        onItemSelected = {
                            onItemSelected(item)
                            coroutineScope.launch {
                                // animateScrollToItem brings the tapped item to the first visible
                                // position as far as the list's end allows.
                                navListState.animateScrollToItem(index)
                            }
                        },
                    )
                }
            }

            val rightArrowInteractionSource = remember { MutableInteractionSource() }
            Box(
                modifier =
                    Modifier
                        .align(Alignment.CenterEnd)
                        .width(arrowWidth)
                        .fillMaxHeight()
                        .alpha(if (canScrollRight) 1f else 0f)
                        .clickable(
                            interactionSource = rightArrowInteractionSource,
                            indication = null,
                            enabled = canScrollRight,
                        ) {
                            coroutineScope.launch {
                                // Gets the full item list and page size, which scrollBackOne does
                                // not.
                                scrollForward(listState = navListState, items = items, visibleCount = itemsPerPage)
                            }
                        },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = nextItemsDescription,
                    modifier = Modifier.size(20.dp),
                    tint = if (activeRightOfViewport) designColors.primaryCyan else pnColors.textMuted,
                )
            }
        }
    }
}

/**
 * Draws one fixed-width cell with an icon, a label and, when selected, an underline bar. A tap is
 * handled with no ripple and calls the callback passed in by the row.
 */
@Composable
private fun WheelNavItemView(
    item: WheelNavItem,
    isSelected: Boolean,
    alpha: Float,
    itemWidth: Dp,
    accentColor: Color,
    selectedTextColor: Color,
    mutedTextColor: Color,
    onItemSelected: () -> Unit,
) {
    // Resolved once here for the semantics label. The icon and text resolve the same resource
    // themselves.
    val itemLabel = stringResource(item.labelRes)
    val itemInteractionSource = remember { MutableInteractionSource() }
    Column(
        modifier =
            Modifier
                .width(itemWidth)
                .fillMaxHeight()
                .testTag("nav_${item.route}")
                .semantics(mergeDescendants = true) {
                    contentDescription = itemLabel
                    role = Role.Tab
                    selected = isSelected
                }
                .clickable(
                    interactionSource = itemInteractionSource,
                    indication = null,
                    onClick = onItemSelected,
                ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Alpha is set on the icon and text rather than the Column, so the selected underline
        // below is never faded.
        Icon(
            imageVector = item.icon,
            contentDescription = stringResource(item.labelRes),
            modifier =
                Modifier
                    .size(22.dp)
                    .alpha(alpha),
            tint = if (isSelected) accentColor else mutedTextColor,
        )
        Spacer(Modifier.height(2.dp))
        // Long labels wrap to at most two lines and then end in an ellipsis, because the cell
        // width is fixed.
        Text(
            text = stringResource(item.labelRes),
            modifier = Modifier.alpha(alpha),
            fontSize = 12.sp,
            color = if (isSelected) selectedTextColor else mutedTextColor,
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // The 2dp spacer and 16dp underline are added only for the selected cell. Since content is
        // centred vertically, its icon and label sit slightly higher than in the other cells.
        if (isSelected) {
            Spacer(Modifier.height(3.dp))
            Box(
                modifier =
                    Modifier
                        .width(16.dp)
                        .height(2.dp)
                        .background(accentColor, CircleShape),
            )
        }
    }
}
