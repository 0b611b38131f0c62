/*
 * Settles a referral that was saved locally before sign-in, once the signed-in user is known,
 * either right after sign-in or when the app opens. afterSignIn reads the token owner on the io
 * dispatcher and holds any sent context for that owner. It then launches settle in a new scope.
 * settle chooses one record: the context that was sent, a stored record for the owner, or a held
 * one. It fetches the server attribution within a time budget, and binds and settles the record
 * only when the answer, any failure and the stored user id all match the token owner.
 */
package com.raldenor.data.referral

import android.content.Context
import android.util.Log
import com.raldenor.core.common.referral.PendingReferralContext
import com.raldenor.core.common.referral.PendingReferralException
import com.raldenor.core.common.referral.PendingReferralStore
import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.domain.referral.model.MemGuardReferralException
import com.raldenor.domain.referral.repository.ReferralRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Settles a referral captured while signed out once the owner of the
 * current token is known.
 *
 * Any result that does not match that owner keeps the local copy.
 */
class PendingReferralSettlement @Inject constructor(
    private val referral: ReferralRepository,
    private val securityPreferences: SecurityPreferences,
    @param:ApplicationContext private val context: Context,
) {
    /**
     * HELD means the sent or recovered context stays held and unbound. KEPT_BOUND means it is
     * bound to the owner but not settled. NOTHING means there was nothing to act on, or an already
     * bound record was left as it was.
     */
    enum class Outcome { NOTHING, SETTLED, KEPT_BOUND, HELD }

    /**
     * @param sent the context that was sent with the sign-in; null when
     * nothing was sent.
     */
    suspend fun afterSignIn(sent: PendingReferralContext?): Job {
        // The owner is read here, before launching, so settle checks against the token as it was
        // at sign-in.
        val owner = withContext(io) {
            val store = PendingReferralStore.from(context)
            val attempted = sent?.candidates?.isNotEmpty() == true
            // The token is read only when there is something to settle. Otherwise owner stays
            // null.
            val owner = if (attempted || hasPendingRecord(store)) tokenOwner() else null
            if (attempted) store.holdSent(sent!!, owner)
            owner
        }
        // Each call gets its own scope, not tied to the caller. The returned Job is the only
        // handle for joining or cancelling the settle work.
        return CoroutineScope(SupervisorJob() + io).launch { settle(sent, owner) }
    }

    /**
     * With nothing sent, only records already in the store are considered.
     */
    suspend fun resumeOnOpen() = afterSignIn(sent = null)

    internal suspend fun settle(sent: PendingReferralContext?, owner: String?): Outcome {
        return withContext(io) {
            val store = PendingReferralStore.from(context)
            val attempted = sent?.candidates?.isNotEmpty() == true
            if (!attempted && !hasPendingRecord(store)) return@withContext Outcome.NOTHING
            if (owner.isNullOrBlank()) {
                return@withContext logged(
                    heldOrNothing(attempted),
                    "token owner not persisted",
                )
            }

            // A non-empty sent context takes precedence, so any stored record is ignored. A stored
            // record counts only if its userId equals the owner and it has candidates.
            val existing = if (attempted) {
                null
            } else {
                store.read(owner).getOrNull()?.takeIf {
                    it.userId == owner && it.candidates.isNotEmpty()
                }
            }
            // The held copy is looked up only when neither a sent context nor a stored record
            // exists.
            val recovered = if (attempted || existing != null) null else {
                store.heldFor(owner).getOrNull()
            }
            if (!attempted && existing == null && recovered == null) {
                return@withContext Outcome.NOTHING
            }
            // Records that are not yet bound fall back to HELD on a mismatch. An existing bound
            // record falls back to NOTHING and is left untouched.
            val wasHeld = attempted || recovered != null
            // On timeout the acknowledgement is null, so neither attribution nor failure is
            // checked. The record is then bound and the result is KEPT_BOUND.
            val acknowledgement = withTimeoutOrNull(NETWORK_BUDGET_MS) {
                referral.getReferralAttribution()
            }
            val verifiedAttribution = acknowledgement?.getOrNull()

            // For example, token owner "u1" and attribution userId "u2" returns HELD for a sent
            // context, before anything is bound.
            if (verifiedAttribution != null && verifiedAttribution.userId != owner) {
                return@withContext logged(
                    heldOrNothing(wasHeld),
                    "attribution of another user than the token",
                )
            }
            if (refusesOwner(acknowledgement?.exceptionOrNull(), owner)) {
                return@withContext logged(
                    heldOrNothing(wasHeld),
                    "server did not accept the token owner",
                )
            }
            // The stored user is read again after the network call, so a sign-out or account
            // switch during the wait prevents binding.
            val currentOwner = runCatching { securityPreferences.getUserId() }.getOrNull()
            if (currentOwner != owner) {
                return@withContext logged(
                    heldOrNothing(wasHeld),
                    "stored user changed during the tail",
                )
            }

            // Binding happens only when no bound record for the owner exists. If bindActor fails,
            // the context stays held.
            val retained = existing ?: run {
                val rawContext = if (attempted) {
                    sent!!
                } else {
                    recovered!!
                }
                store.bindActor(owner, rawContext).getOrElse {
                    return@withContext logged(Outcome.HELD, "bind refused")
                }
            }

            // If the attribution could not be read in time, keep the bound copy.
            val freshAttribution = verifiedAttribution ?: return@withContext logged(
                Outcome.KEPT_BOUND,
                "attribution unavailable in time",
            )
            // Only the "attached" state leads to settling. Any other state leaves the bound copy
            // in place.
            if (freshAttribution.state != "attached") {
                return@withContext logged(Outcome.KEPT_BOUND, "not attached")
            }
            // The bound record is passed as expected. If settle fails, the result is KEPT_BOUND
            // rather than an error.
            val settled = store.settle(
                actorId = owner,
                expected = retained,
                contract = freshAttribution.contract,
                state = freshAttribution.state,
                source = freshAttribution.source,
                reason = freshAttribution.reason,
            )
            logged(
                if (settled.isSuccess) Outcome.SETTLED else Outcome.KEPT_BOUND,
                "attached",
            )
        }
    }

    /**
     * Owner of the stored auth token, or null when it cannot be read or is blank.
     */
    private fun tokenOwner(): String? = runCatching {
        // Any exception while reading or decoding the token gives null.
        securityPreferences.signedInUserId(securityPreferences.getAuthToken())
    }.getOrNull()?.takeIf { it.isNotBlank() }

    private fun refusesOwner(failure: Throwable?, owner: String): Boolean {
        // Only MemGuardReferralException can refuse the owner. Other failures, or no failure,
        // return false.
        val typed = failure as? MemGuardReferralException ?: return false
        return typed.code == "actor_changed" ||
            typed.httpStatus == HTTP_UNAUTHORIZED ||
            (typed.userId != null && typed.userId != owner) ||
            (typed.actorId != null && typed.actorId != owner)
    }

    private fun heldOrNothing(attempted: Boolean): Outcome =
        if (attempted) Outcome.HELD else Outcome.NOTHING

    private fun hasPendingRecord(store: PendingReferralStore): Boolean {
        // A read failure coded "actor_changed" counts as pending, and so does any held owner.
        val invalidIsOwnerSwitch = store.read()
            .exceptionOrNull()
            .let { it as? PendingReferralException }
            ?.code == "actor_changed"
        return invalidIsOwnerSwitch || store.heldOwner().getOrNull() != null
    }

    private fun logged(outcome: Outcome, reason: String): Outcome {
        Log.i(TAG, "pending referral after sign-in: $outcome ($reason)")
        return outcome
    }

    companion object {
        // Time allowed for the attribution request.
        const val NETWORK_BUDGET_MS = 5_000L
        private const val HTTP_UNAUTHORIZED = 401
        private const val TAG = "PendingReferral"
    }

    /**
     * The dispatcher is mutable within the module, so callers there can replace Dispatchers.IO.
     */
    internal var io: CoroutineDispatcher = Dispatchers.IO
}
