/*
 * Keeps a pending referral context, made of candidate codes, an optional owning actor and a
 * revision, as one tab-separated record in SharedPreferences, plus a separate held marker naming
 * the revision that was already sent and, optionally, for whom. Each public call except
 * transferUrl runs inside guarded under one shared lock, which turns thrown errors into Result
 * failures with string codes. Reads check the record and reject one owned by a different actor.
 * Every write bumps the revision, so callers pass back the context they read and get
 * context_changed if it has moved on. settle and clearForActor empty the candidates and owner and
 * drop the legacy pending_code.
 */
package com.raldenor.core.common.referral

import android.content.Context
import android.content.SharedPreferences

/**
 * LOCK lives in the companion, so every instance serializes on the same monitor. writeUncertain
 * belongs to the instance, and nothing here resets it, so after one failed commit all guarded
 * calls on this instance fail.
 */
class PendingReferralStore(private val preferences: SharedPreferences) {
    // Set once a commit fails; the stored state can no longer be trusted.
    private var writeUncertain = false

    /**
     * A null actorId can only read unowned records; an owned record fails with actor_changed
     * unless actorId matches its owner.
     */
    fun read(actorId: String? = null): Result<PendingReferralContext> = guarded { readLocked(actorId) }

    /**
     * If the stored candidates are held, the merge starts from an empty set, so held codes are
     * replaced instead of kept.
     */
    fun capture(incoming: Iterable<String>, actorId: String? = null): Result<PendingReferralContext> = guarded {
        val current = readLocked(actorId)
        val held = if (isHeldLocked(current)) {
            current.copy(candidates = ReferralCandidates.from(emptyList()))
        } else {
            current
        }
        // The result is copied from current, so the owner and revision stay as stored until
        // writeLocked bumps the revision.
        val next = current.copy(candidates = held.candidates.merge(incoming))
        // A missing record also forces a write, so a legacy pending_code read at revision 0 is
        // persisted as revision 1 even when the merge changed nothing.
        if (next != current || !preferences.contains(KEY)) {
            writeLocked(next)
        } else {
            current
        }
    }

    fun bindActor(actorId: String, expected: PendingReferralContext): Result<PendingReferralContext> = guarded {
        requireActor(actorId)
        // The read uses expected's owner, so a record owned by that actor loads. Binding it to
        // another actor then fails below, for example owner A with actorId B gives actor_changed.
        val current = readLocked(expected.userId)
        requireCurrent(current, expected)
        if (current.userId != null && current.userId != actorId) fail("actor_changed")
        // Binding the existing owner again writes nothing, so the revision and any matching
        // expected values stay valid.
        if (current.userId == actorId) current else writeLocked(current.copy(userId = actorId))
    }

    fun settle(
        actorId: String,
        expected: PendingReferralContext,
        contract: String,
        state: String,
        source: String?,
        reason: String,
    ): Result<PendingReferralContext> = guarded {
        requireActor(actorId)
        // A record owned by someone else fails here with actor_changed. An unowned record passes
        // here but fails the owner check below with invalid_attribution.
        val current = readLocked(actorId)
        requireCurrent(current, expected)
        if (current.userId != actorId || contract != "referral.attribution.v1") fail("invalid_attribution")
        when {
            // unknown keeps the context and its revision unchanged.
            state == "unknown" -> current
            state == "attached" &&
                reason in setOf("accepted", "already_attached") &&
                source in setOf("personal", "memguard", "unknown_legacy") ->
                writeLocked(
                    current.copy(candidates = ReferralCandidates.from(emptyList()), userId = null),
                    clearLegacy = true,
                )
            state == "none" && reason in setOf("no_candidate", "invalid_candidate", "inactive_ticket") ->
                writeLocked(
                    current.copy(candidates = ReferralCandidates.from(emptyList()), userId = null),
                    clearLegacy = true,
                )
            else -> fail("invalid_attribution")
        }
    }

    fun clearForActor(actorId: String): Result<Boolean> = guarded {
        requireActor(actorId)
        // With no record, nothing is written, even if a legacy pending_code exists.
        if (!preferences.contains(KEY)) return@guarded false
        val current = try {
            readLocked(actorId)
        } catch (error: PendingReferralException) {
            // A record owned by another actor yields false instead of a failure.
            if (error.code != "actor_changed") throw error
            return@guarded false
        }
        // An unowned record is cleared only when its held marker names actorId.
        if (current.userId != actorId && heldOwnerLocked(current) != actorId) return@guarded false
        writeLocked(
            current.copy(candidates = ReferralCandidates.from(emptyList()), userId = null),
            clearLegacy = true,
        )
        true
    }

