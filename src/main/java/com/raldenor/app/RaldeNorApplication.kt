package com.raldenor.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.util.Log
import androidx.hilt.work.HiltWorkerFactory
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import com.raldenor.BuildConfig
import com.raldenor.R
import com.raldenor.app.lifecycle.AppLifecycleObserver
import com.raldenor.app.lifecycle.MessagingConnectionManager
import com.raldenor.app.service.NodeHealthScheduler
import com.raldenor.app.update.UpdateScheduler
import com.raldenor.app.worker.SyncScheduler
import com.raldenor.core.common.locale.LocaleManager
import com.raldenor.core.connectivity.monitor.NetworkMonitor
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import timber.log.Timber

/**
 * Application class -- entry point for Hilt dependency injection.
 *
 * Also responsible for:
 * 1. Creating notification channels with proper groups (Service vs Push)
 * 2. Registering ProcessLifecycleObserver for foreground/background detection
 * 3. Initializing MessagingConnectionManager
 * 4. Scheduling periodic background work (WorkManager sync, update checks, health checks)
 * 5. Monitoring network connectivity
 * 6. Planting Timber logger (debug only)
 * 7. Crash handler logging uncaught exceptions for post-crash diagnostics
 */
@HiltAndroidApp(Application::class)
class RaldeNorApplication : Hilt_RaldeNorApplication(), Configuration.Provider {

    /**
     * Channel and group ids are stored by the system together with the user's settings. Renaming
     * one creates a new channel and leaves the old one listed in the app's notification settings.
     */
    companion object {
        /** Notification group for service-related notifications */
        const val GROUP_SERVICE = "raldenor_group_service"

        /** Notification group for push notifications */
        const val GROUP_PUSH = "raldenor_group_push"

        /** Low-priority channel for node health service */
        const val CHANNEL_NODE_SERVICE = "raldenor_service"
        /** Separate low-priority channel for messaging connection status */
        const val CHANNEL_MESSAGING_SERVICE = "raldenor_messaging_service"
        /** Default-priority channel for background tasks */
        const val CHANNEL_TASKS = "raldenor_tasks"
        /** High-priority system notifications */
        const val CHANNEL_SYSTEM = "raldenor_system"
        /** Low-priority promotional notifications */
        const val CHANNEL_PROMO = "raldenor_promo"
        /** App update notifications */
        const val CHANNEL_UPDATES = "raldenor_updates"
        /** Messenger direct messages -- high importance */
        const val CHANNEL_MESSENGER_DM = "raldenor_messenger_dm"
        /** Messenger message requests */
        const val CHANNEL_MESSENGER_REQUESTS = "raldenor_messenger_requests"
        /** Network alerts */
        const val CHANNEL_NETWORK = "raldenor_network"
    }

    @Inject lateinit var messagingConnectionManager: MessagingConnectionManager
    @Inject lateinit var appLifecycleObserver: AppLifecycleObserver
    @Inject lateinit var updateScheduler: UpdateScheduler
    @Inject lateinit var nodeHealthScheduler: NodeHealthScheduler
    @Inject lateinit var syncScheduler: SyncScheduler
    @Inject lateinit var workerFactory: HiltWorkerFactory
    @Inject lateinit var localeManager: LocaleManager
    @Inject lateinit var networkMonitor: NetworkMonitor

    override fun attachBaseContext(base: Context) {
        // Runs before onCreate and before Hilt injects fields, so the static LocaleManager helper
        // is used here; the injected localeManager is not yet set.
        super.attachBaseContext(LocaleManager.wrapContextWithLocale(base))
    }

