/*
 * Lays out one chip per category of the new-ticket state inside a flow row, highlighting the one
 * whose key equals the selected category and sending a select intent with that key on tap.
 */
package com.raldenor.feature.support.newticket

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable

import com.raldenor.feature.support.NewTicketIntent
import com.raldenor.feature.support.NewTicketState

@OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
internal class CategoryChips(
    private val state: NewTicketState,
    private val onIntent: (NewTicketIntent) -> Unit,
) {
    @Composable
    fun FlowRowScope.Content() {
        // Chips follow the order of state.categories; if no key matches the selection, no chip
        // shows as selected.
        state.categories.forEach { category ->
            CategoryChip(
                category,
                isSelected = state.selectedCategory == category.key,
                onClick = { onIntent(NewTicketIntent.SelectCategory(category.key)) },
            )
        }
    }
}
