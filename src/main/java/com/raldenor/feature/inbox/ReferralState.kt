/*
 * Holds an optional sponsor, a contact list and a loading flag, defaulting to null, empty and
 * false.
 */
package com.raldenor.feature.inbox

data class ReferralState(
    val sponsor: ReferralContactUi? = null,
    val contacts: List<ReferralContactUi> = emptyList(),
    val isLoading: Boolean = false
)
