package com.raldenor.feature.inbox

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import java.time.Duration
import java.time.Instant
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * "Last seen" text for an offline user: just now, N min / N h / N days ago, or plain "offline"
 * when the timestamp is missing or unparseable.
 */
@Composable
fun formatLastSeen(lastSeen: String?): String {
    val instant = lastSeen?.let { runCatching { Instant.parse(it) }.getOrNull() }
        ?: return stringResource(R.string.inbox_offline)
    val elapsed = Duration.between(instant, Instant.now()).coerceAtLeast(Duration.ZERO)
    return when {
        elapsed.toMinutes() < 1 -> stringResource(R.string.inbox_just_now)
        elapsed.toHours() < 1 -> stringResource(R.string.inbox_min_ago, elapsed.toMinutes())
        elapsed.toDays() < 1 -> stringResource(R.string.inbox_hours_ago, elapsed.toHours())
        else -> stringResource(R.string.inbox_days_ago, elapsed.toDays())
    }
}

/**
 * Returns [message] when it is fit to show to a user, otherwise [fallback]. Blank text, raw
 * JSON/HTML bodies, stack traces, exception class names and overly long texts are replaced.
 */
fun sanitizeErrorMessage(message: String, fallback: String): String {
    val text = message.trim()
    if (text.isEmpty()) return fallback
    val looksTechnical = text.startsWith("{") || text.startsWith("[") || text.startsWith("<") ||
        text.contains("Exception", ignoreCase = false) ||
        text.contains("\n\tat ") ||
        text.contains("java.", ignoreCase = false) ||
        text.contains("kotlin.", ignoreCase = false) ||
        text.contains("HTTP ", ignoreCase = false) ||
        text.length > MAX_ERROR_LENGTH
    return if (looksTechnical) fallback else text
}

private const val MAX_ERROR_LENGTH = 200

/**
 * Process-wide online flag for the inbox, fed by the system's default-network callback. It reads
 * true until [attach] has run, so nothing is held back before the first callback.
 */
object NetworkStatusHolder {
    private val _isOnline = MutableStateFlow(true)
    val isOnline: StateFlow<Boolean> = _isOnline.asStateFlow()
    private val attached = AtomicBoolean(false)

    /** Registers the network callback once per process; later calls do nothing. */
    fun attach(context: Context) {
        if (!attached.compareAndSet(false, true)) return
        val cm = context.applicationContext.getSystemService(ConnectivityManager::class.java) ?: return
        _isOnline.value = cm.activeNetwork?.let { cm.getNetworkCapabilities(it) }
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
        runCatching {
            cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    _isOnline.value = true
                }

                override fun onLost(network: Network) {
                    _isOnline.value = false
                }

                override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
                    _isOnline.value = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                }
            })
        }.onFailure { attached.set(false) }
    }
}
