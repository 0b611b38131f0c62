/*
 * Renders one Compose Tab per entry in tabs and highlights the one at selectedIndex with accent
 * colour and label typography. A click sends ChangeSharedMediaTab for that tab to onIntent, so the
 * caller owns the selection and must pass back an updated selectedIndex.
 */
package com.raldenor.feature.inbox

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

@Composable
internal fun SharedMediaTabs(
    tabs: List<Pair<SharedMediaTab, String>>,
    selectedIndex: Int,
    onIntent: (InboxIntent) -> Unit,
) {
    // Selection matches list position, not the tab value: selectedIndex 1 highlights the second
    // pair, and an out-of-range index highlights none.
    tabs.forEachIndexed { index, (tab, label) ->
        // Remembered per tab so the click handler is only rebuilt when
        // the intent callback or the tab changes.
        val onClick = remember(onIntent, tab.ordinal) {
            { onIntent(InboxIntent.ChangeSharedMediaTab(tab)) }
        }
        Tab(
            selected = selectedIndex == index,
            onClick = onClick,
            text = {
                val style = if (selectedIndex == index) PNRedesignTypography.label else PNRedesignTypography.hint
                Text(
                    text = label,
                    style = style,
                    color = if (selectedIndex == index) PNSemanticTheme.colors.accent else PNSemanticTheme.colors.textSecondary,
                )
            },
        )
    }
}
