/*
 * Gson maps snake_case JSON keys onto one note record: its id, the writing admin's id, the text
 * and the creation timestamp.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class AdminUserNoteDto(
    @SerializedName("id")        val id: String,
    @SerializedName("admin_id")  val adminId: String,
    @SerializedName("note")      val note: String,
    @SerializedName("created_at") val createdAt: String
)
