/*
 * Closed set of user inputs the screen can report, so a handler matching on it with when can cover
 * every case exhaustively.
 */
package com.raldenor.feature.referral.memguard

sealed interface MemGuardUiAction {
    /**
     * The amount arrives as raw text; nothing here parses or validates it.
     */
    data class AmountChanged(val value: String) : MemGuardUiAction

    data class PresetSelected(val value: String) : MemGuardUiAction

    data object Calculate : MemGuardUiAction

    data object DismissReceipt : MemGuardUiAction

    data object CopyTransfer : MemGuardUiAction

    data object CopyReceiver : MemGuardUiAction

    data object DismissManualCopy : MemGuardUiAction

    data object Refresh : MemGuardUiAction

    data class OpenReceipt(val id: String) : MemGuardUiAction

    data object MoreHistory : MemGuardUiAction
}
