/*
 * Periodically refreshes context snapshots through the repository under WorkManager.
 * schedulePeriodicSync registers one unique periodic request. Each run calls refreshAll once and
 * turns both a failed Result and a thrown exception into a retry, so this worker never reports
 * failure.
 */
package com.raldenor.app.worker

import android.content.Context

import androidx.hilt.work.HiltWorker
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.raldenor.core.data.repository.ContextSnapshotRepository

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * Periodic worker that refreshes context snapshots via [ContextSnapshotRepository].
 *
 * Runs every 15 minutes when network is available. If the sync fails,
 * the work is retried with exponential backoff.
 */
@HiltWorker
class ContextSnapshotSyncWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val repo: ContextSnapshotRepository,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        return try {
            // A failed Result from refreshAll leads to a retry, and its exception, if any, is
            // logged.
            val result = repo.refreshAll()
            if (result.isSuccess) {
                Timber.d("Context snapshots synced successfully")
                Result.success()
            } else {
                Timber.w(result.exceptionOrNull(), "Context snapshot sync failed, retrying")
                Result.retry()
            }
        } catch (e: Exception) {
            Timber.e(e, "Unexpected error in ContextSnapshotSyncWorker")
            Result.retry()
        }
    }

    /**
     * WORK_NAME is the unique key under which schedulePeriodicSync finds an existing schedule.
     */
    companion object {
        const val WORK_NAME = "ContextSnapshotSyncWorker"

        /**
         * Schedule a periodic context snapshot sync (every 15 minutes).
         */
        fun schedulePeriodicSync(workManager: WorkManager) {
            // Fifteen minutes is WorkManager's minimum periodic interval, and each run waits for a
            // network connection. With exponential backoff starting at 30 seconds, retries wait
            // about 30, then 60, then 120 seconds and so on, up to WorkManager's cap.
            val request = PeriodicWorkRequestBuilder<ContextSnapshotSyncWorker>(
                repeatInterval = 15,
                repeatIntervalTimeUnit = TimeUnit.MINUTES,
            )
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build(),
                )
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    30, TimeUnit.SECONDS,
                )
                .build()

            // KEEP leaves an already scheduled request in place, so calling this repeatedly does
            // not reset the period or the backoff.
            workManager.enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request,
            )
        }
    }
}
