/*
 * Holds one private VM guest read from JSON by Gson, with each snake_case key bound to its
 * property; timestamps such as expiresAt and graceUntil stay raw strings and nothing is parsed or
 * checked here.
 */
package com.raldenor.core.network.model.privatevm

import com.google.gson.annotations.SerializedName

/**
 * Since planSpec is typed as a Map of Any, Gson fills it with its default types, so a JSON number
 * inside arrives as a Double.
 */
data class VMGuestDto(
    @SerializedName("guest_id") val guestId: String,
    @SerializedName("guest_alias") val guestAlias: String,
    @SerializedName("ssh_host") val sshHost: String,
    @SerializedName("ssh_port") val sshPort: Int,
    @SerializedName("ssh_username") val sshUsername: String,
    @SerializedName("host_key_fingerprint") val hostKeyFingerprint: String? = null,
    @SerializedName("image_version") val imageVersion: String,
    @SerializedName("plan_spec") val planSpec: Map<String, Any>? = null,
    @SerializedName("lifecycle_state") val lifecycleState: String,
    @SerializedName("expires_at") val expiresAt: String? = null,
    @SerializedName("grace_until") val graceUntil: String? = null,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("boot_mode") val bootMode: String? = null,
    @SerializedName("rescue_mode_until") val rescueModeUntil: String? = null,
    @SerializedName("product_code") val productCode: String? = null
)
