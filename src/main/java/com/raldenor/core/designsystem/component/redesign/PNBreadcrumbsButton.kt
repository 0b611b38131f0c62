/*
 * Draws a horizontally scrolling row of pill buttons, one per PNRoleBarItem, with the selected
 * pill highlighted by animated colors. PNBreadcrumbsBar lays out the pills and records each pill's
 * x position in a shared array during layout. When the selected index changes, it scrolls to the
 * recorded offset. A trailing spacer and a gradient overlay fade the right edge while more pills
 * remain off screen. PNBreadcrumbsButton ignores taps on an already selected or disabled pill and
 * reports tab semantics with a localized selected state.
 */
package com.raldenor.core.designsystem.component.redesign

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNRoleBarItem
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import kotlinx.coroutines.launch

/**
 * The 56dp radius is larger than the 40dp height, so the pill's ends are fully rounded.
 */
private val PillShape = RoundedCornerShape(56.dp)
/**
 * The bar's fade overlay uses the same height, so the gradient lines up with the pills.
 */
private val PillHeight = 40.dp

@Composable
fun PNBreadcrumbsButton(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 0.dp),
) {
    val colors = PNSemanticTheme.colors

    // An unselected pill has a transparent fill, so the canvas shows through. All three colors use
    // a high-stiffness spring, so selection changes settle quickly.
    val bgColor by animateColorAsState(
        targetValue = if (selected) colors.accent else Color.Transparent,
        animationSpec = spring(stiffness = Spring.StiffnessHigh),
        label = "breadcrumbBg",
    )
    // Selection is checked before enabled, so a selected pill that is disabled still uses
    // textOnAccent rather than textMuted.
    val textColor by animateColorAsState(
        targetValue = when {
            selected -> colors.textOnAccent
            !enabled -> colors.textMuted
            else -> colors.textSecondary
        },
        animationSpec = spring(stiffness = Spring.StiffnessHigh),
        label = "breadcrumbText",
    )
    // A selected pill has no visible outline because its accent fill marks its edge. An unselected
    // pill gets a 40% alpha surface outline.
    val borderColor by animateColorAsState(
        targetValue = if (selected) Color.Transparent else colors.surface.copy(alpha = 0.4f),
        animationSpec = spring(stiffness = Spring.StiffnessHigh),
        label = "breadcrumbBorder",
    )

    // These strings are resolved here because the semantics lambda is not composable and cannot
    // call stringResource.
    val selectedStateLabel = stringResource(R.string.common_state_selected)
    val notSelectedStateLabel = stringResource(R.string.common_state_not_selected)

    // The disabled colors are set to the same animated values, so a disabled pill keeps this
    // palette instead of the Material defaults. The click guard makes tapping the current pill a
    // no-op.
    OutlinedButton(
        onClick = { if (!selected && enabled) onClick() },
        modifier = modifier
            .height(PillHeight)
            .semantics {
                contentDescription = label
                role = Role.Tab
                this.selected = selected
                stateDescription = if (selected) selectedStateLabel else notSelectedStateLabel
            },
        enabled = enabled,
        shape = PillShape,
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = bgColor,
            contentColor = textColor,
            disabledContainerColor = bgColor,
            disabledContentColor = textColor,
        ),
        border = BorderStroke(1.dp, borderColor),
        contentPadding = contentPadding,
    ) {
        // The text is kept to one line and ellipsized, so a long label cannot grow the pill past
        // PillHeight.
        Text(
            text = label,
            style = PNRedesignTypography.label,
            color = textColor,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
        )
    }
}

@Composable
fun PNBreadcrumbsBar(
    items: List<PNRoleBarItem>,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
) {
    // An empty list renders nothing, which also keeps itemOffsets from being indexed.
    if (items.isEmpty()) return

    val scrollState = rememberScrollState()
    val coroutineScope = rememberCoroutineScope()
    val fadeWidth = 32.dp
    val canvasColor = PNSemanticTheme.colors.canvas

    // Horizontal position of each item, used to scroll the selected one into view.
    val itemOffsets = remember(items.size) { Array(items.size) { 0 } }
    // This is -1 when nothing is selected. If several items are selected, only the first one
    // counts.
    val selectedIndex = items.indexOfFirst { it.selected }

    // The effect is keyed on the index, so scrolling happens only when the selection moves, not on
    // every recomposition.
    LaunchedEffect(selectedIndex) {
        if (selectedIndex >= 0) {
            coroutineScope.launch {
                // The offset is the pill's x inside the Row. For example, with zero padding, pills
                // 100dp wide and 8dp spacing, the third pill sits at 216dp, so its left edge
                // scrolls to the viewport's left edge.
                scrollState.animateScrollTo(itemOffsets[selectedIndex])
            }
        }
    }

    // The Box lets the fade overlay sit on top of the scrolling row.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Row(
            modifier = Modifier
                .horizontalScroll(scrollState)
                .padding(contentPadding),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each placement writes into the plain Array. That does not trigger recomposition; it
            // only updates the target for the next scroll.
            items.forEachIndexed { index, item ->
                PNBreadcrumbsButton(
                    label = item.label,
                    selected = item.selected,
                    onClick = item.onClick,
                    enabled = item.enabled,
                    modifier = Modifier.onGloballyPositioned { coords ->
                        itemOffsets[index] = coords.positionInParent().x.toInt()
                    },
                )
            }
            // This trailing space is as wide as the fade, so the last pill can scroll fully clear
            // of the gradient.
            Spacer(Modifier.width(fadeWidth))
        }

        // canScrollForward becomes false at the end of the content, so the fade disappears once
        // the row is fully scrolled.
        if (scrollState.canScrollForward) {
            Box(
                Modifier
                    .align(Alignment.CenterEnd)
                    .width(fadeWidth)
                    .height(PillHeight)
                    .background(
                        Brush.horizontalGradient(
                            listOf(Color.Transparent, canvasColor),
                        ),
                    ),
            )
        }
    }
}
