/*
 * Three outcomes of reading the acting user: a verified user id, unknown, or signed out.
 */
package com.raldenor.feature.profile.walletdetail

sealed interface VerifiedActorRead {
    data class Verified(
        val actorUserId: String,
    ) : VerifiedActorRead

    data object Unknown : VerifiedActorRead

    data object SignedOut : VerifiedActorRead
}