    /**
     * An owned record reads as actor_changed here and yields an empty context at revision 0. Held
     * candidates are blanked, so only unsent codes are returned.
     */
    fun sendable(): Result<PendingReferralContext> = guarded {
        val current = try {
            readLocked(null)
        } catch (error: PendingReferralException) {
            if (error.code != "actor_changed") throw error
            PendingReferralContext(ReferralCandidates.from(emptyList()), null, 0)
        }
        if (isHeldLocked(current)) {
            current.copy(candidates = ReferralCandidates.from(emptyList()))
        } else {
            current
        }
    }

    fun holdSent(sent: PendingReferralContext, owner: String? = null): Result<Boolean> = guarded {
        val current = try {
            readLocked(null)
        } catch (error: PendingReferralException) {
            if (error.code != "actor_changed") throw error
            return@guarded false
        }
        // Returns false without writing when nothing was sent, the record is owned, or a later
        // capture replaced any of the sent codes.
        if (
            sent.candidates.isEmpty() ||
            current.userId != null ||
            !current.candidates.toList().containsAll(sent.candidates.toList())
        ) {
            return@guarded false
        }
        // Held marker: "<revision>" optionally followed by "\t<owner>".
        val value = "${current.revision}${owner?.takeIf { validActor(it) }?.let { "\t$it" }.orEmpty()}"
        // For example, revision 4 with a valid owner gives the owner appended after a tab; a null
        // or invalid owner gives just "4". An identical marker skips the commit.
        if (preferences.getString(HELD_KEY, null) == value) return@guarded true
        val committed = try {
            preferences.edit().putString(HELD_KEY, value).commit()
        } catch (_: Exception) {
            false
        }
        // A failed commit poisons the store the same way commitLocked does.
        if (!committed) {
            writeUncertain = true
            fail("referral_context_unavailable")
        }
        true
    }

    fun heldOwner(): Result<String?> = guarded {
        val current = try {
            readLocked(null)
        } catch (error: PendingReferralException) {
            if (error.code != "actor_changed") throw error
            return@guarded null
        }
        heldOwnerLocked(current)
    }

    /**
     * Returns the whole stored context, candidates included, only while it is held for actorId.
     */
    fun heldFor(actorId: String): Result<PendingReferralContext?> = guarded {
        requireActor(actorId)
        val current = try {
            readLocked(null)
        } catch (error: PendingReferralException) {
            if (error.code != "actor_changed") throw error
            return@guarded null
        }
        current.takeIf { heldOwnerLocked(current) == actorId }
    }

    fun transferUrl(actorId: String? = null): Result<String> {
        // Runs outside guarded, so the read and the held check below take the lock separately.
        if (actorId != null && !validActor(actorId)) {
            return Result.failure(PendingReferralException("actor_unavailable"))
        }
        val read = read(actorId)
        read.onFailure { cause ->
            return Result.failure(
                if (actorId == null && (cause as? PendingReferralException)?.code == "actor_changed") {
                    PendingReferralException("actor_unavailable")
                } else {
                    cause
                },
            )
        }
        val current = read.getOrThrow()
        val activeCurrent = synchronized(LOCK) {
            if (isHeldLocked(current)) current.copy(candidates = ReferralCandidates.from(emptyList())) else current
        }
        // Without an actor, only an empty or fully held candidate set yields a URL; unsent codes
        // give actor_unavailable.
        if (actorId == null && activeCurrent.candidates.isEmpty().not()) {
            return Result.failure(PendingReferralException("actor_unavailable"))
        }
        return Result.success(activeCurrent.candidates.transferUrl())
    }

    /**
     * Any other exception, such as a ClassCastException when a key holds a non-string value,
     * becomes referral_context_unavailable.
     */
    private fun <T> guarded(work: () -> T): Result<T> = synchronized(LOCK) {
        if (writeUncertain) return Result.failure(PendingReferralException("referral_context_unavailable"))
        try {
            Result.success(work())
        } catch (error: PendingReferralException) {
            Result.failure(error)
        } catch (_: Exception) {
            Result.failure(PendingReferralException("referral_context_unavailable"))
        }
    }

