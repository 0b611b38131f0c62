package com.raldenor.domain.server.model

import java.time.Instant

/** «Заметка» — внутренний комментарий администратора. */
data class AdminUserNote(
    val id: String,
    val adminId: String,
    val note: String,
    val createdAt: Instant
)
