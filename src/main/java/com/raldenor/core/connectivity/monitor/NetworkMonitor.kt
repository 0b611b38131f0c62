/*
 * Tracks the device's connectivity by registering a ConnectivityManager callback for
 * internet-capable networks and turning its events into a NetworkState in a StateFlow, plus a
 * stream of ConnectionEvent values. Each callback first filters to the one network currently
 * tracked and updates the shared fields on the calling thread. It then launches coroutines that
 * measure ping and packet loss through PingMeasurer and grade them with NetworkQualityAnalyzer.
 * Once a network settles, one polling job re-checks quality, more often while the connection
 * counts as unstable. The published state only changes after startMonitoring; stopMonitoring
 * unregisters the callback and cancels polling.
 */
package com.raldenor.core.connectivity.monitor

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.telephony.TelephonyManager
import com.raldenor.core.connectivity.model.ConnectionEvent
import com.raldenor.core.connectivity.model.NetworkConnectionType
import com.raldenor.core.connectivity.model.NetworkQuality
import com.raldenor.core.connectivity.model.NetworkState
import com.raldenor.core.connectivity.model.SpeedTestResult
import com.raldenor.core.connectivity.model.TransitionReason
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.Inet4Address
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@Singleton
class NetworkMonitor @Inject constructor(
    @ApplicationContext private val context: Context,
    private val pingMeasurer: PingMeasurer,
    private val qualityAnalyzer: NetworkQualityAnalyzer
) {
    /**
     * Timing used by the coroutines launched from the callbacks and by the polling loop.
     */
    companion object {
        /**
         * Pause after a network appears or changes type, before ping and packet loss are measured
         * on it.
         */
        private const val QUALITY_CHECK_DELAY_MS = 1000L
        /**
         * Polling period while isUnstable() is true, so quality drops are noticed faster on a
         * flaky link.
         */
        private const val UNSTABLE_POLL_INTERVAL_MS = 2_000L
        private const val STABLE_POLL_INTERVAL_MS = 5_000L
    }
    
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    
    /**
     * SupervisorJob keeps one failing quality check or emit from cancelling the other coroutines
     * launched here; all of them run on Dispatchers.Default, not on the callback thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    
    /**
     * Starts as Disconnected until startMonitoring reads the active network or a callback arrives.
     */
    private val _networkState = MutableStateFlow<NetworkState>(NetworkState.Disconnected)
    val networkState: StateFlow<NetworkState> = _networkState.asStateFlow()
    
    /**
     * No replay, so collectors only see events emitted after they subscribe. With 16 spare slots,
     * emit suspends only when a slow collector leaves the buffer full.
     */
    private val _connectionEvents = MutableSharedFlow<ConnectionEvent>(extraBufferCapacity = 16)
    val connectionEvents: SharedFlow<ConnectionEvent> = _connectionEvents.asSharedFlow()
    
    /**
     * Only one polling job should run; it is replaced and cancelled under the instance lock in
     * startQualityPolling and stopMonitoring.
     */
    private var qualityPollingJob: Job? = null
    private val disconnectCounter = DisconnectCounter()
    /**
     * Every internet-capable network reported as available and not yet lost. handleNetworkLost
     * uses it to pick a successor.
     */
    private val availableNetworks = mutableSetOf<Network>()
    
    /**
     * The one network whose events are acted on; null between a loss and the next availability.
     * Coroutines compare against it after suspending so results for a replaced network are
     * dropped.
     */
    private var currentNetwork: Network? = null
    /**
     * Last IPv4 address seen for the tracked network, empty until one is known. Used to decide
     * when IpChanged is emitted.
     */
    private var currentIpAddress: String = ""
    private var isMonitoring = false
    
    /**
     * Forwards each system callback to a handler in this class, which runs on the thread
     * ConnectivityManager uses for callbacks.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            handleNetworkAvailable(network)
        }
        
        override fun onLost(network: Network) {
            handleNetworkLost(network)
        }
        
        override fun onCapabilitiesChanged(
            network: Network,
            capabilities: NetworkCapabilities
        ) {
            handleCapabilitiesChanged(network, capabilities)
        }
        
        override fun onLinkPropertiesChanged(
            network: Network,
            linkProperties: LinkProperties
        ) {
            handleLinkPropertiesChanged(network, linkProperties)
        }
    }
    
    /**
     * Calling it again while already monitoring does nothing, so the callback is never registered
     * twice.
     */
    fun startMonitoring() {
        if (isMonitoring) return
        isMonitoring = true
        
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        
        // Only networks with NET_CAPABILITY_INTERNET reach the callback. The active network is
        // read right after, and onAvailable can still arrive for that same network.
        connectivityManager.registerNetworkCallback(request, networkCallback)
        
        // Check initial state
        checkInitialState()
    }
    
    /**
     * Leaves networkState and currentNetwork as they were; only the callback, the set of available
     * networks and the polling job are dropped.
     */
    fun stopMonitoring() {
        if (!isMonitoring) return
        isMonitoring = false
        
        // unregisterNetworkCallback throws IllegalArgumentException for a callback it does not
        // hold, so that case is ignored.
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback)
        } catch (e: IllegalArgumentException) {
            // Callback was not registered
        }
        
        availableNetworks.clear()
        // Same monitor that @Synchronized startQualityPolling uses, so a polling start and this
        // cancel cannot interleave.
        synchronized(this) {
            qualityPollingJob?.cancel()
            qualityPollingJob = null
        }
    }
    
    /**
     * Runs the ping and then the packet-loss measurement one after the other. Speeds come only
     * from the tracked network's capabilities, which are null when no network is tracked. Changes
     * no state itself.
     */
    suspend fun checkQualityNow(): NetworkQuality {
        val pingMs = pingMeasurer.measurePing()
        val packetLoss = pingMeasurer.measurePacketLoss()
        
        // Get capabilities for speed estimation
        val network = currentNetwork
        val capabilities = network?.let { connectivityManager.getNetworkCapabilities(it) }
        
        val (downloadMbps, uploadMbps) = qualityAnalyzer.estimateSpeedFromCapabilities(capabilities)
        
        return qualityAnalyzer.analyze(pingMs, downloadMbps, uploadMbps, packetLoss)
    }
    
    /**
     * Same measurements as checkQualityNow. The download and upload figures are the
     * capability-based estimates, not a transfer made by this class.
     */
    suspend fun performSpeedTest(): SpeedTestResult {
        val pingMs = pingMeasurer.measurePing()
        val packetLoss = pingMeasurer.measurePacketLoss()
        
        val network = currentNetwork
        val capabilities = network?.let { connectivityManager.getNetworkCapabilities(it) }
        
        val (downloadMbps, uploadMbps) = qualityAnalyzer.estimateSpeedFromCapabilities(capabilities)
        val quality = qualityAnalyzer.analyze(pingMs, downloadMbps, uploadMbps, packetLoss)
        
        return SpeedTestResult(
            pingMs = pingMs,
            downloadSpeedMbps = downloadMbps,
            uploadSpeedMbps = uploadMbps,
            packetLossPercent = packetLoss,
            quality = quality
        )
    }
    
    /**
     * A Transitioning state reports the type being switched to, not the one being left.
     */
    fun getCurrentConnectionType(): NetworkConnectionType {
        return when (val state = _networkState.value) {
            is NetworkState.Connected -> state.type
            is NetworkState.Transitioning -> state.to
            is NetworkState.Unstable -> state.type
            NetworkState.Disconnected -> NetworkConnectionType.UNKNOWN
        }
    }
    
    /**
     * False for Unstable and Transitioning as well as Disconnected.
     */
    fun isConnected(): Boolean {
        return _networkState.value is NetworkState.Connected
    }
    
    /**
     * True either from the published state or from the disconnect counter alone, so a recent run
     * of losses speeds up polling even while the state is Connected.
     */
    fun isUnstable(): Boolean {
        return _networkState.value is NetworkState.Unstable || disconnectCounter.isUnstable()
    }
    
    /**
     * Publishes Connected at once with UNKNOWN quality so collectors are not left at Disconnected
     * while the first ping runs.
     */
    private fun checkInitialState() {
        val network = connectivityManager.activeNetwork
        val capabilities = network?.let { connectivityManager.getNetworkCapabilities(it) }
        val linkProperties = network?.let { connectivityManager.getLinkProperties(it) }
        
        // A network without readable capabilities counts as disconnected.
        if (network != null && capabilities != null) {
            currentNetwork = network
            val type = determineConnectionType(capabilities)
            val ipAddress = extractIpAddress(linkProperties)
            currentIpAddress = ipAddress
            val isMetered = qualityAnalyzer.isMetered(capabilities)
            val signalStrength = qualityAnalyzer.getSignalStrength(capabilities)
            
            // Initial quality will be UNKNOWN until we do a ping check
            _networkState.value = NetworkState.Connected(
                type = type,
                quality = NetworkQuality.UNKNOWN,
                ipAddress = ipAddress,
                signalStrength = signalStrength,
                isMetered = isMetered
            )
            
            // Do initial quality check
            scope.launch {
                val quality = checkQualityNow()
                // Discards the result if a callback switched the tracked network during the
                // measurement, so an older network cannot overwrite newer state.
                if (currentNetwork != network) return@launch
                _networkState.value = NetworkState.Connected(
                    type = type,
                    quality = quality,
                    ipAddress = ipAddress,
                    signalStrength = signalStrength,
                    isMetered = isMetered
                )
                // Polling begins only after the first quality result is published.
                startQualityPolling()
            }
        } else {
            _networkState.value = NetworkState.Disconnected
        }
    }
    
    /**
     * Runs for every new internet-capable network, including one that appears while another is
     * still tracked. The newest network always becomes the tracked one, before its quality is
     * known.
     */
    private fun handleNetworkAvailable(network: Network) {
        availableNetworks.add(network)
        val previousNetwork = currentNetwork
        val previousState = _networkState.value
        
        currentNetwork = network
        
        val capabilities = connectivityManager.getNetworkCapabilities(network)
        val linkProperties = connectivityManager.getLinkProperties(network)
        
        val newType = determineConnectionType(capabilities)
        val newIpAddress = extractIpAddress(linkProperties)
        
        // Check for network handoff (WiFi to cellular or vice versa)
        if (previousNetwork != null && previousNetwork != network) {
            // Handoff example: Wi-Fi network A is Connected and cellular network B appears;
            // previous network A differs from B, so the state becomes Transitioning(from = WIFI,
            // to = B's type, NETWORK_SWITCH). A previous Transitioning or Disconnected state gives
            // a null from-type.
            val fromType = when (previousState) {
                is NetworkState.Connected -> previousState.type
                is NetworkState.Unstable -> previousState.type
                else -> null
            }
            
            _networkState.value = NetworkState.Transitioning(
                from = fromType,
                to = newType,
                reason = TransitionReason.NETWORK_SWITCH
            )
        }
        
        // Everything after the stabilising delay is async. The Transitioning state set above stays
        // visible for at least QUALITY_CHECK_DELAY_MS.
        scope.launch {
            // Wait for network to stabilize before checking quality
            delay(QUALITY_CHECK_DELAY_MS)
            
            val quality = checkQualityNow()
            // If another network became current during the delay or the ping, this result is stale
            // and nothing is published or emitted.
            if (currentNetwork != network) return@launch
            val isMetered = qualityAnalyzer.isMetered(capabilities)
            val signalStrength = qualityAnalyzer.getSignalStrength(capabilities)
            
            // Check for IP change
            if (currentIpAddress.isNotEmpty() && newIpAddress != currentIpAddress) {
                // Emitted only when an earlier address was known and differs, so the first
                // connection after startup never reports an IP change.
                _connectionEvents.emit(
                    ConnectionEvent.IpChanged(
                        oldIp = currentIpAddress,
                        newIp = newIpAddress,
                        networkType = newType,
                        timestamp = System.currentTimeMillis()
                    )
                )
            }
            
            currentIpAddress = newIpAddress
            
            // Reset disconnect counter on stable connection
            disconnectCounter.reset()
            
            // Replaces any Transitioning or Unstable state, then announces availability with the
            // measured quality.
            _networkState.value = NetworkState.Connected(
                type = newType,
                quality = quality,
                ipAddress = newIpAddress,
                signalStrength = signalStrength,
                isMetered = isMetered
            )
            
            _connectionEvents.emit(
                ConnectionEvent.NetworkAvailable(
                    type = newType,
                    quality = quality,
                    ipAddress = newIpAddress,
                    timestamp = System.currentTimeMillis()
                )
            )
            
            // Cancels any running poll and starts a fresh one for this network.
            startQualityPolling()
        }
    }
    
    /**
     * Every lost network is dropped from the set, but only the loss of the tracked network changes
     * state or counts as a disconnect.
     */
    private fun handleNetworkLost(network: Network) {
        availableNetworks.remove(network)
        if (network != currentNetwork) return
        
        val previousState = _networkState.value
        val previousType = when (previousState) {
            is NetworkState.Connected -> previousState.type
            is NetworkState.Unstable -> previousState.type
            else -> null
        }
        
        // Counted on the callback thread, before the coroutine below reads the counter.
        disconnectCounter.recordDisconnect()
        
        scope.launch {
            _connectionEvents.emit(
                ConnectionEvent.NetworkLost(previousType, timestamp = System.currentTimeMillis())
            )
            
            // A connection that keeps dropping is reported as Unstable with its last known type
            // instead of Disconnected. willFallbackToLte is true only when that type was WIFI.
            // Without a previous type the state is always Disconnected.
            if (disconnectCounter.isUnstable() && previousType != null) {
                _networkState.value = NetworkState.Unstable(
                    type = previousType,
                    disconnectCount = disconnectCounter.getCount(),
                    lastDisconnectAt = disconnectCounter.getLastDisconnectTime() 
                        ?: System.currentTimeMillis(),
                    willFallbackToLte = previousType == NetworkConnectionType.WIFI
                )
            } else {
                _networkState.value = NetworkState.Disconnected
            }
            
            // The loop skips its checks while currentNetwork is null or the state is not
            // Connected, so it idles until a network is tracked again.
            startQualityPolling()
        }
        
        // Cleared before the successor is handled, so handleNetworkAvailable sees no previous
        // network and publishes no Transitioning state for the takeover.
        currentNetwork = null
        
        // Another network that is still available takes over as the tracked one.
        availableNetworks.lastOrNull()?.let { handleNetworkAvailable(it) }
    }
    
    /**
     * Only acts while the tracked network is Connected. Changes during Transitioning, Unstable or
     * Disconnected states are ignored.
     */
    private fun handleCapabilitiesChanged(
        network: Network,
        capabilities: NetworkCapabilities
    ) {
        if (network != currentNetwork) return
        
        val currentState = _networkState.value
        if (currentState !is NetworkState.Connected) return
        
        val newType = determineConnectionType(capabilities)
        val isMetered = qualityAnalyzer.isMetered(capabilities)
        val signalStrength = qualityAnalyzer.getSignalStrength(capabilities)
        
        // Check for connection type change
        if (newType != currentState.type) {
            // Type change on the same network, for example cellular moving between MOBILE_3G and
            // LTE. The existing IP address is carried over once quality has been re-measured.
            _networkState.value = NetworkState.Transitioning(
                from = currentState.type,
                to = newType,
                reason = TransitionReason.TYPE_CHANGED
            )
            
            scope.launch {
                delay(QUALITY_CHECK_DELAY_MS)
                val quality = checkQualityNow()
                if (currentNetwork != network) return@launch
                
                _networkState.value = NetworkState.Connected(
                    type = newType,
                    quality = quality,
                    ipAddress = currentState.ipAddress,
                    signalStrength = signalStrength,
                    isMetered = isMetered
                )
            }
        } else {
            // Just update capabilities without full quality check
            _networkState.value = currentState.copy(
                isMetered = isMetered,
                signalStrength = signalStrength
            )
        }
    }
    
    /**
     * Only IPv4 changes on the tracked network matter; an update with no IPv4 address leaves
     * everything unchanged.
     */
    private fun handleLinkPropertiesChanged(
        network: Network,
        linkProperties: LinkProperties
    ) {
        if (network != currentNetwork) return
        
        val newIpAddress = extractIpAddress(linkProperties)
        
        if (newIpAddress.isNotEmpty() && newIpAddress != currentIpAddress) {
            val currentState = _networkState.value
            val type = when (currentState) {
                is NetworkState.Connected -> currentState.type
                is NetworkState.Transitioning -> currentState.to
                is NetworkState.Unstable -> currentState.type
                else -> NetworkConnectionType.UNKNOWN
            }
            
            // Capture the old address before it is overwritten below
            val oldIpAddress = currentIpAddress
            // The event is emitted asynchronously, but currentIpAddress is updated synchronously
            // below, so the next callback compares against the new address.
            scope.launch {
                _connectionEvents.emit(
                    ConnectionEvent.IpChanged(
                        oldIp = oldIpAddress,
                        newIp = newIpAddress,
                        networkType = type,
                        timestamp = System.currentTimeMillis()
                    )
                )
            }
            
            currentIpAddress = newIpAddress
            
            // In states other than Connected only the stored address changes; the new address
            // shows up in the state when it next becomes Connected.
            if (currentState is NetworkState.Connected) {
                _networkState.value = currentState.copy(ipAddress = newIpAddress)
            }
        }
    }
    
    /**
     * Synchronized so that concurrent calls from several coroutines leave exactly one job in
     * qualityPollingJob.
     */
    @Synchronized
    private fun startQualityPolling() {
        // Returns without starting after stopMonitoring, so coroutines that finish after a stop do
        // not restart polling.
        if (!isMonitoring) return
        qualityPollingJob?.cancel()
        
        qualityPollingJob = scope.launch {
            while (true) {
                // Re-evaluated each round, so the period switches between 2 s and 5 s as the
                // instability flag changes.
                val interval = if (isUnstable()) {
                    UNSTABLE_POLL_INTERVAL_MS
                } else {
                    STABLE_POLL_INTERVAL_MS
                }
                
                delay(interval)
                
                // Nothing is measured without a tracked, Connected network; the loop keeps waiting
                // instead of ending.
                if (currentNetwork == null) continue
                
                val previousState = _networkState.value
                if (previousState !is NetworkState.Connected) continue
                
                val newQuality = checkQualityNow()
                
                if (newQuality != previousState.quality) {
                    _connectionEvents.emit(
                        ConnectionEvent.QualityChanged(
                            oldQuality = previousState.quality,
                            newQuality = newQuality,
                            networkType = previousState.type,
                            timestamp = System.currentTimeMillis()
                        )
                    )
                    
                    // compareAndSet applies the new quality only if the state still equals the
                    // snapshot taken before the ping, so a change made by a callback in the
                    // meantime is not overwritten.
                    _networkState.compareAndSet(previousState, previousState.copy(quality = newQuality))
                }
            }
        }
    }
    
    /**
     * Transport order decides mixed cases: a network with both Wi-Fi and cellular transports is
     * reported as WIFI. Null capabilities or none of the three transports give UNKNOWN.
     */
    private fun determineConnectionType(capabilities: NetworkCapabilities?): NetworkConnectionType {
        if (capabilities == null) return NetworkConnectionType.UNKNOWN
        
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 
                NetworkConnectionType.WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> 
                NetworkConnectionType.ETHERNET
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> 
                determineMobileType()
            else -> NetworkConnectionType.UNKNOWN
        }
    }
    
    /**
     * A missing TelephonyManager gives a null network type, which falls through to the else
     * branch, so it is reported as LTE like any unlisted type.
     */
    private fun determineMobileType(): NetworkConnectionType {
        return try {
            when (telephonyManager?.dataNetworkType) {
                TelephonyManager.NETWORK_TYPE_NR -> NetworkConnectionType.MOBILE_5G
                TelephonyManager.NETWORK_TYPE_LTE -> NetworkConnectionType.LTE
                TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_UMTS -> NetworkConnectionType.MOBILE_3G
                TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_GPRS,
                TelephonyManager.NETWORK_TYPE_CDMA -> NetworkConnectionType.MOBILE_2G
                else -> NetworkConnectionType.LTE // Default to LTE for unknown modern networks
            }
        } catch (e: SecurityException) {
            // READ_PHONE_STATE permission not granted
            NetworkConnectionType.LTE
        }
    }
    
    /**
     * Returns the first IPv4 address on the link, or an empty string when there are no link
     * properties or the link has only IPv6 addresses.
     */
    private fun extractIpAddress(linkProperties: LinkProperties?): String {
        if (linkProperties == null) return ""
        
        return linkProperties.linkAddresses
            .mapNotNull { it.address }
            .filterIsInstance<Inet4Address>()
            .firstOrNull()
            ?.hostAddress ?: ""
    }
}
