/*
 * Keeps one shared copy of the network journal, fetched by a background loop on the IO dispatcher
 * and published through a read-only StateFlow. Each pass either replaces the whole value with the
 * mapped response or calls markRefreshUnavailable. That call happens on an empty body, an HTTP
 * error or an exception, and it flags the data without discarding it.
 */
package com.raldenor.core.data.repository

import com.raldenor.core.network.api.NetworkJournalApi
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Singleton
class NetworkJournalRepositoryImpl @Inject constructor(
    private val api: NetworkJournalApi
) : NetworkJournalRepository {
    /**
     * SupervisorJob keeps a failed child from cancelling the scope, and nothing shown cancels the
     * scope, so the loop runs for as long as this instance exists.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val _journal = MutableStateFlow<NetworkJournalData?>(null)
    override val journal: StateFlow<NetworkJournalData?> = _journal.asStateFlow()

    init {
        // Poll the journal every 30 seconds while the scope is active.
        scope.launch {
            while (isActive) {
                try {
                    val response = api.getNetworkJournal(12)
                    if (response.isSuccessful) {
                        // A successful fetch overwrites everything, including degraded reasons
                        // left by earlier failures; it keeps only the server's own list.
                        response.body()?.let { _journal.value = it.toNetworkJournalData() }
                            ?: markRefreshUnavailable("network_journal_empty_body")
                    } else {
                        markRefreshUnavailable("network_journal_http_${response.code()}")
                    }
                } catch (_: CancellationException) {
                    break
                } catch (_: Exception) {
                    markRefreshUnavailable("network_journal_refresh_failed")
                }
                // The wait runs after success and failure alike, so a failing source is retried at
                // the same pace rather than in a tight loop.
                delay(30_000)
            }
        }
    }

    /**
     * With no journal yet, publishes SOURCE_UNAVAILABLE with only this reason. Otherwise it keeps
     * the last events, marks them STALE and adds the reason once. For example, two HTTP 503
     * failures in a row leave a single "network_journal_http_503" entry.
     */
    private fun markRefreshUnavailable(reason: String) {
        val current = _journal.value
        _journal.value = if (current == null) {
            NetworkJournalData(
                status = NetworkJournalStatus.SOURCE_UNAVAILABLE,
                degradedReasons = listOf(reason)
            )
        } else {
            current.copy(status = NetworkJournalStatus.STALE, degradedReasons = (current.degradedReasons + reason).distinct())
        }
    }
}
