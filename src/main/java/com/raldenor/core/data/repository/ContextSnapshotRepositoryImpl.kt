/*
 * Keeps a local cache of home, inbox and support context snapshots fetched from the remote API.
 * Refresh calls fetch a snapshot, serialize it to JSON and upsert it through the DAO, while
 * observers read it through DAO flows keyed by context type. Freshness is judged from the stored
 * expiry time and stale flag, and markStale can set that flag.
 */
package com.raldenor.core.data.repository

import com.google.gson.Gson
import com.raldenor.core.data.room.dao.CachedContextSnapshotDao
import com.raldenor.core.data.room.entity.CachedContextSnapshotEntity
import com.raldenor.core.network.api.ContextApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class ContextSnapshotRepositoryImpl @Inject constructor(
    private val contextApi: ContextApi,
    private val dao: CachedContextSnapshotDao
) : ContextSnapshotRepository {

    companion object {
        const val CONTEXT_HOME = "home"
        const val CONTEXT_INBOX = "inbox"
        const val CONTEXT_SUPPORT = "support"
        private val gson = Gson()
    }

    override fun observeHome(): Flow<CachedContextSnapshotEntity?> = dao.observe(CONTEXT_HOME)
    override fun observeInbox(): Flow<CachedContextSnapshotEntity?> = dao.observe(CONTEXT_INBOX)
    override fun observeSupport(): Flow<CachedContextSnapshotEntity?> = dao.observe(CONTEXT_SUPPORT)

    override suspend fun getLatest(contextType: String): CachedContextSnapshotEntity? =
        dao.getLatest(contextType)

    override suspend fun isFresh(contextType: String): Boolean {
        val cached = dao.getLatest(contextType) ?: return false
        if (cached.isStale) return false
        // Must have a valid freshUntilMs; unknown (0) is treated as not fresh
        if (cached.freshUntilMs == 0L) return false
        return System.currentTimeMillis() < cached.freshUntilMs
    }

    override suspend fun refresh(contextType: String): Result<Unit> = runCatching {
        // Each context type maps to its own endpoint; any other string throws, which runCatching
        // turns into a failed Result.
        val response = when (contextType) {
            CONTEXT_HOME -> contextApi.getHomeContext()
            CONTEXT_INBOX -> contextApi.getInboxContext()
            CONTEXT_SUPPORT -> contextApi.getSupportContext()
            else -> throw IllegalArgumentException("Unknown context type: $contextType")
        }
        if (response.isSuccessful) {
            // A successful response with no body returns success without writing anything, and an
            // unsuccessful response likewise leaves the cache untouched.
            val dto = response.body() ?: return@runCatching
            val now = System.currentTimeMillis()
            // freshUntilMs policy: compute from max_age_seconds if provided; otherwise leave as 0
            // so isFresh() treats the snapshot as not-fresh.
            val freshUntilMs = if (dto.freshness.max_age_seconds > 0)
                // For example, max_age_seconds 300 with now at 1,000,000 gives freshUntilMs
                // 1,300,000.
                now + dto.freshness.max_age_seconds * 1000L
            else
                0L
            // Because the stale flag mirrors the server's full-freshness indicator, isFresh
            // rejects a partially fresh snapshot even before its expiry.
            val isStale = !dto.freshness.is_fully_fresh
            // Only the first warning's code is kept, and it is null when there are no warnings.
            val warningCode = dto.warnings.firstOrNull()?.code

            val entity = CachedContextSnapshotEntity(
                contextType = contextType,
                payloadJson = gson.toJson(dto),
                watermarkEventId = 0L,
                freshUntilMs = freshUntilMs,
                isStale = isStale,
                warningCode = warningCode,
                updatedAtMs = now
            )
            dao.upsert(entity)
        }
    }

    override suspend fun refreshAll(): Result<Unit> = runCatching {
        // Types are refreshed one after another, and because refresh wraps its own errors, this
        // Result succeeds even when individual types fail.
        listOf(CONTEXT_HOME, CONTEXT_INBOX, CONTEXT_SUPPORT).forEach { type ->
            refresh(type) // best-effort, individual failures tolerated
        }
    }

    override suspend fun markStale(contextType: String) {
        dao.markStale(contextType)
    }
}
