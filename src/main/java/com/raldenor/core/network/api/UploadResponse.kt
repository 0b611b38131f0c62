package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/**
 * Ответ на загрузку файла: публичный путь + метаданные. Поле [url] обязательно.
 */
data class UploadResponse(
    /** Идентификатор загрузки. */
    @SerializedName("upload_id") val uploadId: String? = null,

    /** Публичный URL файла (путь). */
    val url: String,

    /** Срок действия. */
    @SerializedName("expires_at") val expiresAt: String? = null,

    /** Имя файла. */
    val filename: String? = null,

    @SerializedName("content_type") val contentType: String? = null,

    /** Размер файла. */
    val size: Long? = null,
)
