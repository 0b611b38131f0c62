/*
 * Decides how a queued operation's local JSON payload is reconciled with the server's copy. Each
 * operation type maps to a default strategy, and resolve turns the strategy into a
 * ResolutionResult naming the payload to keep. The MERGE path parses both sides with the injected
 * Gson, starts from the server object and layers local fields over it by type-specific rules. It
 * falls back to the local payload whenever parsing fails.
 */
package com.raldenor.core.offline.sync

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.raldenor.core.offline.model.OperationType
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ConflictResolver @Inject constructor(
    private val gson: Gson
) {
    /**
     * ASK_USER is not the default for any type, so it applies only when a caller passes it to
     * resolve explicitly.
     */
    enum class Strategy { LOCAL_WINS, SERVER_WINS, MERGE, ASK_USER }

    sealed class ResolutionResult {
        data class UseLocal(val payload: String) : ResolutionResult()
        data object UseServer : ResolutionResult()
        data class UseMerged(val payload: String) : ResolutionResult()
        data class RequiresUserInput(
            val localPayload: String,
            val serverData: String,
            val operationType: OperationType
        ) : ResolutionResult()
    }

    fun getDefaultStrategy(type: OperationType): Strategy = when (type) {
        OperationType.HEARTBEAT -> Strategy.LOCAL_WINS
        OperationType.RESOURCE_UPDATE -> Strategy.MERGE
        OperationType.TASK_COMPLETE -> Strategy.SERVER_WINS
        OperationType.TASK_FAIL -> Strategy.SERVER_WINS
        OperationType.NODE_STATUS_UPDATE -> Strategy.LOCAL_WINS
        OperationType.ANALYTICS -> Strategy.LOCAL_WINS
        OperationType.PROFILE_UPDATE -> Strategy.MERGE
        OperationType.SCHEDULE_UPDATE -> Strategy.MERGE
        OperationType.SETTINGS_SYNC -> Strategy.MERGE
        OperationType.API_CALL -> Strategy.LOCAL_WINS
    }

    fun resolve(
        type: OperationType,
        localPayload: String,
        serverData: String?,
        strategy: Strategy = getDefaultStrategy(type)
    ): ResolutionResult {
        // Without server data there is nothing to conflict with, so the local payload wins even
        // under SERVER_WINS or ASK_USER.
        if (serverData == null) return ResolutionResult.UseLocal(localPayload)

        return when (strategy) {
            Strategy.LOCAL_WINS -> ResolutionResult.UseLocal(localPayload)
            Strategy.SERVER_WINS -> ResolutionResult.UseServer
            Strategy.MERGE -> tryMerge(type, localPayload, serverData)
            Strategy.ASK_USER -> ResolutionResult.RequiresUserInput(localPayload, serverData, type)
        }
    }

    private fun tryMerge(type: OperationType, local: String, server: String): ResolutionResult {
        return try {
            val localJson = gson.fromJson(local, JsonObject::class.java)
            val serverJson = gson.fromJson(server, JsonObject::class.java)
            // A null parse result makes these assertions throw, and the catch below turns that
            // into the same UseLocal fallback as malformed JSON.
            val merged = mergeJsonObjects(localJson!!, serverJson!!, type)
            ResolutionResult.UseMerged(gson.toJson(merged as JsonElement))
        } catch (e: Exception) {
            ResolutionResult.UseLocal(local)
        }
    }

    private fun mergeJsonObjects(
        local: JsonObject,
        server: JsonObject,
        type: OperationType
    ): JsonObject {
        // Starting from a copy of the server object keeps keys only the server has and leaves the
        // server input unmodified; each local key then overwrites or combines with it.
        val result = server.deepCopy()

        for ((key, localElement) in local.entrySet()) {
            when (type) {
                OperationType.RESOURCE_UPDATE -> {
                    // Numeric values keep the larger of local and server
                    if (server.has(key) && localElement.isJsonPrimitive &&
                        server.get(key).isJsonPrimitive
                    ) {
                        val localVal = localElement.asJsonPrimitive
                        val serverVal = server.get(key).asJsonPrimitive
                        if (localVal.isNumber && serverVal.isNumber) {
                            val localDouble = localVal.asDouble
                            val serverDouble = serverVal.asDouble
                            // For example, local cpu 3 against server cpu 5 stores 5.0, because
                            // both sides are widened to Double; non-numeric primitives and keys
                            // the server lacks take the local value.
                            result.addProperty(key, maxOf(localDouble, serverDouble))
                        } else {
                            result.add(key, localElement)
                        }
                    } else {
                        result.add(key, localElement)
                    }
                }
                OperationType.PROFILE_UPDATE,
                OperationType.SETTINGS_SYNC -> result.add(key, localElement)
                OperationType.SCHEDULE_UPDATE -> {
                    // Entries are matched by id; the one with the newer updatedAt wins
                    if (key == "entries" && localElement.isJsonArray && server.has(key) &&
                        server.get(key).isJsonArray
                    ) {
                        val localEntries = localElement.asJsonArray
                        val serverEntries = server.get(key).asJsonArray
                        val merged = serverEntries.deepCopy()
                        localEntries.forEach { localEntry ->
                            if (!localEntry.isJsonObject) return@forEach
                            val localId = localEntry.asJsonObject.get("id")?.asString
                            // A missing updatedAt counts as 0, so an untimestamped local entry
                            // loses to any server entry at 0 or later; non-object local entries
                            // were skipped above.
                            val localUpdated = localEntry.asJsonObject.get("updatedAt")?.asLong ?: 0L

                            var found = false
                            for (i in 0 until merged.size()) {
                                val serverEntry = merged[i]
                                if (!serverEntry.isJsonObject) continue
                                val serverId = serverEntry.asJsonObject.get("id")?.asString
                                // Ids compare as nullable strings, so a local entry without an id
                                // matches the first server entry that also lacks one.
                                if (serverId == localId) {
                                    found = true
                                    val serverUpdated = serverEntry.asJsonObject.get("updatedAt")
                                        ?.asLong ?: 0L
                                    // The strict comparison keeps the server entry on a tie: local
                                    // a at 20 replaces server a at 10, but both at 10 keep the
                                    // server's; unmatched local entries are appended after it.
                                    if (localUpdated > serverUpdated) {
                                        merged[i] = localEntry
                                    }
                                    break
                                }
                            }
                            if (!found) merged.add(localEntry)
                        }
                        result.add(key, merged)
                    } else {
                        result.add(key, localElement)
                    }
                }
                else -> result.add(key, localElement)
            }
        }

        // Every merged result gets a mergedAt wall-clock time in milliseconds, replacing any
        // mergedAt from either payload.
        result.addProperty("mergedAt", System.currentTimeMillis())
        return result
    }
}
