/*
 * Request body that pairs a user id with a backup code for login.
 */
package com.raldenor.core.network.model.request

data class BackupCodeLoginRequest(
    val user_id: String,
    val backup_code: String
)
