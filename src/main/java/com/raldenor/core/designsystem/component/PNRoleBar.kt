/*
 * Draws a horizontally scrolling row of tab-like cards, one per PNRoleBarItem, each with an icon
 * above a one-line label. The selected card is highlighted and cannot be clicked. Every color
 * parameter left as Color.Unspecified falls back to a PNSemanticTheme token. One scroll state
 * drives both the row and an end-edge gradient, which shows only while more cards lie to the
 * right. A trailing spacer of the same width lets the last card scroll out from under that
 * gradient.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

@Composable
fun PNRoleBar(
    items: List<PNRoleBarItem>,
    modifier: Modifier = Modifier,
    minItemWidth: Dp = 128.dp,
    itemMinHeight: Dp = 64.dp,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    containerColor: Color = Color.Unspecified,
    itemColor: Color = Color.Unspecified,
    selectedItemColor: Color = Color.Unspecified,
    iconColor: Color = Color.Unspecified,
    textColor: Color = Color.Unspecified,
    selectedTextColor: Color = Color.Unspecified,
    borderColor: Color = Color.Unspecified,
    selectedBorderColor: Color = Color.Unspecified,
) {
    // An empty list returns before any state is remembered, so no container, background or fade is
    // drawn.
    if (items.isEmpty()) return

    val semantic = PNSemanticTheme.colors
    // Each resolved color keeps the caller's value unless it equals Color.Unspecified. For
    // example, leaving selectedItemColor unset gives the accent at 12% alpha.
    val resolvedContainerColor = if (containerColor != Color.Unspecified) containerColor else semantic.surface
    val resolvedItemColor = if (itemColor != Color.Unspecified) itemColor else semantic.canvas
    val resolvedSelectedItemColor = if (selectedItemColor != Color.Unspecified) selectedItemColor else semantic.accent.copy(alpha = 0.12f)
    val resolvedIconColor = if (iconColor != Color.Unspecified) iconColor else semantic.textMuted
    val resolvedTextColor = if (textColor != Color.Unspecified) textColor else semantic.textMuted
    val resolvedSelectedTextColor = if (selectedTextColor != Color.Unspecified) selectedTextColor else semantic.accent
    val resolvedBorderColor = if (borderColor != Color.Unspecified) borderColor else semantic.borderDefault.copy(alpha = 0.22f)
    val resolvedSelectedBorderColor = if (selectedBorderColor != Color.Unspecified) selectedBorderColor else semantic.accent.copy(alpha = 0.45f)

    // The same state is read twice: by horizontalScroll on the Row and by canScrollForward to
    // decide whether the fade is shown.
    val scrollState = rememberScrollState()
    // This width sets both the trailing Spacer and the fade overlay, so the last card can always
    // scroll fully clear of the gradient.
    val endPaddingWidth: Dp = 32.dp
    // The fade height is derived from the minimum item height, not the measured one. With the
    // default 64dp and 8dp top and bottom padding it is 80dp; with zero padding it is 64dp.
    val fadeHeight: Dp = itemMinHeight +
        contentPadding.calculateTopPadding() +
        contentPadding.calculateBottomPadding()

    Box(modifier = modifier.wrapContentHeight()) {
        // clip comes before background so the fill gets rounded corners. padding comes before
        // horizontalScroll so the padding stays fixed around the viewport while the cards scroll
        // inside it.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(resolvedContainerColor)
                .padding(contentPadding)
                .horizontalScroll(scrollState),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            items.forEach { item ->
                val itemContainerColor = if (item.selected) resolvedSelectedItemColor else resolvedItemColor
                val itemBorderColor = if (item.selected) resolvedSelectedBorderColor else resolvedBorderColor
                // When selected, the icon uses the selected text color, so icon and label share
                // one accent tint.
                val itemIconColor = if (item.selected) resolvedSelectedTextColor else resolvedIconColor
                val itemTextColor = if (item.selected) resolvedSelectedTextColor else resolvedTextColor

                Card(
                    onClick = {
                        if (!item.selected) {
                            // A selected card is disabled, so this call runs only for unselected,
                            // enabled items; the check here repeats that rule inside the lambda.
                            item.onClick()
                        }
                    },
                    enabled = item.enabled && !item.selected,
                    modifier = Modifier
                        .widthIn(min = minItemWidth)
                        .heightIn(min = itemMinHeight)
                        .semantics {
                            // The card's semantics carry the label, the Tab role, the selected
                            // flag and an English state string for accessibility services.
                            contentDescription = item.label
                            role = Role.Tab
                            selected = item.selected
                            stateDescription = if (item.selected) "Selected" else "Not selected"
                        },
                    shape = RoundedCornerShape(10.dp),
                    border = BorderStroke(1.dp, itemBorderColor),
                    colors = if (item.selected) {
                        // A selected card is disabled, so without disabledContainerColor it would
                        // take CardDefaults' disabled color instead of the highlight.
                        CardDefaults.cardColors(
                            containerColor = itemContainerColor,
                            disabledContainerColor = itemContainerColor,
                        )
                    } else {
                        // Unselected items with enabled = false fall through to CardDefaults' own
                        // disabled container color here.
                        CardDefaults.cardColors(
                            containerColor = itemContainerColor,
                        )
                    },
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 10.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The icon's description is null because the card's semantics already
                        // announce the label.
                        Icon(
                            imageVector = item.icon,
                            contentDescription = null,
                            tint = itemIconColor,
                        )
                        // The label is one line with an ellipsis. The card sets only a minimum
                        // width (128dp by default), so no maximum width is set here.
                        Text(
                            text = item.label,
                            color = itemTextColor,
                            style = PNRedesignTypography.label,
                            fontWeight = if (item.selected) FontWeight.SemiBold else FontWeight.Normal,
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false,
                            maxLines = 1,
                        )
                    }
                }
            }
            // Trailing space so the last item can scroll out from under the fade overlay
            Spacer(Modifier.width(endPaddingWidth))
        }

        // Gradient fade overlay — aligned to the end edge, only when scrollable
        if (scrollState.canScrollForward) {
            // The overlay is aligned to the Box's end edge and fades from transparent to the
            // container color. When scrolling reaches the end, canScrollForward becomes false and
            // the overlay is removed.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .width(endPaddingWidth)
                    .height(fadeHeight)
                    .background(
                        Brush.horizontalGradient(
                            listOf(
                                Color.Transparent,
                                resolvedContainerColor,
                            ),
                        ),
                    ),
            )
        }
    }
}
