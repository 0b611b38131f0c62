/*
 * Holds whether a profile sheet is shown and its user, both defaulting to hidden and null.
 */
package com.raldenor.feature.inbox

data class ProfileSheetState(
    val show: Boolean = false,
    val user: ProfileSheetUser? = null
)
