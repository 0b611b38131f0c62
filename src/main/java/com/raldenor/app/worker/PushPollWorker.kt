/*
 * Checks for queued push notifications, shows each one locally, then tells the server they were
 * delivered. The work runs as a WorkManager coroutine job. Each outcome maps to a WorkManager
 * Result: success ends the run, retry reschedules it with backoff, and failure stops it.
 * Authentication is checked before any network call. Network errors are retried, while other
 * exceptions fail the run.
 */
package com.raldenor.app.worker

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.raldenor.app.notification.NotificationDispatcher
import com.raldenor.core.network.api.PushAckRequest
import com.raldenor.core.network.api.PushApi
import com.raldenor.core.network.auth.TokenProvider
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import timber.log.Timber
import java.io.IOException
import java.util.concurrent.CancellationException

@HiltWorker
class PushPollWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val pushApi: PushApi,
    private val tokenProvider: TokenProvider,
    private val notificationDispatcher: NotificationDispatcher,
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        // With no session there is nothing to poll, so this returns success rather than retrying
        // again and again.
        if (!tokenProvider.isAuthenticated()) {
            Timber.d("push poll: not authenticated, skipping")
            return Result.success()
        }
        // A stale token would likely produce a 401, so the run is retried later instead of sending
        // a request.
        if (!tokenProvider.isTokenLikelyValid()) {
            Timber.d("push poll: token likely expired, retrying later")
            return Result.retry()
        }

        return try {
            val response = pushApi.getPending(DEFAULT_LIMIT)
            if (!response.isSuccessful) {
                Timber.w("push poll: API error ${response.code()}")
                // A 401 ends the run as success so it is not retried; any other error code asks
                // for a retry.
                if (response.code() == 401) Result.success() else Result.retry()
            } else {
                // A null body or null item list is treated as an empty batch.
                val items = response.body()?.items.orEmpty()
                if (items.isEmpty()) {
                    Timber.d("push poll: no pending notifications")
                    return Result.success()
                }
                items.forEach { item ->
                    notificationDispatcher.showPendingPushNotification(
                        item.event_type,
                        item.title,
                        item.body,
                        item.deep_link,
                        item.payload,
                    )
                }
                // The ack is sent only after every item has been shown, and it carries the ids of
                // the whole batch. If the ack fails, this is only logged and the run still
                // succeeds.
                val ackResponse = pushApi.ackDelivered(PushAckRequest(items.map { it.id }))
                if (!ackResponse.isSuccessful) {
                    Timber.w("push poll: ack failed with ${ackResponse.code()}")
                }
                Timber.d("push poll: delivered ${items.size} queued notifications")
                Result.success()
            }
        } catch (e: IOException) {
            Timber.w(e, "push poll: network error")
            Result.retry()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.e(e, "push poll: unexpected error")
            Result.failure()
        }
    }

    companion object {
        const val WORK_NAME = "push_poll"
        /**
         * The most items requested from getPending in one run.
         */
        private const val DEFAULT_LIMIT = 25
    }
}
