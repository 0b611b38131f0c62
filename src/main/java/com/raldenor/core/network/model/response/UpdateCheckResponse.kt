/*
 * Gson fills this data class from an update-check JSON reply, taking each JSON key from its
 * SerializedName annotation instead of the Kotlin property name.
 */
package com.raldenor.core.network.model.response

import com.google.gson.annotations.SerializedName

/**
 * Only the three nullable fields are typed to allow a missing or null value; every other field is
 * declared non-null, so the reply is expected to carry it.
 */
data class UpdateCheckResponse(
    @SerializedName("current_version") val currentVersion: String,
    @SerializedName("current_version_code") val currentVersionCode: Int,
    @SerializedName("min_required_version") val minRequiredVersion: String,
    @SerializedName("min_required_code") val minRequiredCode: Int,
    @SerializedName("download_url") val downloadUrl: String,
    @SerializedName("release_notes") val releaseNotes: String,
    @SerializedName("release_notes_ru") val releaseNotesRu: String? = null,
    @SerializedName("download_token") val downloadToken: String? = null,
    @SerializedName("apk_size_bytes") val apkSizeBytes: Long? = null,
    @SerializedName("has_update") val hasUpdate: Boolean,
    @SerializedName("is_force_update") val isForceUpdate: Boolean
)
