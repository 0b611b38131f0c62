/*
 * Posts and cancels the app's Android notifications: direct messages, message requests, support
 * replies, queued push events, account and node status, and network, assignment, rating and
 * earnings events. Wallet and auction notices are handed on to a delegate. Each public show method
 * that builds its own notification first checks the POST_NOTIFICATIONS permission, and the DM and
 * queued-push paths also read user toggles. It then builds a PendingIntent that opens a deep link
 * or the app's launch intent and posts through one NotificationManager. DM IDs are recorded per
 * conversation in a locked map, so cancelConversationNotifications can remove them along with the
 * group summary, and cancelAll empties that map.
 */
package com.raldenor.app.notification

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import com.raldenor.R
import com.raldenor.core.common.messaging.NotificationCanceller
import com.raldenor.core.common.notification.NetworkNotifier
import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.core.data.datastore.UserPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import timber.log.Timber

/**
 * Centralized notification dispatcher.
 *
 * DM notifications are grouped per conversation under the key dm_{conversationId}.
 */
@Singleton
class NotificationDispatcher @Inject constructor(
    @ApplicationContext private val context: Context,
    private val securityPreferences: SecurityPreferences,
    private val userPreferences: UserPreferences,
    private val walletDelegate: NotificationWalletDelegate
) : NotificationCanceller, NetworkNotifier {

    /**
     * Fixed IDs double as PendingIntent request codes, so each fixed-ID notice keeps its own
     * PendingIntent and replaces only its own earlier copy. The numbering keeps system notices in
     * 3000s, connectivity and work state in 4000s, and assignment, rating and earnings in 5000s.
     */
    companion object {
        /**
         * Prefix for both the DM group key and the summary ID, so showDmSummary and
         * cancelConversationNotifications must build the same "dm_" + conversationId string to hit
         * the same summary.
         */
        private const val GROUP_DM_PREFIX = "dm_"
        private const val NOTIFICATION_ID_SUPPORT_REPLY = 3002
        private const val NOTIFICATION_ID_SESSION_EXPIRED = 3003
        private const val NOTIFICATION_ID_BALANCE = 3004
        private const val NOTIFICATION_ID_NODE_RESTART = 3005
        private const val NOTIFICATION_ID_WIFI_CONNECTED = 4001
        private const val NOTIFICATION_ID_WIFI_LOST = 4002
        private const val NOTIFICATION_ID_MOBILE_LIMIT = 4003
        private const val NOTIFICATION_ID_WORK_PAUSED = 4004
        private const val NOTIFICATION_ID_WORK_RESUMED = 4005
        private const val NOTIFICATION_ID_NEW_ASSIGNMENT = 5001
        private const val NOTIFICATION_ID_ASSIGNMENT_ENDED = 5002
        private const val NOTIFICATION_ID_RATING_CHANGED = 5003
        private const val NOTIFICATION_ID_EARNINGS_RECEIVED = 5004
    }

    /**
     * Fetched once at construction from the application context and shared by every show and
     * cancel method.
     */
    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** Map of conversationId -> set of notification IDs for cleanup. */
    private val activeNotificationIds = mutableMapOf<String, MutableSet<Int>>()

    // ── Messenger DM Notifications ──

    /**
     * Show a notification when a new DM arrives.
     *
     * @param senderName Display name of the sender
     * @param previewText Message preview
     * @param conversationId Used for notification key and deep link
     */
    fun showDmNotification(
        senderName: String,
        previewText: String,
        conversationId: String
    ) {
        // The gates run in order and each returns silently: runtime permission, then the master
        // toggle, then the Messenger toggle. Both toggle reads block the calling thread until the
        // preference flow emits.
        if (!canPostNotifications()) return
        if (!isNotificationsEnabled()) return
        if (!isMessengerNotificationsEnabled()) return

        // Deep link to the conversation
        val intent = Intent(Intent.ACTION_VIEW).apply {
            // The conversation ID is placed raw into the path, and setPackage limits resolution to
            // this app's own activities.
            data = Uri.parse("raldenor://messenger/chat/$conversationId")
            setPackage(context.packageName)
        }
        // The request code is the conversation's hash, so a newer DM in the same conversation
        // updates the existing PendingIntent instead of creating a second one.
        val pendingIntent = PendingIntent.getActivity(
            context,
            conversationId.hashCode(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Build notification — uses raldenor_messenger_dm channel
        val notification = NotificationCompat.Builder(context, "raldenor_messenger_dm")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(senderName)
            .setContentText(previewText)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setGroup("$GROUP_DM_PREFIX$conversationId")
            .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .build()

        // The current time is appended so that each DM gets a new ID and stacks under the group
        // instead of replacing the last one. For example, "abc" at millisecond 1000 hashes
        // "abc1000". Two DMs in the same millisecond share an ID, and the second replaces the
        // first.
        val notificationId = (conversationId + System.currentTimeMillis()).hashCode()
        // The ID is recorded and posted under one lock, so a concurrent
        // cancelConversationNotifications sees either both the record and the post or neither.
        synchronized(activeNotificationIds) {
            activeNotificationIds.getOrPut(conversationId) { mutableSetOf() }.add(notificationId)
            notificationManager.notify(notificationId, notification)
        }

        // Show group summary
        showDmSummary(senderName, conversationId)
        // The summary is reposted with the same hash ID on every DM, so it updates in place and
        // shows the most recent sender as its title.
        Timber.d("DM notification shown: $senderName → $conversationId")
    }

    /**
     * Show a notification for an incoming DM request.
     */
    fun showRequestNotification(senderName: String) {
        // Only the permission gate applies here; neither the master nor the Messenger toggle is
        // read.
        if (!canPostNotifications()) return

        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("raldenor://messenger/requests")
            setPackage(context.packageName)
        }
        // The ID depends only on the sender name, so repeated requests from the same name replace
        // one notification. Distinct senders each get their own notification.
        val notificationId = "dm_request_$senderName".hashCode()
        val pendingIntent = PendingIntent.getActivity(
            context, notificationId,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notification = NotificationCompat.Builder(context, "raldenor_messenger_requests")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.notif_dm_request_title))
            .setContentText(context.getString(R.string.notif_dm_request_body, senderName))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(NotificationCompat.CATEGORY_SOCIAL)
            .build()

        notificationManager.notify(notificationId, notification)
        Timber.d("DM request notification shown: $senderName")
    }

    /**
     * Show a support reply notification.
     */
    fun showSupportReplyNotification(ticketId: String?) {
        // Only the permission gate applies. The fixed ID means a newer support reply replaces any
        // earlier one, even for a different ticket.
        if (!canPostNotifications()) return

        // A null ticket opens the general support screen; any non-null ID, even an empty one, is
        // put into the ticket path.
        val deepLink = if (ticketId != null) {
            "raldenor://support/ticket/$ticketId"
        } else {
            "raldenor://support"
        }

        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(deepLink)
            setPackage(context.packageName)
        }
        val pendingIntent = PendingIntent.getActivity(
            context, NOTIFICATION_ID_SUPPORT_REPLY,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Support replies go to the general system channel rather than a messenger channel, at
        // high priority.
        val notification = NotificationCompat.Builder(context, "raldenor_system")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.notif_support_title))
            .setContentText(context.getString(R.string.notif_support_body))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .build()

        notificationManager.notify(NOTIFICATION_ID_SUPPORT_REPLY, notification)
        Timber.d("Support reply notification shown: ticket=$ticketId")
    }

    /**
     * Show a notification for a queued push event.
     */
    fun showPendingPushNotification(
        eventType: String,
        title: String,
        body: String,
        deepLink: String?,
        payload: Map<String, Any?>? = null
    ) {
        // Queued pushes pass the permission and master toggle gates but not the Messenger toggle,
        // even for message events.
        if (!canPostNotifications()) return
        if (!isNotificationsEnabled()) return

        // Trimming lets padded types such as " message.new " still match the channel and category
        // rules below.
        val normalizedEventType = eventType.trim()
        val resolvedDeepLink = deepLink?.takeIf { it.isNotBlank() }
            ?: payload?.get("deep_link")?.toString()?.takeIf { it.isNotBlank() }

        // The ID is a hash of type|title|body|link, so an identical push posted twice replaces
        // itself rather than duplicating. A null link appends an empty string, so a missing link
        // and a blank link give the same ID.
        val notificationId = buildString {
            append(normalizedEventType)
            append('|')
            append(title)
            append('|')
            append(body)
            append('|')
            append(resolvedDeepLink.orEmpty())
        }.hashCode()

        // The same hash serves as request code, keeping each distinct push's PendingIntent
        // separate under FLAG_UPDATE_CURRENT.
        val contentIntent = buildContentIntent(
            requestCode = notificationId,
            deepLink = resolvedDeepLink
        )

        // Order matters: exact matches are tested before the "message." prefix. "message.support"
        // goes to the system channel, "message.new" to the DM channel, "dm.request_incoming" to
        // requests, and anything else to system.
        val channelId = when {
            normalizedEventType == "dm.request_incoming" -> "raldenor_messenger_requests"
            normalizedEventType == "message.support" -> "raldenor_system"
            normalizedEventType.startsWith("message.") -> "raldenor_messenger_dm"
            else -> "raldenor_system"
        }

        // There is no "message.support" case here, so that type lands on the system channel yet
        // still gets CATEGORY_MESSAGE via the prefix rule. Only "dm.request_incoming" is social;
        // everything outside the "message." prefix is status.
        val category = when {
            normalizedEventType == "dm.request_incoming" -> NotificationCompat.CATEGORY_SOCIAL
            normalizedEventType.startsWith("message.") -> NotificationCompat.CATEGORY_MESSAGE
            else -> NotificationCompat.CATEGORY_STATUS
        }

        // BigTextStyle lets the full body expand in the shade, since push bodies can be longer
        // than one line.
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(category)
            .build()

        // Posted at high priority whatever the channel chosen above.
        notificationManager.notify(notificationId, notification)
        Timber.d("Queued push notification shown: type=$normalizedEventType")
    }

    // ── Wallet/Earnings Notifications ──

    /**
     * Show notification when balance increases.
     *
     * @param delta Amount earned (display only)
     * @param newBalance Total balance after change
     */
    fun showBalanceChangeNotification(delta: String, newBalance: String) {
        // Only the permission gate applies. The fixed ID means a newer balance change replaces the
        // last one, so only the latest delta and total stay visible.
        if (!canPostNotifications()) return

        // The launch intent carries no deep link, so tapping simply opens the app's entry
        // activity.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val pendingIntent = PendingIntent.getActivity(
            context, NOTIFICATION_ID_BALANCE,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notification = NotificationCompat.Builder(context, "raldenor_system")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.notif_balance_title))
            .setContentText(context.getString(R.string.notif_balance_body, delta, newBalance))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .build()

        notificationManager.notify(NOTIFICATION_ID_BALANCE, notification)
        Timber.d("Balance change notification shown: +$delta, total=$newBalance")
    }

    /**
     * Show notification when the node is restarted.
     */
    fun showNodeRestartedNotification() {
        // A fixed ID and default priority; repeated restarts leave one notification.
        if (!canPostNotifications()) return

        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val pendingIntent = PendingIntent.getActivity(
            context, NOTIFICATION_ID_NODE_RESTART,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notification = NotificationCompat.Builder(context, "raldenor_system")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.notif_node_restarted_title))
            .setContentText(context.getString(R.string.notif_node_restarted_body))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .build()

        notificationManager.notify(NOTIFICATION_ID_NODE_RESTART, notification)
        Timber.d("Node restarted notification shown")
    }

    /**
     * Show notification when the session has expired.
     */
    fun showSessionExpiredNotification() {
        // High priority, unlike most status notices here, and a fixed ID so repeated expiries show
        // once.
        if (!canPostNotifications()) return

        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val pendingIntent = PendingIntent.getActivity(
            context, NOTIFICATION_ID_SESSION_EXPIRED,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notification = NotificationCompat.Builder(context, "raldenor_system")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.notif_session_expired_title))
            .setContentText(context.getString(R.string.notif_session_expired_body))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .build()

        notificationManager.notify(NOTIFICATION_ID_SESSION_EXPIRED, notification)
        Timber.d("Session expired notification shown")
    }

    // ── Network Notifications (NetworkNotifier impl) ──

    /**
     * Show notification when connected to WiFi.
     */
    override fun showWiFiConnectedNotification(ssid: String, earningsPerHour: String) {
        // Implements NetworkNotifier. Posts on the network channel with a fixed ID, so each new
        // connection replaces the previous connection notice.
        if (!canPostNotifications()) return

        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val pendingIntent = PendingIntent.getActivity(
            context, NOTIFICATION_ID_WIFI_CONNECTED,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // The SSID and the hourly earnings string are inserted into the body as given, with no
        // formatting here.
        val notification = NotificationCompat.Builder(context, "raldenor_network")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.notif_wifi_connected_title))
            .setContentText(
                context.getString(R.string.notif_wifi_connected_body, ssid, earningsPerHour)
            )
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .build()

        notificationManager.notify(NOTIFICATION_ID_WIFI_CONNECTED, notification)
        Timber.d("WiFi connected notification shown: ssid=$ssid earningsPerHour=$earningsPerHour/h")
    }

    /**
     * Show notification when WiFi is lost.
     */
    override fun showWiFiLostNotification(mobileAvailable: Boolean, mbLeft: Int) {
        // This notice is one of the three that cancelNetworkNotifications removes.
        if (!canPostNotifications()) return

        // Opens network settings rather than the main screen, so the user can act on the lost
        // connection.
        val deepLink = Uri.parse("raldenor://settings/network")
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = deepLink
            setPackage(context.packageName)
        }
        val pendingIntent = PendingIntent.getActivity(
            context, NOTIFICATION_ID_WIFI_LOST,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // The mobile-data body is used only when mobile is available and mbLeft is positive. For
        // example, mobileAvailable true with mbLeft 0 falls through to the no-mobile body.
        val body = if (mobileAvailable && mbLeft > 0) {
            context.getString(R.string.notif_wifi_lost_mobile_body, mbLeft)
        } else {
            context.getString(R.string.notif_wifi_lost_no_mobile_body)
        }

        val notification = NotificationCompat.Builder(context, "raldenor_network")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.notif_wifi_lost_title))
            .setContentText(body)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .build()

        notificationManager.notify(NOTIFICATION_ID_WIFI_LOST, notification)
        Timber.d("WiFi lost notification shown: mobileAvailable=$mobileAvailable mbLeft=$mbLeft")
    }

    /**
     * Show notification when mobile data limit is reached.
     */
    override fun showMobileDataLimitReachedNotification() {
        // Cancelled by cancelNetworkNotifications together with the WiFi-lost and work-paused
        // notices.
        if (!canPostNotifications()) return

        // Same settings link as the WiFi-lost notice, but a distinct request code keeps the two
        // PendingIntents separate.
        val deepLink = Uri.parse("raldenor://settings/network")
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = deepLink
            setPackage(context.packageName)
        }
        val pendingIntent = PendingIntent.getActivity(
            context, NOTIFICATION_ID_MOBILE_LIMIT,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notification = NotificationCompat.Builder(context, "raldenor_network")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.notif_mobile_limit_title))
            .setContentText(context.getString(R.string.notif_mobile_limit_body))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .build()

        notificationManager.notify(NOTIFICATION_ID_MOBILE_LIMIT, notification)
        Timber.d("Mobile data limit reached notification shown")
    }

    /**
     * Show notification when work is paused.
     */
    override fun showWorkPausedNotification() {
        // Low priority. This notice is removed by cancelNetworkNotifications, while the resumed
        // notice below is not.
        if (!canPostNotifications()) return

        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val pendingIntent = PendingIntent.getActivity(
            context, NOTIFICATION_ID_WORK_PAUSED,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notification = NotificationCompat.Builder(context, "raldenor_network")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.notif_work_paused_title))
            .setContentText(context.getString(R.string.notif_work_paused_body))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .build()

        notificationManager.notify(NOTIFICATION_ID_WORK_PAUSED, notification)
        Timber.d("Work paused notification shown")
    }

    /**
     * Show notification when work resumes.
     */
    override fun showWorkResumedNotification() {
        // The resumed notice uses its own ID, so posting it does not remove the paused notice;
        // only cancelNetworkNotifications does.
        if (!canPostNotifications()) return

        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val pendingIntent = PendingIntent.getActivity(
            context, NOTIFICATION_ID_WORK_RESUMED,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notification = NotificationCompat.Builder(context, "raldenor_network")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.notif_work_resumed_title))
            .setContentText(context.getString(R.string.notif_work_resumed_body))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .build()

        notificationManager.notify(NOTIFICATION_ID_WORK_RESUMED, notification)
        Timber.d("Work resumed notification shown")
    }

    /**
     * Show notification when a new assignment is assigned.
     */
    override fun showNewAssignmentNotification(planName: String) {
        // A fixed ID, so a second assignment replaces the first notice, showing only the latest
        // plan name.
        if (!canPostNotifications()) return

        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val pendingIntent = PendingIntent.getActivity(
            context, NOTIFICATION_ID_NEW_ASSIGNMENT,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notification = NotificationCompat.Builder(context, "raldenor_network")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.notif_new_assignment_title))
            .setContentText(context.getString(R.string.notif_new_assignment_body, planName))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .build()

        notificationManager.notify(NOTIFICATION_ID_NEW_ASSIGNMENT, notification)
        Timber.d("New assignment notification shown: plan=$planName")
    }

    /**
     * Show notification when an assignment ends.
     */
    override fun showAssignmentEndedNotification(planName: String, wasExpired: Boolean) {
        // The title is the same in both cases; wasExpired only picks which body string formats the
        // plan name.
        if (!canPostNotifications()) return

        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val pendingIntent = PendingIntent.getActivity(
            context, NOTIFICATION_ID_ASSIGNMENT_ENDED,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val body = if (wasExpired) {
            context.getString(R.string.notif_assignment_expired_body, planName)
        } else {
            context.getString(R.string.notif_assignment_ended_body, planName)
        }

        val notification = NotificationCompat.Builder(context, "raldenor_network")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.notif_assignment_ended_title))
            .setContentText(body)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .build()

        notificationManager.notify(NOTIFICATION_ID_ASSIGNMENT_ENDED, notification)
        Timber.d("Assignment ended notification shown: plan=$planName expired=$wasExpired")
    }

    /**
     * Show notification when provider rating changes.
     *
     * @param newRating The new rating value
     * @param delta The change amount (positive or negative)
     */
    override fun showRatingChangedNotification(newRating: Float, delta: Float) {
        // Low priority with a fixed ID; only the latest rating change stays visible.
        if (!canPostNotifications()) return

        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val pendingIntent = PendingIntent.getActivity(
            context, NOTIFICATION_ID_RATING_CHANGED,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Locale.US keeps a dot as the decimal separator, and %+ always shows the sign. For
        // example, 4.2 and 0.1 give "4.2 (+0.1)", and a delta of -0.3 gives "(-0.3)".
        val ratingStr = String.format(Locale.US, "%.1f (%+.1f)", newRating, delta)

        val notification = NotificationCompat.Builder(context, "raldenor_network")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.notif_rating_changed_title))
            .setContentText(context.getString(R.string.notif_rating_changed_body, ratingStr))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .build()

        notificationManager.notify(NOTIFICATION_ID_RATING_CHANGED, notification)
        Timber.d("Rating changed notification shown: new=$newRating delta=$delta")
    }

    /**
     * Show notification when earnings are received.
     *
     * @param amount The earnings amount in USD
     */
    override fun showEarningsReceivedNotification(amount: Double) {
        // A fixed ID, so successive earnings replace each other rather than stacking.
        if (!canPostNotifications()) return

        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val pendingIntent = PendingIntent.getActivity(
            context, NOTIFICATION_ID_EARNINGS_RECEIVED,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Rounds to two decimals with a literal dollar sign under Locale.US. For example, 1.5
        // gives "$1.50".
        val amountStr = String.format(Locale.US, "$%.2f", amount)

        val notification = NotificationCompat.Builder(context, "raldenor_network")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.notif_earnings_received_title))
            .setContentText(context.getString(R.string.notif_earnings_received_body, amountStr))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .build()

        notificationManager.notify(NOTIFICATION_ID_EARNINGS_RECEIVED, notification)
        Timber.d("Earnings received notification shown: amount=$amount")
    }

    // ── Wallet/Auction Notifications ──

    /** Show notification when user has been outbid on an auction. */
    fun showAuctionOutbidNotification(newAmount: String, deepLink: String?) {
        // This and the wallet methods below only forward to walletDelegate; no permission or
        // toggle check runs in this class for them.
        walletDelegate.showAuctionOutbidNotification(newAmount, deepLink)
    }

    /** Show notification when user has won an auction. */
    fun showAuctionWonNotification(deepLink: String?) {
        walletDelegate.showAuctionWonNotification(deepLink)
    }

    /** Show notification for a wallet transfer. */
    fun showWalletTransferNotification(title: String, body: String, deepLink: String?, received: Boolean) {
        walletDelegate.showWalletTransferNotification(title, body, deepLink, received)
    }

    /** Show notification when an auction is ending soon. */
    fun showAuctionEndingSoonNotification(body: String, deepLink: String?) {
        walletDelegate.showAuctionEndingSoonNotification(body, deepLink)
    }

    /** Show notification when provider balance is low. */
    fun showProviderLowBalanceNotification(balanceUsd: String, deepLink: String?) {
        walletDelegate.showProviderLowBalanceNotification(balanceUsd, deepLink)
    }

    /** Show notification when a pay-as-you-go server's balance is running low. */
    fun showServerLowBalanceNotification(title: String, body: String, deepLink: String?) {
        walletDelegate.showServerLowBalanceNotification(title, body, deepLink)
    }

    /**
     * Cancel the WiFi lost, mobile data limit and work paused notifications.
     */
    fun cancelNetworkNotifications() {
        // Removes only the WiFi-lost, mobile-limit and work-paused notices. The WiFi-connected and
        // work-resumed notices stay until dismissed.
        notificationManager.cancel(NOTIFICATION_ID_WIFI_LOST)
        notificationManager.cancel(NOTIFICATION_ID_MOBILE_LIMIT)
        notificationManager.cancel(NOTIFICATION_ID_WORK_PAUSED)
    }

    // ── Notification Cleanup ──

    /**
     * Cancel all notifications for a specific conversation.
     */
    override fun cancelConversationNotifications(conversationId: String) {
        // The same lock as showDmNotification, so IDs being added while this runs are not lost or
        // cancelled halfway.
        synchronized(activeNotificationIds) {
            // Only IDs recorded by showDmNotification are known here. Entries stay in the map
            // after the user dismisses a notification, until this method or cancelAll removes
            // them.
            val ids = activeNotificationIds[conversationId]
            if (ids != null) {
                for (id in ids) {
                    notificationManager.cancel(id)
                }
            }
            // The entry is removed even when it was absent, so calling this for an unknown
            // conversation is a no-op apart from the summary cancel.
            activeNotificationIds.remove(conversationId)
        }

        // Cancel the group summary
        val summaryId = "$GROUP_DM_PREFIX$conversationId".hashCode()
        // The summary ID is recomputed the same way showDmSummary posts it, so the group header
        // disappears with its children.
        notificationManager.cancel(summaryId)

        Timber.d("Cancelled notifications for conversation=$conversationId")
    }

    /**
     * Cancel all notifications.
     */
    fun cancelAll() {
        // NotificationManager.cancelAll removes every notification this app posted, including
        // fixed-ID and delegate ones. The map is cleared under the same lock so no stale DM IDs
        // remain.
        synchronized(activeNotificationIds) {
            notificationManager.cancelAll()
            activeNotificationIds.clear()
        }
        Timber.d("All notifications cancelled")
    }

    // ── Helpers ──

    fun getCurrentUserId(): String? = securityPreferences.getUserId()

    /**
     * Used only by the queued-push path. It builds an explicit MainActivity intent for a deep
     * link, and the launch intent otherwise.
     */
    private fun buildContentIntent(requestCode: Int, deepLink: String?): PendingIntent {
        // A blank link is treated like null, so showPendingPushNotification's blank filtering and
        // this check agree.
        val notificationIntent = if (!deepLink.isNullOrBlank()) {
            Intent(context, com.raldenor.app.MainActivity::class.java).apply {
                action = Intent.ACTION_VIEW
                data = Uri.parse(deepLink)
                // NEW_TASK is needed to start an activity from a non-activity context, and
                // CLEAR_TOP reuses an existing MainActivity instead of stacking another.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        } else {
            (context.packageManager.getLaunchIntentForPackage(context.packageName)
                ?: Intent(context, com.raldenor.app.MainActivity::class.java)).apply {
                // When the package has no launch intent, MainActivity is targeted directly, so the
                // push path always has an intent to wrap.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }

        // Immutable, with the caller's request code. FLAG_UPDATE_CURRENT replaces extras only on a
        // PendingIntent with the same code and matching intent.
        return PendingIntent.getActivity(
            context,
            requestCode,
            notificationIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * The summary has no content intent and no toggle check of its own; it relies on
     * showDmNotification having passed its gates first.
     */
    private fun showDmSummary(senderName: String, conversationId: String) {
        val summaryNotification = NotificationCompat.Builder(context, "raldenor_messenger_dm")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(senderName)
            .setContentText(context.getString(R.string.notif_dm_summary))
            .setGroup("$GROUP_DM_PREFIX$conversationId")
            .setGroupSummary(true)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()

        // The ID hashes "dm_" + conversationId, unlike the child IDs, which include a timestamp.
        // This keeps exactly one summary per conversation.
        notificationManager.notify("$GROUP_DM_PREFIX$conversationId".hashCode(), summaryNotification)
    }

    /**
     * Check if the POST_NOTIFICATIONS permission is granted.
     */
    private fun canPostNotifications(): Boolean {
        // Check POST_NOTIFICATIONS permission (Android 13+)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // Below Android 13 there is no runtime notification permission, so the method returns
            // true. Only this permission is checked, not the system-level app or channel switches.
            val hasPermission = androidx.core.content.ContextCompat.checkSelfPermission(
                context, android.Manifest.permission.POST_NOTIFICATIONS
            ) == android.content.pm.PackageManager.PERMISSION_GRANTED
            // The method returns false only when the permission is denied on Android 13 or later.
            if (!hasPermission) return false
        }
        // Reached on older Android versions or once the permission has been granted.
        return true
    }

    /**
     * Check if master notifications toggle is enabled.
     */
    private fun isNotificationsEnabled(): Boolean {
        // runBlocking waits for the first emission on the calling thread. Any failure is caught
        // and treated as enabled, so an unreadable preference never suppresses notifications.
        return runCatching {
            runBlocking { userPreferences.notificationsEnabled.first() }
        }.getOrDefault(true)
    }

    /**
     * Check if Messenger notifications toggle is enabled.
     */
    private fun isMessengerNotificationsEnabled(): Boolean {
        // Same blocking read and default of true as the master toggle; consulted only by
        // showDmNotification.
        return runCatching {
            runBlocking { userPreferences.messengerNotificationsEnabled.first() }
        }.getOrDefault(true)
    }
}
