/*
 * Carries the current password plus the new one entered twice.
 */
package com.raldenor.feature.profile.data

data class ChangePasswordRequest(
    val current_password: String,
    val new_password: String,
    val confirm_password: String,
)
