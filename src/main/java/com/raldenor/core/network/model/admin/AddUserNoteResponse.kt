/*
 * Response body whose note key holds one AdminUserNoteDto object.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class AddUserNoteResponse(
    @SerializedName("note")
    val note: AdminUserNoteDto,
)
