/*
 * Keeps the inbox and support WebSocket connections open while a user is authenticated, and turns
 * their server events into in-app banners or system notifications depending on whether the app is
 * visible. One Mode state flow drives everything. onLogin sets FOREGROUND and connects both
 * sockets. The lifecycle collector then switches between FOREGROUND and BACKGROUND and starts or
 * stops the foreground service. onLogout forces DISCONNECTED and tears down the sockets, sync
 * workers and notifications. The lifecycle, event and network collectors run on one shared scope
 * behind started flags, so later logins reuse them. The public isConnected and connectionState
 * flows are derived from the mode plus the sockets' own state flows.
 */
package com.raldenor.app.lifecycle

import android.content.Context
import com.raldenor.R
import com.raldenor.app.notification.NotificationDispatcher
import com.raldenor.app.service.MessagingForegroundService
import com.raldenor.app.worker.SyncScheduler
import com.raldenor.core.common.messaging.ActiveConversationTracker
import com.raldenor.core.common.messaging.BannerItem
import com.raldenor.core.common.messaging.BannerManager
import com.raldenor.core.common.messaging.BannerStyle
import com.raldenor.core.common.messaging.MutedConversationCache
import com.raldenor.core.connectivity.model.NetworkState
import com.raldenor.core.connectivity.monitor.NetworkMonitor
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.core.network.ConnectionState
import com.raldenor.core.network.ConnectionStatusProvider
import com.raldenor.core.network.auth.TokenProvider
import com.raldenor.core.network.websocket.ManagedWebSocketConnection
import com.raldenor.feature.support.SupportMessagingWebSocketClient
import com.raldenor.shared.auth.session.AuthSessionCoordinator
import com.raldenor.shared.messaging.transport.MessagingEventSource
import com.raldenor.shared.messaging.transport.WsConnectionState
import com.raldenor.shared.messaging.transport.WsServerEvent
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import timber.log.Timber

/**
 * Manages all WebSocket connections for the messaging feature.
 *
 * Three modes:
 * - DISCONNECTED: Not connected (never logged in or session expired)
 * - FOREGROUND: Connected, no foreground service; incoming events are
 *   shown as in-app banners
 * - BACKGROUND: Connected + ForegroundService running, showing system
 *   notifications for incoming messages
 */
