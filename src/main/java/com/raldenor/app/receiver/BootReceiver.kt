package com.raldenor.app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.raldenor.app.service.NodeForegroundService
import com.raldenor.core.network.auth.TokenProvider
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber

/**
 * Restores the provider node after a reboot or an app update: when the user is signed in and had
 * the node running (the "node_service" flag NodeHealthWorker's watchdog also reads), the node
 * service is started again. The application start that delivers this broadcast has already
 * rescheduled the periodic work and resumed messaging.
 */
@AndroidEntryPoint(BroadcastReceiver::class)
class BootReceiver : Hilt_BootReceiver() {

    @Inject lateinit var tokenProvider: TokenProvider

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action != Intent.ACTION_BOOT_COMPLETED &&
            intent.action != Intent.ACTION_MY_PACKAGE_REPLACED
        ) return
        if (!tokenProvider.isAuthenticated()) {
            Timber.d("BootReceiver: not signed in, node not restored")
            return
        }
        val userStarted = context.getSharedPreferences("node_service", Context.MODE_PRIVATE)
            .getBoolean("user_started_mining", false)
        if (userStarted && !NodeForegroundService.isRunning) {
            Timber.i("BootReceiver: restoring node service after ${intent.action}")
            try {
                NodeForegroundService.startService(context)
            } catch (e: Exception) {
                Timber.w(e, "BootReceiver: node service start refused")
            }
        }
    }
}