    /**
     * WorkManager reads this when it first initializes, and workerFactory must already be injected
     * or the lateinit read throws. HiltWorkerFactory lets workers receive constructor-injected
     * dependencies.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .setMinimumLoggingLevel(Log.INFO)
            .build()

    override fun onCreate() {
        // Hilt injects the @Inject fields inside super.onCreate(), so every lateinit field below
        // is only safe to read after this call.
        super.onCreate()

        // Initialize Timber logging (debug builds only)
        if (BuildConfig.DEBUG) {
            // Planted first so log calls from the remaining startup steps are captured. Release
            // builds plant no tree, so Timber output there is dropped, including the crash log
            // line. The stored crash record is still written.
            Timber.plant(Timber.DebugTree())
        }

        // Apply persisted language preference
        localeManager.applyPersistedLocale()

        // Install crash handler for post-crash diagnostics
        setupCrashHandler()

        // Create notification channels
        createNotificationChannels()

        // Register ProcessLifecycleOwner observer for foreground/background detection
        ProcessLifecycleOwner.get().lifecycle.addObserver(appLifecycleObserver)

        // Initialize messaging connection manager
        messagingConnectionManager.initialize()

        // Schedule periodic background work
        updateScheduler.schedulePeriodicUpdateCheck()
        // Scheduled after the channels are created so any notification these tasks post has its
        // channel in place.
        nodeHealthScheduler.schedulePeriodicHealthCheck()
        syncScheduler.scheduleAll()

        // Start network monitoring
        networkMonitor.startMonitoring()
    }

    /**
     * Create notification channels with proper groups.
     *
     * Groups:
     * - GROUP_SERVICE: Service channels (node, messaging, tasks)
     * - GROUP_PUSH: User-facing notification channels (system, promo, updates, messenger, network)
     *
     * Channels:
     * ┌──────────────────────────────┬─────────────┬──────────────────────────┐
     * │ Channel ID                   │ Group       │ Importance               │
     * ├──────────────────────────────┼─────────────┼──────────────────────────┤
     * │ raldenor_service           │ SERVICE     │ LOW — no badge           │
     * │ raldenor_messaging_service │ SERVICE     │ LOW — no badge           │
     * │ raldenor_tasks             │ SERVICE     │ DEFAULT                  │
     * │ raldenor_network           │ PUSH        │ DEFAULT — vibrate        │
     * │ raldenor_system            │ PUSH        │ HIGH — vibrate, lights   │
     * │ raldenor_promo             │ PUSH        │ LOW — no badge           │
     * │ raldenor_updates           │ PUSH        │ DEFAULT                  │
     * │ raldenor_messenger_dm      │ PUSH        │ HIGH — vibrate, lights   │
     * │ raldenor_messenger_requests│ PUSH        │ DEFAULT                  │
     * └──────────────────────────────┴─────────────┴──────────────────────────┘
     */
    private fun createNotificationChannels() {
        // Group and channel names are resolved from string resources after applyPersistedLocale
        // has run, so they follow the persisted language on each launch.
        val manager = getSystemService(NotificationManager::class.java)

        // ── Channel groups ──
        val serviceGroup = NotificationChannelGroup(
            GROUP_SERVICE,
            getString(R.string.notif_group_service)
        )
        val pushGroup = NotificationChannelGroup(
            GROUP_PUSH,
            getString(R.string.notif_group_push)
        )
        // Groups must exist before any channel that names them; creating a channel with an unknown
        // group id throws IllegalArgumentException.
        manager.createNotificationChannelGroups(listOf(serviceGroup, pushGroup))

        // Service channels — low importance, no badge
        val serviceChannel = NotificationChannel(
            CHANNEL_NODE_SERVICE,
            getString(R.string.notif_channel_node),
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = getString(R.string.notif_channel_node_desc)
            // Keeps this low-priority service notification from adding a launcher badge.
            setShowBadge(false)
            group = GROUP_SERVICE
        }

        val messagingServiceChannel = NotificationChannel(
            CHANNEL_MESSAGING_SERVICE,
            getString(R.string.notif_channel_messaging),
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = getString(R.string.notif_channel_messaging_desc)
            setShowBadge(false)
            group = GROUP_SERVICE
        }

        val tasksChannel = NotificationChannel(
            CHANNEL_TASKS,
            getString(R.string.notif_channel_tasks),
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = getString(R.string.notif_channel_tasks_desc)
            group = GROUP_SERVICE
        }

        // Push group channels
        val systemChannel = NotificationChannel(
            CHANNEL_SYSTEM,
            getString(R.string.notif_channel_system),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = getString(R.string.notif_channel_system_desc)
            enableVibration(true)
            enableLights(true)
            group = GROUP_PUSH
        }

        val promoChannel = NotificationChannel(
            CHANNEL_PROMO,
            getString(R.string.notif_channel_promo),
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = getString(R.string.notif_channel_promo_desc)
            setShowBadge(false)
            group = GROUP_PUSH
        }

        val updatesChannel = NotificationChannel(
            CHANNEL_UPDATES,
            getString(R.string.notif_channel_updates),
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = getString(R.string.notif_channel_updates_desc)
            group = GROUP_PUSH
        }

        val messengerDmChannel = NotificationChannel(
            CHANNEL_MESSENGER_DM,
            getString(R.string.notification_channel_dm),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = getString(R.string.notification_channel_dm_desc)
            enableVibration(true)
            enableLights(true)
            group = GROUP_PUSH
        }

        val messengerRequestsChannel = NotificationChannel(
            CHANNEL_MESSENGER_REQUESTS,
            getString(R.string.notification_channel_requests),
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = getString(R.string.notification_channel_requests_desc)
            group = GROUP_PUSH
        }

        val networkChannel = NotificationChannel(
            CHANNEL_NETWORK,
            getString(R.string.notif_channel_network),
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = getString(R.string.notif_channel_network_desc)
            // This channel uses default importance with vibration but no lights, unlike the two
            // high-importance channels.
            enableVibration(true)
            group = GROUP_PUSH
        }

        // Recreating existing channels on every launch is harmless. The system keeps the user's
        // importance, vibration and light settings and only refreshes the name and description, so
        // changing those properties here does not reach existing installs.
        manager.createNotificationChannels(
            listOf(
                serviceChannel,
                messagingServiceChannel,
                tasksChannel,
                systemChannel,
                promoChannel,
                updatesChannel,
                messengerDmChannel,
                messengerRequestsChannel,
                networkChannel
            )
        )
    }

    /**
     * Install an uncaught exception handler that logs crash details to SharedPreferences,
     * then hands the exception on to the previously installed handler.
     */
    private fun setupCrashHandler() {
        // Captured before it is replaced so the crash still reaches the earlier handler, which
        // ends the process as usual. The handler is installed early in onCreate so failures in the
        // later startup steps are recorded.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            Timber.e(throwable, "UNCAUGHT EXCEPTION in ${thread.name}: ${throwable.message}")
            try {
                val crashLog = buildString {
                    appendLine("timestamp=${System.currentTimeMillis()}")
                    appendLine("thread=${thread.name}")
                    appendLine("message=${throwable.message}")
                    appendLine("stacktrace=${throwable.stackTraceToString()}")
                }
                // Each crash overwrites the previous entry, so only the most recent crash is kept.
                // The timestamp is in epoch milliseconds.
                getSharedPreferences("raldenor_crashes", MODE_PRIVATE)
                    .edit()
                    .putString("last_crash", crashLog)
                    .commit()
            } catch (_: Exception) {
                // If we can't write crash log, don't crash the crash handler
            }
            // Delegate to the previously installed handler
            defaultHandler?.uncaughtException(thread, throwable)
        }
    }
}
