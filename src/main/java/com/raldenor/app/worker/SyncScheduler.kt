package com.raldenor.app.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.raldenor.core.network.auth.TokenProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * Singleton so every caller shares one scheduler built on the application context.
 */
@Singleton
class SyncScheduler @Inject constructor(
    @ApplicationContext private val context: Context,
    private val tokenProvider: TokenProvider
) {

    companion object {
        /**
         * Every periodic request carries this tag so cancelAll can remove them all in one call.
         */
        private const val TAG_SYNC = "raldenor_sync"
    }

    /**
     * Schedules all periodic sync workers when the user is authenticated.
     *
     * Uses [ExistingPeriodicWorkPolicy.KEEP] so that calling this method
     * when workers are already enqueued is a no-op, safe to call from
     * any entry point without worrying about duplication.
     */
    fun scheduleAll() {
        // Nothing is enqueued before sign-in, so this must be called again once the user is
        // authenticated.
        if (!tokenProvider.isAuthenticated()) {
            Timber.d("scheduleAll: not authenticated, skipping")
            return
        }

        // Shared by all five periodic requests: a run waits for a network connection and a battery
        // that is not low.
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .setRequiresBatteryNotLow(true)
            .build()

        val workManager = WorkManager.getInstance(context)

        // ---- Balance sync: every 1 hour ----
        val balanceRequest = PeriodicWorkRequestBuilder<BalanceSyncWorker>(1, TimeUnit.HOURS)
            .setConstraints(constraints)
            .addTag(TAG_SYNC)
            .build()
        // KEEP leaves an already enqueued worker with this name untouched, so a changed interval
        // or constraint only applies after that work is cancelled.
        workManager.enqueueUniquePeriodicWork(
            "balance_sync",
            ExistingPeriodicWorkPolicy.KEEP,
            balanceRequest
        )

        // ---- Investor sync: every 1 hour ----
        val investorRequest = PeriodicWorkRequestBuilder<InvestorSyncWorker>(1, TimeUnit.HOURS)
            .setConstraints(constraints)
            .addTag(TAG_SYNC)
            .build()
        workManager.enqueueUniquePeriodicWork(
            "investor_sync",
            ExistingPeriodicWorkPolicy.KEEP,
            investorRequest
        )

        // ---- Referral sync: every 2 hours ----
        val referralRequest = PeriodicWorkRequestBuilder<ReferralSyncWorker>(2, TimeUnit.HOURS)
            .setConstraints(constraints)
            .addTag(TAG_SYNC)
            .build()
        workManager.enqueueUniquePeriodicWork(
            "referral_sync",
            ExistingPeriodicWorkPolicy.KEEP,
            referralRequest
        )

        // ---- Inbox sync: every 30 minutes ----
        val inboxRequest = PeriodicWorkRequestBuilder<InboxSyncWorker>(30, TimeUnit.MINUTES)
            .setConstraints(constraints)
            .addTag(TAG_SYNC)
            .build()
        workManager.enqueueUniquePeriodicWork(
            "inbox_sync",
            ExistingPeriodicWorkPolicy.KEEP,
            inboxRequest
        )

        // ---- Push poll: every 15 minutes ----
        val pushPollRequest = PeriodicWorkRequestBuilder<PushPollWorker>(15, TimeUnit.MINUTES)
            .setConstraints(constraints)
            .addTag(TAG_SYNC)
            .build()
        // 15 minutes is WorkManager's minimum periodic interval; a shorter value is raised to it.
        workManager.enqueueUniquePeriodicWork(
            "push_poll",
            ExistingPeriodicWorkPolicy.KEEP,
            pushPollRequest
        )

        // ---- Context snapshots: every 15 minutes ----
        ContextSnapshotSyncWorker.schedulePeriodicSync(workManager)

        // The count is fixed text; keep it in step when workers are added or removed.
        Timber.d("scheduleAll: 6 sync workers scheduled")
    }

    /**
     * Enqueue a one-time push poll (replaces any pending one).
     */
    fun pollPushNow() {
        if (!tokenProvider.isAuthenticated()) return
        // Unlike the periodic requests, this needs only a connection, not a battery that is not
        // low.
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val request = OneTimeWorkRequestBuilder<PushPollWorker>()
            .setConstraints(constraints)
            .build()
        // REPLACE cancels any pending or running poll under this name, so repeated calls leave
        // one. The name differs from push_poll, so the periodic schedule is unaffected.
        WorkManager.getInstance(context).enqueueUniqueWork(
            "push_poll_immediate",
            ExistingWorkPolicy.REPLACE,
            request
        )
        Timber.d("pollPushNow: immediate push poll queued")
    }

    /**
     * Cancels all work tagged as sync work.
     */
    fun cancelAll() {
        // Work tagged TAG_SYNC and the context snapshot sync are cancelled; the one-time push poll
        // is enqueued without the tag.
        WorkManager.getInstance(context).cancelAllWorkByTag(TAG_SYNC)
        WorkManager.getInstance(context).cancelUniqueWork(ContextSnapshotSyncWorker.WORK_NAME)
        Timber.d("cancelAll: all sync workers cancelled")
    }
}
