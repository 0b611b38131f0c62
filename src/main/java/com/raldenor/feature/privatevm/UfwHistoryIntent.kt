/*
 * User actions sent to UfwHistoryViewModel.handle; Load also says how many entries to fetch.
 */
package com.raldenor.feature.privatevm

sealed interface UfwHistoryIntent {
    data class Load(val guestId: String, val limit: Int = 10) : UfwHistoryIntent
    data class Refresh(val guestId: String) : UfwHistoryIntent
    data object DismissError : UfwHistoryIntent
}
