/*
 * Keeps a per-actor journal of exchange order placement attempts in user preferences: one current
 * record, archived terminal records keyed by client intent id, and an index of terminal intents
 * from oldest to newest. Each write is a compare-and-set against the storage snapshot that was
 * just read, so a concurrent change makes the write fail instead of overwriting it. An attempt is
 * sealed, then claimed as a possible send (SEALED to POSSIBLE_SEND), then resolved from a
 * placement or intent reply into ORDER_CONFIRMED or ABSENCE_CONFIRMED. Sealing the next intent
 * archives the previous current record, and only once it is terminal. load checks every stored
 * record and the index, and throws on any mismatch.
 */
package com.raldenor.core.data.idempotency

import com.raldenor.core.data.datastore.ExchangeOrderAttemptStorage
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.core.network.api.ExchangeIntentResponse
import com.raldenor.core.network.api.ExchangeOrderDto
import java.time.Instant

class ExchangeOrderAttemptJournal(
    private val preferences: UserPreferences,
) {
    /**
     * Decodes only the current record, without checking archives or the index; null when nothing
     * is stored.
     */
    suspend fun read(actorId: String): ExchangeOrderAttemptRecord? {
        val id = requireActor(actorId)
        val raw = preferences.readExchangeOrderAttempt(id) ?: return null
        return ExchangeOrderAttemptCodec.decode(raw).also {
            if (it.tuple.actorId != id) throw ExchangeAttemptCorruptException()
        }
    }

    /**
     * Returns null when the intent id is rejected by exchangeAttemptId or no archive exists; a
     * stored archive must match actor and intent and be terminal.
     */
    suspend fun readArchived(actorId: String, clientIntentId: String): ExchangeOrderAttemptRecord? {
        val id = requireActor(actorId)
        val intent = exchangeAttemptId(clientIntentId) ?: return null
        val raw = preferences.readArchivedExchangeOrderAttempt(id, intent) ?: return null
        return ExchangeOrderAttemptCodec.decode(raw).also {
            if (it.tuple.actorId != id || it.tuple.clientIntentId != intent || !it.isTerminal) {
                throw ExchangeAttemptCorruptException()
            }
        }
    }

    /**
     * Runs the full validation in load and discards the result, so it throws only when storage is
     * corrupt or the actor id is invalid.
     */
    suspend fun requirePlaceable(actorId: String) {
        load(requireActor(actorId))
    }

    suspend fun seal(tuple: ExchangePlacementTuple): ExchangeOrderAttemptRecord {
        val record = ExchangeOrderAttemptRecord(tuple = tuple)
        val raw = ExchangeOrderAttemptCodec.encode(record)
        val actor = requireActor(tuple.actorId)
        val loaded = load(actor)
        val current = loaded.current
        // Resealing the same intent is idempotent: an identical tuple returns the stored record,
        // and a differing tuple is a conflict.
        if (current != null && current.tuple.clientIntentId == tuple.clientIntentId) {
            if (current.tuple != tuple) throw IllegalStateException("exchange_attempt_conflict")
            return current
        }
        // A different intent cannot start while the current attempt is still unresolved.
        if (current != null && !current.isTerminal) throw IllegalStateException("exchange_attempt_pending")
        if (loaded.archives.containsKey(tuple.clientIntentId)) {
            throw IllegalStateException("exchange_attempt_intent_reused")
        }
        // A placement key must not be reused by the current record or by any archived record.
        if (current?.tuple?.placementKey == tuple.placementKey ||
            loaded.archives.values.any { it.tuple.placementKey == tuple.placementKey }
        ) throw IllegalStateException("exchange_attempt_key_reused")
        // Archives stay as raw encoded strings; the old current record's raw string is moved in
        // under its own intent, which the loaded order already lists because it is terminal.
        val archives = loaded.storage.archives.toMutableMap()
        if (current != null) {
            archives[current.tuple.clientIntentId] = requireNotNull(loaded.storage.current)
        }
        val order = loaded.order.toMutableList()
        // No intent is protected here, because the new current record is not terminal and is not
        // in the order yet.
        trim(order, archives, protectedIntent = null)
        val next = ExchangeOrderAttemptStorage(
            current = raw,
            terminalIndex = ExchangeOrderAttemptCodec.encodeIndex(ExchangeTerminalIndex(intents = order)),
            archives = archives,
        )
        val committed = preferences.compareAndSetExchangeOrderAttempt(
            tuple.actorId,
            loaded.storage,
            next,
        )
        // A failed swap counts as success only if a concurrent writer sealed exactly this tuple;
        // otherwise it is reported as pending.
        if (!committed) {
            val observed = read(tuple.actorId)
            if (observed?.tuple != tuple) throw IllegalStateException("exchange_attempt_pending")
            return requireNotNull(observed)
        }
        return record
    }

    /**
     * Reads storage without load's validation; the return value is the compare-and-set result, so
     * a second claim on the same tuple returns false because the phase is no longer SEALED.
     */
    suspend fun claimPossibleSend(tuple: ExchangePlacementTuple): Boolean {
        val actor = requireActor(tuple.actorId)
        val storage = preferences.readExchangeOrderAttemptStorage(actor)
        val current = storage.current?.let(ExchangeOrderAttemptCodec::decode) ?: return false
        if (current.tuple != tuple || current.phase != ExchangeAttemptPhase.SEALED) return false
        return preferences.compareAndSetExchangeOrderAttempt(
            actor,
            storage,
            storage.copy(current = ExchangeOrderAttemptCodec.encode(
                current.copy(phase = ExchangeAttemptPhase.POSSIBLE_SEND),
            )),
        )
    }

    suspend fun resolvePlacementReply(
        tuple: ExchangePlacementTuple,
        httpStatus: Int,
        dto: ExchangeOrderDto?,
    ): Boolean {
        // Only a 2xx reply with a body can confirm a placement.
        if (httpStatus !in 200..299 || dto == null) return false
        val loaded = load(requireActor(tuple.actorId))
        val current = loaded.current ?: return false
        // A placement reply resolves only after the send was claimed.
        if (current.phase != ExchangeAttemptPhase.POSSIBLE_SEND || current.tuple != tuple) return false
        if (!qualifiedOrder(tuple, dto)) return false
        return resolve(loaded, ExchangeAttemptPhase.ORDER_CONFIRMED, orderWitness("placement", dto))
    }

    suspend fun resolveIntentReply(
        tuple: ExchangePlacementTuple,
        httpStatus: Int,
        status: ExchangeIntentResponse?,
        dto: ExchangeOrderDto? = null,
    ): Boolean {
        if (httpStatus != 200 || status == null) return false
        val loaded = load(requireActor(tuple.actorId))
        val current = loaded.current ?: return false
        // Unlike a placement reply, this accepts any non-terminal phase, including SEALED.
        if (current.isTerminal || current.tuple != tuple) return false
        if (status.user_id != tuple.actorId || status.client_intent_id != tuple.clientIntentId) {
            return false
        }
        // Both fields must be present in the response, even when their values are null.
        if (!status.hasOrderIdField || !status.hasOperationEnvelopeIdField) return false
        // Absence is accepted only when every field says nothing exists and no retry is suggested.
        val absent = status.kind == "none" && status.state == "not_found" &&
            status.order_id == null && status.operation_envelope_id == null &&
            status.retry_after_sec == null
        if (absent) {
            return resolve(
                loaded,
                ExchangeAttemptPhase.ABSENCE_CONFIRMED,
                ExchangeAttemptWitness("intent", "not_found"),
            )
        }
        // The status and the order body must agree on the order id and the envelope id before the
        // order is confirmed.
        val matchingOrder = status.kind == "order" && dto != null &&
            status.state in EXCHANGE_KNOWN_ORDER_STATES &&
            status.order_id == dto.order_id &&
            status.operation_envelope_id == dto.operation_envelope_id &&
            status.retry_after_sec == null && qualifiedOrder(tuple, dto)
        return matchingOrder && resolve(
            loaded,
            ExchangeAttemptPhase.ORDER_CONFIRMED,
            orderWitness("intent", dto),
        )
    }

    private suspend fun resolve(
        loaded: Loaded,
        phase: ExchangeAttemptPhase,
        witness: ExchangeAttemptWitness,
    ): Boolean {
        // The record becomes terminal but stays current; it is moved into archives only by the
        // next seal.
        val terminal = requireNotNull(loaded.current).copy(phase = phase, witness = witness)
        val intent = terminal.tuple.clientIntentId
        val archives = loaded.storage.archives.toMutableMap()
        val order = loaded.order.toMutableList()
        // A terminal intent must not already be indexed or archived.
        if (intent in order || archives.containsKey(intent)) {
            throw IllegalStateException("exchange_attempt_intent_reused")
        }
        order += intent
        // The new intent is protected so that trimming can only drop older archived entries.
        trim(order, archives, intent)
        val next = ExchangeOrderAttemptStorage(
            current = ExchangeOrderAttemptCodec.encode(terminal),
            terminalIndex = ExchangeOrderAttemptCodec.encodeIndex(ExchangeTerminalIndex(intents = order)),
            archives = archives,
        )
        return preferences.compareAndSetExchangeOrderAttempt(terminal.tuple.actorId, loaded.storage, next)
    }

    // Drops the oldest archived terminal attempts until at most 20 remain.
    private fun trim(
        order: MutableList<String>,
        archives: MutableMap<String, String>,
        protectedIntent: String?,
    ) {
        // For example, an order of 22 entries loses its first two, and each one must have an
        // archive.
        while (order.size > 20) {
            val removed = order.first()
            // Removing an entry that is not archived, or the protected one, means the index and
            // the archives disagree.
            if (removed == protectedIntent || removed !in archives) {
                throw IllegalStateException("exchange_attempt_corrupt")
            }
            order.removeAt(0)
            archives.remove(removed)
        }
    }

    private suspend fun load(actor: String): Loaded {
        val storage = preferences.readExchangeOrderAttemptStorage(actor)
        val current = storage.current?.let {
            ExchangeOrderAttemptCodec.decode(it).also { record ->
                if (record.tuple.actorId != actor) throw ExchangeAttemptCorruptException()
            }
        }
        // Each archive key must be canonical and must match its record's actor and intent, and the
        // record must be terminal.
        val archives = storage.archives.mapValues { (intent, raw) ->
            val record = ExchangeOrderAttemptCodec.decode(raw)
            if (!canonicalId(intent) || record.tuple.actorId != actor ||
                record.tuple.clientIntentId != intent || !record.isTerminal
            ) throw ExchangeAttemptCorruptException()
            record
        }
        // An intent cannot be both current and archived.
        if (current != null && current.tuple.clientIntentId in archives) {
            throw ExchangeAttemptCorruptException()
        }
        // The expected terminal set is every archive key plus the current intent when that record
        // is terminal.
        val terminal = archives.keys + listOfNotNull(current?.takeIf { it.isTerminal }?.tuple?.clientIntentId)
        val order = storage.terminalIndex?.let {
            val intents = ExchangeOrderAttemptCodec.decodeIndex(it).intents
            // A stored index must list exactly the terminal intents, and a terminal current record
            // must come last.
            if (intents.toSet() != terminal.toSet()) throw ExchangeAttemptCorruptException()
            if (current?.isTerminal == true && intents.last() != current.tuple.clientIntentId) {
                throw ExchangeAttemptCorruptException()
            }
            intents
        } ?: (archives.values.sortedWith(
            compareBy({ Instant.parse(it.tuple.previewExpiresAt) }, { it.tuple.clientIntentId }),
        ).map { it.tuple.clientIntentId } + listOfNotNull(current?.takeIf { it.isTerminal }?.tuple?.clientIntentId))
        return Loaded(storage, current, archives, order)
    }

    private fun requireActor(actorId: String): String =
        exchangeAttemptId(actorId) ?: throw IllegalArgumentException("exchange_actor_invalid")

    /**
     * Keeps the raw storage snapshot for compare-and-set next to the decoded views built from it.
     */
    private data class Loaded(
        val storage: ExchangeOrderAttemptStorage,
        val current: ExchangeOrderAttemptRecord?,
        val archives: Map<String, ExchangeOrderAttemptRecord>,
        val order: List<String>,
    )
}