@Singleton
class MessagingConnectionManager @Inject constructor(
    @ApplicationContext private val context: Context,
    @Named("inbox") private val messagingWsConnection: ManagedWebSocketConnection,
    private val messagingEventSource: MessagingEventSource,
    private val supportWsClient: SupportMessagingWebSocketClient,
    private val appLifecycleObserver: AppLifecycleObserver,
    private val tokenProvider: TokenProvider,
    private val authSessionCoordinator: AuthSessionCoordinator,
    private val syncScheduler: SyncScheduler,
    private val notificationDispatcher: NotificationDispatcher,
    private val activeConversationTracker: ActiveConversationTracker,
    private val mutedConversationCache: MutedConversationCache,
    private val networkMonitor: NetworkMonitor,
    private val bannerManager: BannerManager,
    private val userPreferences: UserPreferences,
) : ConnectionStatusProvider {

    /**
     * A SupervisorJob keeps a failure in one launched child, such as a banner launch, from
     * cancelling the long-running collectors. Dispatchers.Default keeps those collectors off the
     * main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * The mode is written only by connectAll, onLogout and the lifecycle collector. The event
     * handlers read it to choose between a banner and a system notification.
     */
    private val _mode = MutableStateFlow(Mode.DISCONNECTED)
    val mode: StateFlow<Mode> = _mode.asStateFlow()

    /**
     * These flags are plain vars that onLogout never resets. The collectors launched by the first
     * onLogin therefore keep running across logout and later logins, and the lifecycle and network
     * collectors check the mode instead of being cancelled.
     */
    private var lifecycleObservationStarted = false
    private var notificationObservationStarted = false
    private var networkObservationStarted = false

    /**
     * Connection status — true whenever the mode is not DISCONNECTED.
     * Implements [ConnectionStatusProvider].
     */
    override val isConnected: StateFlow<Boolean> = _mode
        .map { it != Mode.DISCONNECTED }
        .stateIn(scope, SharingStarted.Eagerly, false)

    /**
     * Detailed connection state — CONNECTED, RECONNECTING, or DISCONNECTED.
     * CONNECTED when either the inbox or the support WS is connected.
     * Implements [ConnectionStatusProvider].
     */
    override val connectionState: StateFlow<ConnectionState> = kotlinx.coroutines.flow.combine(
        _mode,
        messagingEventSource.connectionStateFlow,
        supportWsClient.connectionState,
    ) { currentMode, inboxWs, supportWs ->
        when {
            // DISCONNECTED mode takes priority even if a socket still reports Connected. onLogout
            // sets the mode before it calls disconnectAll, so this state appears first.
            currentMode == Mode.DISCONNECTED -> ConnectionState.DISCONNECTED
            // Either socket being connected is enough. For example, inbox Reconnecting with
            // support Connected gives CONNECTED. While logged in with neither socket connected,
            // the result is RECONNECTING even when both sockets report Disconnected.
            inboxWs == WsConnectionState.Connected ||
                supportWs is SupportMessagingWebSocketClient.ConnectionState.Connected ->
                ConnectionState.CONNECTED
            else -> ConnectionState.RECONNECTING
        }
    }.stateIn(scope, SharingStarted.Eagerly, ConnectionState.DISCONNECTED)

    /**
     * Initialize the manager.
     * If already authenticated, resume connections.
     */
    fun initialize() {
        // Resume only if authenticated and the token is likely still valid;
        // otherwise stay DISCONNECTED.
        if (tokenProvider.isAuthenticated() && tokenProvider.isTokenLikelyValid()) {
            // Both checks passed. onLogin repeats the isAuthenticated check before connecting.
            Timber.d("initialize: user authenticated, connecting")
            onLogin()
        } else {
            // The mode stays DISCONNECTED, and the observers are not started until onLogin runs.
            Timber.d("initialize: not authenticated or token expired, skipping")
        }

        // Observe session expiry events (manual logout or expired session).
        scope.launch {
            // This collector has no started flag, unlike the ones launched from onLogin, so each
            // call to initialize adds another one.
            authSessionCoordinator.sessionExpiredEvents.collect { notification ->
                if (notification.isManualLogout) {
                    Timber.d("Manual logout → disconnecting (no notification)")
                    // A manual logout tears down through onLogout only. onLogout's cancelAll also
                    // clears any notifications already shown.
                    onLogout()
                } else {
                    Timber.d("Session expired → disconnecting + showing notification")
                    onLogout()
                    // This is posted after onLogout, whose notificationDispatcher.cancelAll would
                    // otherwise remove it.
                    notificationDispatcher.showSessionExpiredNotification()
                }
            }
        }
    }

    /**
     * Called after successful login. Starts all WS connections.
     */
    fun onLogin() {
        // Without an authenticated token, nothing changes: the mode, sockets and observers stay as
        // they were.
        if (!tokenProvider.isAuthenticated()) return
        Timber.d("onLogin: connecting all WS clients + scheduling sync workers")
        // connectAll must run first. It moves the mode off DISCONNECTED, and the lifecycle and
        // network collectors ignore events while the mode is DISCONNECTED.
        connectAll()
        startLifecycleObservation()
        startNotificationObservation()
        startNetworkObservation()
        // Sync workers are scheduled on every successful onLogin. onLogout's cancelAll is their
        // counterpart.
        syncScheduler.scheduleAll()
    }

    /**
     * Called on logout or session expiry. Kills everything.
     */
    fun onLogout() {
        Timber.d("onLogout: disconnecting all WS clients + cancelling sync workers + stopping FG service")
        // The mode is set before teardown so the network collector stops forcing reconnects and
        // the derived flows report DISCONNECTED while the sockets are still closing.
        _mode.value = Mode.DISCONNECTED
        // The service is stopped on every logout, whether or not the background mode had started
        // it.
        MessagingForegroundService.stopService(context)
        disconnectAll()
        syncScheduler.cancelAll()
        notificationDispatcher.cancelAll()
    }

    // ── Private ───────────────────────────────────────────────────

    private fun connectAll() {
        // The mode is set to FOREGROUND regardless of actual app visibility. The lifecycle
        // collector moves it to BACKGROUND when it sees the app in the background.
        _mode.value = Mode.FOREGROUND
        messagingWsConnection.connect()
        supportWsClient.connect()
    }

    private fun disconnectAll() {
        messagingWsConnection.disconnect()
        supportWsClient.disconnect()
    }

    /**
     * Observe WS events and show them as in-app banners or
     * system notifications depending on the mode.
     */
    private fun startNotificationObservation() {
        // The flag prevents a second onLogin from adding duplicate collectors, which would show
        // every banner and notification twice.
        if (notificationObservationStarted) return
        notificationObservationStarted = true

        // Inbox WS events (DMs, wallet, balance, referral auctions)
        scope.launch {
            // Events are handled one at a time in arrival order. Only banner display and the
            // preference reads are launched as separate coroutines.
            messagingEventSource.serverEvents.collect { event ->
                handleMessagingEvent(event)
            }
        }

        // Support WS events
        scope.launch {
            supportWsClient.events.collect { event ->
                handleSupportEvent(event)
            }
        }
    }

    /**
     * The user id, active conversation and mode are read once at the start, so every branch
     * decides on the same snapshot. Event names not matched by the when are ignored.
     */
    private fun handleMessagingEvent(event: WsServerEvent) {
        val currentUserId = notificationDispatcher.getCurrentUserId()
        val activeConvId = activeConversationTracker.activeConversationId.value
        val isForeground = _mode.value == Mode.FOREGROUND

        when (event.event) {
            "message.created" -> {
                // Skip own messages
                val payload = event.payload
                // The sender id is looked up in the nested "payload" map first, then at the top
                // level. For example, {"payload":{"sender_id":42}} gives "42".
                val senderId = (payload["payload"] as? Map<*, *>)?.get("sender_id")?.toString()
                    ?: payload["sender_id"]?.toString()

                // A missing sender id is not treated as the user's own message. The following
                // check also returns when both the event's conversation id and the active id are
                // null.
                if (senderId != null && senderId == currentUserId) {
                    return
                }

                // Skip if user is actively viewing this conversation
                if (event.conversationId == activeConvId) return

                // Extract display info
                val senderName = (payload["payload"] as? Map<*, *>)?.get("sender_display_name")?.toString()
                    ?: (payload["payload"] as? Map<*, *>)?.get("sender_name")?.toString()
                    ?: payload["sender_display_name"]?.toString()
                    ?: payload["sender_name"]?.toString()
                    ?: "New message"
                // The preview falls back to an empty string, so a banner or notification is still
                // shown with only the sender name.
                val messagePreview = (payload["payload"] as? Map<*, *>)?.get("text_content")?.toString()
                    ?: payload["text_content"]?.toString()
                    ?: ""
                val conversationId = event.conversationId

                // Skip if conversation is muted
                if (conversationId != null && mutedConversationCache.isMuted(conversationId)) return

                // Foreground shows a banner only when the conversation id is non-null. Background
                // returns early, with no notification, through the elvis in the conversationId
                // argument.
                if (isForeground) {
                    // Show in-app banner instead of system notification
                    if (conversationId != null) {
                        scope.launch {
                            // first() suspends to read each preference at display time, which is
                            // why this branch is launched. The banner appears only when both the
                            // general and messenger switches are on.
                            val messengerEnabled = userPreferences.messengerNotificationsEnabled.first()
                            val notificationsEnabled = userPreferences.notificationsEnabled.first()
                            if (notificationsEnabled && messengerEnabled) {
                                // iconLetter is the first character of the title. With the
                                // fallback name "New message" it is "N"; an empty sender name
                                // gives an empty string.
                                bannerManager.show(
                                    BannerItem(
                                        title = senderName,
                                        body = messagePreview,
                                        deepLink = "raldenor://inbox?filter=all&conversation_id=$conversationId",
                                        style = BannerStyle.Message,
                                        iconLetter = senderName.take(1),
                                    ),
                                )
                            }
                        }
                    }
                } else {
                    // The `?: return` exits handleMessagingEvent entirely, so a background message
                    // without a conversation id produces nothing.
                    notificationDispatcher.showDmNotification(
                        senderName = senderName,
                        previewText = messagePreview,
                        conversationId = conversationId ?: return,
                    )
                }
            }

            "dm.request_incoming" -> {
                // No notification while in the foreground
                if (isForeground) return

                // Request notifications appear only in background mode. They fall back to
                // "Someone" when the payload has no sender_name.
                val senderName = event.payload["sender_name"]?.toString() ?: "Someone"
                notificationDispatcher.showRequestNotification(senderName)
            }

            "wallet.transfer_received" -> {
                val net = event.payload["net"]?.toString() ?: ""
                val asset = event.payload["asset"]?.toString() ?: ""
                val from = event.payload["from"]?.toString() ?: ""
                // For example, net "12.5", asset "USDC" and from "acct1" give "+12.5 USDC from
                // acct1". An empty net gives "Transfer received", while an empty asset or sender
                // only leaves gaps in the text.
                val body = if (net.isNotEmpty()) "+$net $asset from $from" else "Transfer received"

                if (isForeground) {
                    scope.launch {
                        bannerManager.show(
                            BannerItem(
                                title = "Transfer Received",
                                body = body,
                                deepLink = "raldenor://wallet",
                                style = BannerStyle.Info,
                            ),
                        )
                    }
                } else {
                    // Unlike the sent case below, a received transfer also produces a system
                    // notification when in background.
                    notificationDispatcher.showWalletTransferNotification(
                        title = "Transfer Received",
                        body = body,
                        deepLink = "raldenor://wallet",
                        received = true,
                    )
                }
            }

            "wallet.transfer_sent" -> {
                val net = event.payload["net"]?.toString() ?: ""
                val asset = event.payload["asset"]?.toString() ?: ""
                val to = event.payload["to"]?.toString() ?: ""
                // Sent transfers only produce a foreground banner. In background nothing is shown.
                val body = if (net.isNotEmpty()) "-$net $asset to $to" else "Transfer sent"

                if (isForeground) {
                    scope.launch {
                        bannerManager.show(
                            BannerItem(
                                title = "Transfer Sent",
                                body = body,
                                deepLink = "raldenor://wallet",
                                style = BannerStyle.Info,
                            ),
                        )
                    }
                }
            }

            "customer.payg_low_balance" -> {
                // For example, server_name "web-1" and hours_remaining 3 give the title "⚠️ web-1:
                // ~3h remaining". Missing fields become "Server" and "?".
                val serverName = event.payload["server_name"]?.toString() ?: "Server"
                val hoursRemaining = event.payload["hours_remaining"]?.toString() ?: "?"
                // The deep link stays null when absent and is passed through unchanged to both the
                // banner and the notification.
                val deepLink = event.payload["deep_link"]?.toString()

                if (isForeground) {
                    scope.launch {
                        bannerManager.show(
                            BannerItem(
                                title = "⚠️ $serverName: ~${hoursRemaining}h remaining",
                                body = "Top up your balance to avoid server suspension.",
                                deepLink = deepLink,
                                style = BannerStyle.Warning,
                            ),
                        )
                    }
                } else {
                    notificationDispatcher.showServerLowBalanceNotification(
                        title = "⚠️ $serverName: ~${hoursRemaining}h remaining",
                        body = "Top up your balance to avoid server suspension.",
                        deepLink = deepLink,
                    )
                }
            }

            "provider.low_balance" -> {
                // In the banner text, "$$balanceUsd" is a literal dollar sign followed by the
                // value, so "4.20" reads "$4.20". A missing value leaves just "$".
                val balanceUsd = event.payload["balance_usd"]?.toString() ?: ""
                val deepLink = event.payload["deep_link"]?.toString()

                if (isForeground) {
                    scope.launch {
                        bannerManager.show(
                            BannerItem(
                                title = "Low compute balance",
                                body = "Your compute balance is $$balanceUsd. Top up to keep your servers running.",
                                deepLink = deepLink,
                                style = BannerStyle.Warning,
                            ),
                        )
                    }
                } else {
                    notificationDispatcher.showProviderLowBalanceNotification(
                        balanceUsd = balanceUsd,
                        deepLink = deepLink,
                    )
                }
            }

            "referral.auction_won" -> {
                // Auction-won events always post a system notification, whatever the mode, since
                // there is no foreground check.
                val deepLink = event.payload["deep_link"]?.toString()
                notificationDispatcher.showAuctionWonNotification(deepLink)
            }

            "referral.bid_outbid", "referral.auto_overbid_cap_reached" -> {
                // Extract new winning amount from body (best-effort)
                val body = event.payload["body"]?.toString()
                // The first run of digits, dots and commas is taken. For example, "You were outbid
                // at 1,250.00 credits" gives "1,250.00". A missing body, or one without such
                // characters, gives "".
                val newAmount = body?.let { text ->
                    // Extract first run of digits, dots and commas from server body
                    Regex("[\\d.,]+").find(text)?.value ?: ""
                } ?: ""
                val deepLink = event.payload["deep_link"]?.toString()
                notificationDispatcher.showAuctionOutbidNotification(newAmount, deepLink)
            }

            "referral.auction_ending_soon" -> {
                // The localized resource text is used only when the server sends no body.
                val body = event.payload["body"]?.toString()
                    ?: context.getString(R.string.notif_auction_ending_soon_body)
                val deepLink = event.payload["deep_link"]?.toString()
                notificationDispatcher.showAuctionEndingSoonNotification(body, deepLink)
            }
        }
    }

    /**
     * Only message.created is handled; every other support event is dropped.
     */
    private fun handleSupportEvent(event: SupportMessagingWebSocketClient.ServerEvent) {
        if (event.event != "message.created") return

        // Skip own messages: use top-level userId, fallback to payload["sender_id"]
        val senderId = event.userId ?: event.payload["sender_id"]?.toString()
        val currentUserId = notificationDispatcher.getCurrentUserId()
        // When both ids are null they compare equal, so the event is also skipped.
        if (senderId == currentUserId) return
        // The socket also carries the user's DMs and groups, whose messages have sender_role user;
        // only staff messages (admin, agent) are support replies.
        if (event.payload["sender_role"]?.toString() == "user") return

        // No notification while in the foreground
        if (_mode.value == Mode.FOREGROUND) return

        // Skip if the support conversation is currently open
        val activeConvId = activeConversationTracker.activeConversationId.value
        // In foreground nothing is shown at all, since there is no banner path for support
        // replies. In background a reply is suppressed while its conversation is open.
        if (event.conversationId == activeConvId) return

        // The support conversation id is passed as the ticket id.
        notificationDispatcher.showSupportReplyNotification(
            ticketId = event.conversationId,
        )
    }

    // ── Network observation ──────────────────────────────────────

    /**
     * Observes network connectivity and triggers [forceReconnectAll]
     * when the network is restored while the inbox WS is disconnected
     * or reconnecting.
     *
     * Uses [distinctUntilChanged] so only state CHANGES (not repeated
     * emissions) trigger the reconnect.
     */
    private fun startNetworkObservation() {
        // The flag keeps later onLogin calls from stacking extra network collectors.
        if (networkObservationStarted) return
        networkObservationStarted = true

        scope.launch {
            // Mapping to a boolean before distinctUntilChanged means a switch between two
            // connected networks, e.g. Wi-Fi to cellular, emits nothing. Only an offline-to-online
            // change, or the first online value, reaches the check.
            networkMonitor.networkState
                .map { it is NetworkState.Connected }
                .distinctUntilChanged()
                .collect { isOnline ->
                    if (isOnline && _mode.value != Mode.DISCONNECTED) {
                        // Only the inbox socket's current state is checked, yet forceReconnectAll
                        // restarts the support socket as well.
                        val wsState = messagingEventSource.connectionStateFlow.value
                        // Only force reconnect if WS is in a disconnected/reconnecting state.
                        if (wsState == WsConnectionState.Disconnected ||
                            wsState == WsConnectionState.Reconnecting
                        ) {
                            Timber.d("Network restored + WS in state $wsState → force reconnecting")
                            forceReconnectAll()
                        } else {
                            Timber.d("Network restored but WS already $wsState → skipping forceReconnect")
                        }
                    }
                }
        }
    }

    /**
     * Force immediate reconnection on all WS clients.
     */
    private fun forceReconnectAll() {
        // This runs only from the network collector, after connectivity returns while the inbox
        // socket is Disconnected or Reconnecting.
        messagingWsConnection.forceReconnect()
        supportWsClient.forceReconnect()
    }

    /**
     * Observe app lifecycle and switch between foreground/background modes.
     */
    private fun startLifecycleObservation() {
        // Without the flag, repeated onLogin calls would stack collectors that each start and stop
        // the service.
        if (lifecycleObservationStarted) return
        lifecycleObservationStarted = true

        scope.launch {
            // Values arriving while DISCONNECTED are ignored, so a visibility change after logout
            // cannot bring back a connected mode.
            appLifecycleObserver.isInForeground.collect { isForeground ->
                if (_mode.value == Mode.DISCONNECTED) return@collect

                if (isForeground) {
                    Timber.d("Lifecycle → FOREGROUND: ensuring WS connected, stopping FG service")
                    // Returning to the foreground stops the service, and connect is called on both
                    // sockets on every such transition without checking their state here.
                    _mode.value = Mode.FOREGROUND
                    MessagingForegroundService.stopService(context)
                    // Reconnect if disconnected
                    messagingWsConnection.connect()
                    supportWsClient.connect()
                } else {
                    // Start ForegroundService to keep WS alive.
                    // Wrap in try/catch: starting it from the background
                    // may be refused on Android 12+.
                    Timber.d("Lifecycle → BACKGROUND: starting FG service to keep WS alive")
                    // The mode switches to BACKGROUND before the start attempt, so events go to
                    // system notifications even if the service start is refused.
                    _mode.value = Mode.BACKGROUND
                    try {
                        // If the start throws, the error is only logged. The mode stays BACKGROUND
                        // without the service.
                        MessagingForegroundService.startService(context)
                    } catch (e: Exception) {
                        Timber.w(e, "Cannot start ForegroundService from background (Android 12+ restriction)")
                    }
                }
            }
        }
    }

    // ── Modes ─────────────────────────────────────────────────────

    enum class Mode {
        /** Not connected (never logged in, or session expired) */
        DISCONNECTED,

        /** Connected, app in foreground — in-app banners */
        FOREGROUND,

        /** Connected via ForegroundService — system notifications */
        BACKGROUND,
    }
}
