/*
 * Dismiss-path variant with the same body as hideSheet; it suspends until the sheet is hidden.
 */
package com.raldenor.feature.admin.tabs

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@ExperimentalMaterial3Api
internal suspend fun hideSheetOnDismiss(sheetState: SheetState) {
    sheetState.hide()
}
