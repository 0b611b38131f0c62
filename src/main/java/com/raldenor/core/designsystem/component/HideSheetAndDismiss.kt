package com.raldenor.core.designsystem.component

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

/**
 * Extension function to hide sheet and then call dismiss callback.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun SheetState.hideSheetAndDismiss(onDismiss: () -> Unit) {
    // Suspends until the sheet is hidden; if the coroutine is cancelled first, onDismiss never
    // runs.
    this.hide()
    onDismiss()
}
