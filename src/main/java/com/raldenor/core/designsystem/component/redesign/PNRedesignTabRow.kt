/*
 * Draws a themed tab bar in which PNRedesignTabRow picks a fixed Material3 TabRow or a
 * ScrollableTabRow, turns off their built-in divider and calls PNRedesignGradientDivider beneath
 * them. Callers pass PNRedesignTab items as the tabs slot and must keep each tab's selected flag
 * in step with selectedTabIndex, because the row uses the index only to place the accent
 * indicator. Each tab animates its label color across disabled, selected and unselected states.
 */
package com.raldenor.core.designsystem.component.redesign

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

@Composable
fun PNRedesignTabRow(
    selectedTabIndex: Int,
    modifier: Modifier = Modifier,
    scrollable: Boolean = false,
    tabs: @Composable () -> Unit,
) {
    Column(modifier = modifier) {
        if (scrollable) {
            // In the scrollable row each tab keeps its own measured width and the row scrolls,
            // with 16.dp of padding before the first tab and after the last.
            ScrollableTabRow(
                selectedTabIndex = selectedTabIndex,
                containerColor = Color.Transparent,
                contentColor = LocalPNRedesignColors.current.textPrimary,
                edgePadding = 16.dp,
                indicator = { tabPositions ->
                    if (selectedTabIndex in tabPositions.indices) {
                        // Reached only when the index is within tabPositions, so an index of -1,
                        // or of 3 with three tabs, draws no indicator instead of throwing.
                        PNRedesignTabIndicator(tabPositions[selectedTabIndex])
                    }
                },
                divider = {},
                tabs = tabs,
            )
        } else {
            // The fixed row shares its width equally among the tabs, so long labels get cut short
            // here rather than scrolling.
            TabRow(
                selectedTabIndex = selectedTabIndex,
                containerColor = Color.Transparent,
                contentColor = LocalPNRedesignColors.current.textPrimary,
                indicator = { tabPositions ->
                    if (selectedTabIndex in tabPositions.indices) {
                        PNRedesignTabIndicator(tabPositions[selectedTabIndex])
                    }
                },
                divider = {},
                tabs = tabs,
            )
        }

        // Called after the tab row inside the Column, so it sits directly under it and stands in
        // for the divider suppressed by divider = {}.
        PNRedesignGradientDivider()
    }
}

@Composable
fun PNRedesignTab(
    selected: Boolean,
    onClick: () -> Unit,
    text: String,
    modifier: Modifier = Modifier,
    icon: (@Composable () -> Unit)? = null,
    enabled: Boolean = true,
) {
    // Read here in the composable scope so the content lambda below can use the palette captured
    // in this local.
    val colors = LocalPNRedesignColors.current

    // defaultMinSize keeps every tab at least 48.dp tall even when its content measures shorter,
    // while taller content such as icon plus label can still grow it.
    Tab(
        selected = selected,
        onClick = onClick,
        modifier = modifier.defaultMinSize(minHeight = 48.dp),
        enabled = enabled,
    ) {
        // The disabled check comes first, so a tab that is both selected and disabled still gets
        // textDisabledDark; a stiffness of 10_000f makes the color change settle almost at once.
        val textColor by animateColorAsState(
            targetValue = when {
                !enabled -> colors.textDisabledDark
                selected -> colors.textPrimary
                else -> colors.textNote
            },
            animationSpec = spring(stiffness = 10_000f),
            label = "tabTextColor",
        )

        // Unlike the color, the weight is not animated and switches in a single frame when
        // selection changes.
        val fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal

        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The 4.dp spacer is added only with an icon, so text-only tabs have no gap above the
            // label.
            if (icon != null) {
                icon()
                Spacer(modifier = Modifier.height(4.dp))
            }
            // One line with an ellipsis keeps every tab the same height however long its label is.
            Text(
                text = text,
                style = PNRedesignTypography.infoNote.copy(
                    color = textColor,
                    fontWeight = fontWeight,
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Draws the accent bar under the selected tab.
 */
@Composable
private fun PNRedesignTabIndicator(tabPosition: TabPosition) {
    val strokes = LocalPNRedesignStrokes.current

    // tabIndicatorOffset moves the box to the selected tab's offset and width, so fillMaxWidth
    // fills only that tab's span; only the top corners are rounded, leaving the bottom edge square
    // against the divider.
    Box(
        modifier = with(TabRowDefaults) { Modifier.tabIndicatorOffset(tabPosition) }
            .height(PNRedesignSpacing.tabIndicatorHeight)
            .fillMaxWidth()
            .background(
                brush = strokes.accent,
                shape = RoundedCornerShape(
                    topStart = 2.dp,
                    topEnd = 2.dp,
                ),
            ),
    )
}

/**
 * Previews the fixed layout with three tabs and the first one selected.
 */
@Preview(name = "Fixed", showBackground = true)
@Composable
private fun PreviewPNRedesignTabRowFixed() {
    MaterialTheme {
        PNRedesignTabRow(
            selectedTabIndex = 0,
            scrollable = false,
            tabs = {
                PNRedesignTab(selected = true, onClick = {}, text = "ALL")
                PNRedesignTab(selected = false, onClick = {}, text = "INCOMING")
                PNRedesignTab(selected = false, onClick = {}, text = "OUTGOING")
            },
        )
    }
}

/**
 * Previews the scrollable layout with five tabs, enough labels that the row may need to scroll.
 */
@Preview(name = "Scrollable", showBackground = true)
@Composable
private fun PreviewPNRedesignTabRowScrollable() {
    MaterialTheme {
        PNRedesignTabRow(
            selectedTabIndex = 0,
            scrollable = true,
            tabs = {
                PNRedesignTab(selected = true, onClick = {}, text = "PEERS")
                PNRedesignTab(selected = false, onClick = {}, text = "CHANNELS")
                PNRedesignTab(selected = false, onClick = {}, text = "UTXO")
                PNRedesignTab(selected = false, onClick = {}, text = "THRESHOLD")
                PNRedesignTab(selected = false, onClick = {}, text = "SETTINGS")
            },
        )
    }
}
