/*
 * Request body that carries the current password and the new master password under the keys
 * current_password and master_password.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class SetMasterPasswordRequest(
    @SerializedName("current_password")
    val currentPassword: String,
    @SerializedName("master_password")
    val masterPassword: String,
)
