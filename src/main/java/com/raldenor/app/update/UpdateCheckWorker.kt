/*
 * Runs in the background, asks the version API whether the installed version code has an update,
 * and posts a notification when it does. doWork reads the current version code and calls
 * checkVersion. When the response succeeds and reports hasUpdate, it passes the title, message,
 * download URL and force flag to showUpdateNotification. An unsuccessful response, or any
 * exception other than cancellation, asks WorkManager to retry. The notification opens
 * MainActivity with a settings extra and, when a download URL is present, adds a button that opens
 * that URL.
 */
package com.raldenor.app.update

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.raldenor.R
import com.raldenor.app.MainActivity
import com.raldenor.core.common.version.AppVersionProvider
import com.raldenor.core.network.api.VersionApi
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.CancellationException

@HiltWorker
class UpdateCheckWorker @AssistedInject constructor(
    @Assisted private val context: Context,
    @Assisted workerParams: WorkerParameters,
    private val versionApi: VersionApi,
    private val appVersionProvider: AppVersionProvider
) : CoroutineWorker(context, workerParams) {

    companion object {
        const val WORK_NAME = "update_check_work"
        /**
         * The ID is fixed, so each new update notification replaces the previous one instead of
         * stacking.
         */
        const val NOTIFICATION_ID = 9001
    }

    override suspend fun doWork(): Result {
        return try {
            val currentVersion = appVersionProvider.versionCode
            val response = versionApi.checkVersion(currentVersion)
            
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.hasUpdate) {
                    val title = context.getString(R.string.notif_update_available)
                    val message = context.getString(R.string.notif_update_message, body.currentVersion)
                    showUpdateNotification(
                        title = title,
                        message = message,
                        downloadUrl = body.downloadUrl,
                        forceUpdate = body.isForceUpdate
                    )
                }
                // This is also reached when the body is null or hasUpdate is false, so those cases
                // count as success without a notification.
                Result.success()
            } else {
                Result.retry()
            }
        } catch (e: CancellationException) {
            // This is rethrown before the generic catch, which would otherwise swallow
            // cancellation and turn it into a retry.
            throw e
        } catch (e: Exception) {
            Result.retry()
        }
    }

    private fun showUpdateNotification(
        title: String, 
        message: String, 
        downloadUrl: String?,
        forceUpdate: Boolean
    ) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        
        // Intent to open the app's settings screen
        val appIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("navigate_to", "settings")
        }
        val appPendingIntent = PendingIntent.getActivity(
            context, 0, appIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // On Android 8 and later, the notification appears only if a channel with this ID exists;
        // the priority set below matters only on older versions, where forceUpdate raises it to
        // high.
        val notification = NotificationCompat.Builder(context, "raldenor_updates")
            .setContentTitle(title)
            .setContentText(message)
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setPriority(if (forceUpdate) NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .setContentIntent(appPendingIntent)
            
        // A null or blank URL skips the download button, and tapping the notification still opens
        // the app.
        if (!downloadUrl.isNullOrBlank()) {
            val downloadIntent = Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))
            // Request code 1 differs from the content intent's 0, which keeps the two
            // PendingIntents apart; FLAG_UPDATE_CURRENT updates an existing match with this URL.
            val downloadPendingIntent = PendingIntent.getActivity(
                context, 1, downloadIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            notification.addAction(
                android.R.drawable.stat_sys_download, 
                context.getString(R.string.notif_update_download), 
                downloadPendingIntent
            )
        }

        notificationManager.notify(NOTIFICATION_ID, notification.build())
    }
}
