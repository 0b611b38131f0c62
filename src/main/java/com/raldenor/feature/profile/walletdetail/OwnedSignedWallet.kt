/*
 * A member's verified wallet binding, stamped with server time.
 */
package com.raldenor.feature.profile.walletdetail

import java.time.Instant

internal data class OwnedSignedWallet(
    val actorUserId: String,
    val bindingId: String,
    val address: String,
    val asOf: Instant,
)