    /**
     * With no record, the legacy pending_code is used with no owner at revision 0, so the first
     * write stores revision 1.
     */
    private fun readLocked(actorId: String?): PendingReferralContext {
        val raw = preferences.getString(KEY, null)
        val context = if (raw == null) {
            PendingReferralContext(
                candidates = ReferralCandidates.of(preferences.getString("pending_code", null)),
                userId = null,
                revision = 0,
            )
        } else {
            if (raw.length > 150) fail("referral_context_unavailable")
            // Record: version, revision, owner, primary, fallback (tab separated).
            val parts = raw.split('\t')
            // Kotlin split keeps trailing empty fields, so a record with an empty fallback still
            // has 5 parts.
            if (parts.size != 5 || parts[0] != "1") fail("referral_context_unavailable")
            val revision = parts[1].toLongOrNull() ?: fail("referral_context_unavailable")
            val owner = parts[2].ifEmpty { null }
            val primary = parts[3].ifEmpty { null }
            val fallback = parts[4].ifEmpty { null }
            val candidates = ReferralCandidates.of(primary, fallback)
            // of must give back exactly the stored codes, so a record with codes it would change
            // or drop is rejected instead of silently altered.
            if (
                candidates.primary != primary ||
                candidates.fallback != fallback ||
                revision < 1 ||
                (owner != null && !validActor(owner))
            ) {
                fail("referral_context_unavailable")
            }
            PendingReferralContext(candidates, owner, revision)
        }
        if (context.userId != null && context.userId != actorId) fail("actor_changed")
        return context
    }

    /**
     * Returns the context with the bumped revision, which callers pass back later as expected.
     */
    private fun writeLocked(
        value: PendingReferralContext,
        clearLegacy: Boolean = false,
    ): PendingReferralContext {
        // Refusing Long.MAX_VALUE keeps the increment from overflowing to a negative revision that
        // readLocked would reject.
        if (value.revision == Long.MAX_VALUE) fail("referral_context_unavailable")
        val next = value.copy(revision = value.revision + 1)
        val raw = listOf(
            "1",
            next.revision.toString(),
            next.userId.orEmpty(),
            next.candidates.primary.orEmpty(),
            next.candidates.fallback.orEmpty(),
        ).joinToString("\t")
        // The record and the legacy key removal go in one commit, so both apply or neither does.
        commitLocked {
            preferences.edit().putString(KEY, raw).also { edit ->
                if (clearLegacy) {
                    edit.remove("pending_code")
                }
            }
        }
        return next
    }

    /**
     * Any write bumps the revision, so an old marker stops matching without being deleted; owned
     * records are never held.
     */
    private fun isHeldLocked(value: PendingReferralContext): Boolean =
        !value.candidates.isEmpty() &&
            value.userId == null &&
            preferences.getString(HELD_KEY, null)?.substringBefore('\t') == value.revision.toString()

    private fun heldOwnerLocked(value: PendingReferralContext): String? {
        if (!isHeldLocked(value)) return null
        // With no tab, substringAfter yields an empty string, which fails validActor and gives
        // null.
        return preferences.getString(HELD_KEY, null)
            ?.substringAfter('\t', "")
            ?.takeIf { validActor(it) }
    }

    /**
     * commit is synchronous; a false result or an exception sets writeUncertain before failing.
     */
    private inline fun commitLocked(edit: () -> SharedPreferences.Editor) {
        val committed = try {
            edit().commit()
        } catch (_: Exception) {
            false
        }
        if (!committed) {
            writeUncertain = true
            fail("referral_context_unavailable")
        }
    }

    private fun requireCurrent(current: PendingReferralContext, expected: PendingReferralContext) {
        if (current != expected) fail("context_changed")
    }

    private fun requireActor(value: String) {
        if (!validActor(value)) fail("invalid_actor")
    }

    companion object {
        private const val KEY = "pending_context_v1"
        private const val HELD_KEY = "pending_context_v1_held"
        private val ACTOR = Regex("""[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}""")
        private val LOCK = Any()
        private var shared: PendingReferralStore? = null

        /**
         * Reuses the shared instance only while getSharedPreferences returns the same object;
         * otherwise a new instance replaces it.
         */
        fun from(context: Context): PendingReferralStore = synchronized(LOCK) {
            val app = context.applicationContext
            val preferences = app.getSharedPreferences("referral", Context.MODE_PRIVATE)
            shared?.takeIf { it.preferences === preferences } ?: PendingReferralStore(preferences).also { shared = it }
        }

        // A lowercase UUID that is not all zeros.
        private fun validActor(value: String): Boolean = ACTOR.matches(value) && value.any { it != '0' && it != '-' }
        private fun fail(code: String): Nothing = throw PendingReferralException(code)
    }
}
