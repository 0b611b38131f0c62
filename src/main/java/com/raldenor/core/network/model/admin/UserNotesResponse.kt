/*
 * Wraps admin notes for a user; the constructor defaults are an empty note list and a limit of 50.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class UserNotesResponse(
    @SerializedName("notes")
    val notes: List<AdminUserNoteDto> = emptyList(),
    @SerializedName("limit")
    val limit: Int = 50,
)
