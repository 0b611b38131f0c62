/*
 * Runs as a background job that fetches the user's unread inbox and support counts from NavApi and
 * stores them in a private SharedPreferences file for the NavigationBar badge. doWork first checks
 * the TokenProvider, then makes one API call and turns each outcome into a WorkManager Result:
 * success, retry or failure. Cancellation is rethrown rather than turned into a result.
 */
package com.raldenor.app.worker

import android.content.Context

import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.raldenor.core.network.api.NavApi
import com.raldenor.core.network.auth.TokenProvider

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

import java.io.IOException
import java.util.concurrent.CancellationException

import kotlin.ranges.coerceAtLeast

import timber.log.Timber

/**
 * WorkManager worker that syncs inbox badge counts from the backend.
 * Updates a lightweight SharedPreferences cache so the NavigationBar
 * badge reflects server-side unread counts.
 */
@HiltWorker
class InboxSyncWorker @AssistedInject constructor(
    @Assisted private val appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val navApi: NavApi,
    private val tokenProvider: TokenProvider,
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        // With no session there is nothing to sync, so the run ends as success and is not
        // rescheduled.
        if (!tokenProvider.isAuthenticated()) {
            Timber.d("Not authenticated, skipping")
            return Result.success()
        }
        // A session whose token looks stale is rescheduled with retry instead of being sent to the
        // API.
        if (!tokenProvider.isTokenLikelyValid()) {
            Timber.d("Token likely expired, retrying later")
            return Result.retry()
        }

        return try {
            val response = navApi.getUserNavBadges()
            if (response.isSuccessful) {
                val body = response.body()
                // A successful response with no body writes nothing, so the counts from the last
                // good sync stay cached.
                if (body != null) {
                    // Persist lightweight badge counts so the app's
                    // NavigationBar can read them without a full REST fetch
                    val prefs = appContext.getSharedPreferences(
                        PREFS_NAME,
                        Context.MODE_PRIVATE,
                    )
                    // Negative counts are clamped before storing, e.g. -2 is saved as 0, while the
                    // log line below prints the raw server values; apply writes in the background.
                    prefs.edit()
                        .putInt(KEY_INBOX_UNREAD, body.inbox_unread.coerceAtLeast(0))
                        .putInt(KEY_SUPPORT_UNREAD, body.support_unread.coerceAtLeast(0))
                        .apply()
                    Timber.d("Badge counts synced: inbox=${body.inbox_unread}, support=${body.support_unread}")
                }
                Result.success()
            } else {
                Timber.w("API error: ${response.code()}")
                // A 401 ends the run as success so it is not rescheduled; every other HTTP error
                // is retried.
                if (response.code() == 401) Result.success() else Result.retry()
            }
        } catch (e: IOException) {
            Timber.w(e, "Network error")
            Result.retry()
        } catch (e: CancellationException) {
            // This catch must come before the Exception catch, or cancellation would be reported
            // as failure instead of reaching WorkManager.
            throw e
        } catch (e: Exception) {
            Timber.e(e, "Unexpected error")
            // Any other exception is final, because WorkManager does not reschedule a failure.
            Result.failure()
        }
    }

    companion object {
        /**
         * Only the work name is public; the preference file name and keys are private, so any
         * reader of the badge cache must use the same strings.
         */
        const val WORK_NAME = "inbox_sync"
        private const val PREFS_NAME = "raldenor_badge_cache"
        private const val KEY_INBOX_UNREAD = "inbox_unread"
        private const val KEY_SUPPORT_UNREAD = "support_unread"
    }
}
