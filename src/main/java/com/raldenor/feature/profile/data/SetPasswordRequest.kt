/*
 * Request body that carries only the new password and no current password.
 */
package com.raldenor.feature.profile.data

data class SetPasswordRequest(
    val new_password: String
)
