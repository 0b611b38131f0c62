package com.raldenor.app.service

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.raldenor.domain.server.repository.HeartbeatScheduler
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Schedules [NodeHealthWorker] every 15 minutes (WorkManager's shortest period) while a network
 * is available. KEEP leaves an existing schedule untouched, so calling it on every launch is safe.
 */
@Singleton
class NodeHealthScheduler @Inject constructor(
    @ApplicationContext private val context: Context,
) : HeartbeatScheduler {

    override fun schedulePeriodicHealthCheck() {
        val request = PeriodicWorkRequestBuilder<NodeHealthWorker>(15, TimeUnit.MINUTES)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build(),
            )
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            NodeHealthWorker.WORK_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            request,
        )
    }

    override fun cancelHealthChecks() {
        WorkManager.getInstance(context).cancelUniqueWork(NodeHealthWorker.WORK_NAME)
    }
}
