/*
 * Immutable description of one guest VM: how to reach it over SSH, its image, plan and lifecycle
 * state, and timestamps kept as plain strings.
 */
package com.raldenor.domain.server.model

/**
 * Fields left out default to null, except bootMode, which defaults to Normal.
 */
data class VMGuest(
    val guestId: String,
    val guestAlias: String,
    val sshHost: String,
    val sshPort: Int,
    val sshUsername: String,
    val hostKeyFingerprint: String? = null,
    val imageVersion: String,
    val planSpec: VMGuestPlanSpec,
    val lifecycleState: VMGuestLifecycleState,
    val expiresAt: String? = null,
    val graceUntil: String? = null,
    val createdAt: String,
    val bootMode: BootMode = BootMode.Normal,
    val rescueModeUntil: String? = null,
    val productCode: String = "private_linux_vm",
)
