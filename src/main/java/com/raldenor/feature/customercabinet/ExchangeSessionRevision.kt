package com.raldenor.feature.customercabinet

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Revision counter that is incremented after each login, so observers can tell
 * a new customer session apart from the previous one.
 */
object ExchangeSessionRevision {
    private val mutable = MutableStateFlow(0L)
    val value: StateFlow<Long> = mutable.asStateFlow()

    fun onPostLogin() {
        // update applies atomically, so concurrent logins never lose an increment from the initial
        // 0.
        mutable.update { it + 1 }
    }
}
