/*
 * Renders the support tab's horizontal filter row as a single lazy list item. Each entry of
 * FILTER_OPTIONS becomes a SupportTabFilterItems element that gets the same state, colors and
 * intent callback, and a gradient from transparent to the canvas color is drawn over the row's end
 * edge.
 */
package com.raldenor.feature.admin.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.admin.AdminIntent
import com.raldenor.feature.admin.AdminState

/**
 * Holds the admin state, color scheme and intent callback and passes them unchanged to every
 * filter item; it keeps no state of its own.
 */
internal class SupportTabRowContent(
    private val state: AdminState,
    private val colors: PNRedesignColorScheme,
    private val onIntent: (AdminIntent) -> Unit,
) {
    /**
     * Declared as an extension on LazyItemScope, so it can only be called from inside a lazy list
     * item.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // Box draws its children in order, so the fade sits on top of the row; fillMaxWidth makes
        // CenterEnd line up with the container's end rather than the row's content width.
        Box(modifier = Modifier.fillMaxWidth()) {
            // spacedBy puts 8 dp only between neighbouring filters, with no gap before the first
            // or after the last.
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(FILTER_OPTIONS) {
                    SupportTabFilterItems(
                        filterOption = it,
                        state = state,
                        colors = colors,
                        onIntent = onIntent,
                    )
                }
            }
            // Fade at the end of the row hinting that more filters can be scrolled in
            Box(
                modifier =
                    Modifier
                        .align(Alignment.CenterEnd)
                        .width(40.dp)
                        .fillMaxHeight()
                        .background(
                            brush =
                                Brush.horizontalGradient(
                                    colors =
                                        listOf(
                                            Color.Transparent,
                                            PNSemanticTheme.colors.canvas,
                                        ),
                                ),
                        ),
            )
        }
    }
}
