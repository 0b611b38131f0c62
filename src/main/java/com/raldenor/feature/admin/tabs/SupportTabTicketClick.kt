/*
 * Click handler for a support ticket that stores the ticket as the selection and then opens the
 * sheet. The selection is set synchronously, so it is already in place before the sheet starts to
 * show.
 */
package com.raldenor.feature.admin.tabs

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.raldenor.feature.admin.SupportQueueItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@ExperimentalMaterial3Api
internal class SupportTabTicketClick(
    private val ticket: SupportQueueItem,
    private val scope: CoroutineScope,
    private val selectedTicket: MutableState<SupportQueueItem?>,
    private val sheetState: SheetState,
) : () -> Unit {
    override fun invoke() {
        selectedTicket.value = ticket
        // show suspends, so it is launched in the given scope, and the click returns before the
        // sheet is visible.
        scope.launch { sheetState.show() }
    }
}
