/*
 * Runs as a WorkManager coroutine job that checks whether the active network uses Wi-Fi, and
 * publishes that boolean under KEY_IS_WIFI as both progress and success output. Dagger assisted
 * injection supplies the Context and WorkerParameters. The job fails only when the connectivity
 * service is unavailable.
 */
package com.raldenor.feature.networkprovider

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

class WifiWatchWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters
) : CoroutineWorker(context, params) {

    companion object {
        const val WORK_NAME     = "wifi_watch_worker"
        const val KEY_IS_WIFI   = "is_wifi"
    }

    override suspend fun doWork(): Result {
        val cm = applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

        if (cm == null) {
            Log.w("WifiWatchWorker", "ConnectivityManager unavailable")
            return Result.failure()
        }

        // If there is no active network or no capabilities, caps is null, and the == true test
        // then makes isWifi false.
        val caps  = cm.activeNetwork?.let { cm.getNetworkCapabilities(it) }
        val isWifi = caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true

        Log.d("WifiWatchWorker", "isWifi=$isWifi")
        // Periodic work keeps no output data, so readers get the flag from the progress of the
        // running work under KEY_IS_WIFI.
        setProgress(workDataOf(KEY_IS_WIFI to isWifi))
        return Result.success(workDataOf(KEY_IS_WIFI to isWifi))
    }
}
