/*
 * Request body carrying one note string under the JSON key note.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class AddUserNoteRequest(
    @SerializedName("note")
    val note: String,
)
