package com.raldenor.data.privatevm

import com.raldenor.core.network.model.privatevm.VMGuestDto
import com.raldenor.domain.server.model.BootMode
import com.raldenor.domain.server.model.VMGuest
import com.raldenor.domain.server.model.VMGuestLifecycleState
import com.raldenor.domain.server.model.VMGuestPlanSpec

/** Maps a wire [VMGuestDto] to the domain [VMGuest] value object. */
fun VMGuestDto.toDomain(): VMGuest = VMGuest(
    guestId = guestId,
    guestAlias = guestAlias,
    sshHost = sshHost,
    sshPort = sshPort,
    sshUsername = sshUsername,
    hostKeyFingerprint = hostKeyFingerprint,
    imageVersion = imageVersion,
    planSpec = VMGuestPlanSpec(planSpec ?: emptyMap()),
    lifecycleState = VMGuestLifecycleState.fromWire(lifecycleState),
    expiresAt = expiresAt,
    graceUntil = graceUntil,
    createdAt = createdAt,
    bootMode = BootMode.fromWire(bootMode),
    rescueModeUntil = rescueModeUntil,
    productCode = productCode?.takeIf { it.isNotBlank() } ?: "private_linux_vm",
)
