package com.raldenor.feature.inbox

import android.content.Context
import android.os.Build
import android.util.Log
import com.raldenor.core.network.api.ClientEventsApi
import com.raldenor.core.network.api.MessengerFunnelEventDto
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Reports messenger funnel events through [ClientEventsApi].
 *
 * Fire-and-forget: every emit is a detached coroutine on [IO] scope that swallows
 * exceptions at VERBOSE log level, so an analytics call can never surface as a user-facing
 * error. Queries can be sent as a SHA-256 hash via [hashQuery].
 */
@Singleton
class MessengerFunnelTracker @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val api: ClientEventsApi,
) {

    /** App-lifetime scope — survives the caller's coroutine/navigation teardown. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * `versionName` resolved lazily and cached; null if the package lookup fails.
     */
    private val appVersion: String? by lazy {
        // runCatching turns a failed lookup into null; versionName itself may also be null.
        runCatching {
            appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName
        }.getOrNull()
    }

    /**
     * Conversation ids marked as new in this session. The first send in each of them
     * reports first_message_sent/fail once, after which the id is removed.
     */
    private val freshConvIds: ConcurrentHashMap.KeySetView<String, Boolean> =
        ConcurrentHashMap.newKeySet()

    /** Mark the chat this session just created/entered so its first send is reported. */
    fun markConversationNew(convId: String) {
        // Adding an id that is already marked has no effect; it still reports only once.
        freshConvIds.add(convId)
    }

    /** Fire-and-forget emit. Never throws, never blocks the caller. */
    fun emit(
        eventName: String,
        queryHash: String? = null,
        conversationId: String? = null,
        filterValue: String? = null,
        errorCode: String? = null,
    ) {
        // Built before launching, so fields are captured at call time; the first call resolves
        // appVersion on the caller's thread.
        val dto = MessengerFunnelEventDto(
            event_name = eventName,
            surface = "android",
            query_hash = queryHash,
            conversation_id = conversationId,
            filter_value = filterValue,
            error_code = errorCode,
            app_version = appVersion,
            device_model = Build.MODEL,
            android_version = Build.VERSION.SDK_INT,
        )
        scope.launch {
            try {
                api.reportMessengerFunnel(listOf(dto))
                Log.d("MessengerFunnel", "emitted: $eventName")
            } catch (exc: Exception) {
                // Any Exception, including a network or server failure, is logged and dropped;
                // nothing is retried.
                Log.v("MessengerFunnel", "emit ignored: $eventName — ${exc.message}")
            }
        }
    }

    /** Reports the first send in a conversation marked new; later sends are ignored. */
    fun onMessageSent(convId: String, success: Boolean) {
        // remove returns true only for the first caller, so concurrent sends report once per
        // marked id, and ids never marked report nothing.
        if (freshConvIds.remove(convId)) {
            emit(
                eventName = if (success) "first_message_sent" else "first_message_fail",
                conversationId = convId,
            )
        }
    }

    companion object {
        /** SHA-256 hex of the query, or null for blank text. */
        fun hashQuery(text: String): String? {
            // Whitespace-only text counts as blank, so no hash is produced for it.
            if (text.isBlank()) return null
            val bytes = MessageDigest.getInstance("SHA-256")
                .digest(text.toByteArray(Charsets.UTF_8))
            // "%02x" keeps each byte's leading zero (0x0a gives "0a"), so the result is always 64
            // lowercase hex chars.
            return bytes.joinToString(separator = "") { "%02x".format(it) }
        }
    }
}
