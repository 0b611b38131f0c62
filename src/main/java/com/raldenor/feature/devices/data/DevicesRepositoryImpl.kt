/*
 * Wraps the devices REST API and a device-status WebSocket behind the repository interface,
 * turning HTTP responses into Result values and wire DTOs into UserDevice models. Each suspend
 * call runs inside runCatching, so a non-2xx status, a missing required body or a network
 * exception comes back as a failed Result instead of being thrown. The pairing calls turn specific
 * status codes into their own exception types, which lets callers tell those failures apart.
 * observeDeviceStatuses opens one socket per collector using the token from TokenProvider.
 * parseDeviceEvent turns each text frame into a DeviceWsEvent or drops it.
 */
package com.raldenor.feature.devices.data

import com.raldenor.core.common.model.NodeStatus
import com.raldenor.core.network.api.DeviceCommandRequest
import com.raldenor.core.network.api.DeviceNetworkSettingsDto
import com.raldenor.core.network.api.DeviceStatsDto
import com.raldenor.core.network.api.DevicesApi
import com.raldenor.core.network.api.FleetSummaryResponse
import com.raldenor.core.network.api.PairConfirmRequest
import com.raldenor.core.network.api.RenameDeviceRequest
import com.raldenor.core.network.api.UserDeviceDto
import com.raldenor.core.network.api.WorkloadResponseDto
import com.raldenor.core.network.auth.TokenProvider
import com.raldenor.feature.devices.DeviceWsEvent
import com.raldenor.feature.devices.model.UserDevice
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

class DevicesRepositoryImpl @Inject constructor(
    private val api: DevicesApi,
    private val tokenProvider: TokenProvider,
) : DevicesRepository {

    /**
     * One client is shared by every socket opened from observeDeviceStatuses. The 30-second ping
     * keeps idle connections open and lets OkHttp detect a dead peer, which then surfaces through
     * onFailure.
     */
    private val wsClient = OkHttpClient.Builder()
        .readTimeout(0, TimeUnit.MILLISECONDS) // no read timeout for long-lived WS
        .pingInterval(30, TimeUnit.SECONDS)
        .build()

    override suspend fun getDevices(): Result<List<UserDevice>> = runCatching {
        val resp = api.getDevices()
        // An HTTP success with a null body gives an empty list, not a failure.
        if (!resp.isSuccessful) throw Exception("Failed to load devices: ${resp.code()}")
        (resp.body() ?: emptyList()).map { it.toModel() }
    }

    override suspend fun getFleetSummary(): Result<FleetSummaryResponse> = runCatching {
        val resp = api.getFleetSummary()
        if (!resp.isSuccessful) throw Exception("Failed to load fleet summary: ${resp.code()}")
        // Unlike the device list, a null summary body counts as a failure.
        resp.body() ?: throw Exception("Empty fleet response")
    }

    /**
     * Exposes the private toModel mapping, so DTOs taken from the fleet summary convert exactly as
     * getDevices converts its own.
     */
    override fun mapFleetDevices(dtos: List<UserDeviceDto>): List<UserDevice> =
        dtos.map { it.toModel() }

    override suspend fun getDeviceDetail(deviceId: String): Result<UserDevice> = runCatching {
        val resp = api.getDeviceDetail(deviceId)
        if (!resp.isSuccessful) throw Exception("Failed to load device: ${resp.code()}")
        resp.body()?.toModel() ?: throw Exception("Empty response")
    }

    override suspend fun getDeviceWorkload(deviceId: String): Result<WorkloadResponseDto> = runCatching {
        val resp = api.getDeviceWorkload(deviceId)
        if (!resp.isSuccessful) throw Exception("Failed to load workload: ${resp.code()}")
        // A null body falls back to a default-constructed DTO, so a successful Result does not
        // prove the server sent any workload data.
        resp.body() ?: WorkloadResponseDto()
    }

    override suspend fun getDeviceStats(deviceId: String, period: String): Result<DeviceStatsDto> = runCatching {
        val resp = api.getDeviceStats(deviceId, period)
        if (!resp.isSuccessful) throw Exception("Failed to load stats: ${resp.code()}")
        // Stats arrive wrapped in a response object. When either the body or its stats field is
        // null, an empty DeviceStatsDto tagged with the requested period is returned; for example,
        // period "7d" gives DeviceStatsDto(period = "7d").
        resp.body()?.stats ?: DeviceStatsDto(period = period)
    }

    override suspend fun removeDevice(deviceId: String): Result<Unit> = runCatching {
        val resp = api.removeDevice(deviceId)
        if (!resp.isSuccessful) throw Exception("Failed to remove device: ${resp.code()}")
    }

    /**
     * The Triple holds (code, expiresAt, qrPayload). Only the code is required; the other two
     * become empty strings when missing.
     */
    override suspend fun createPairingCode(): Result<Triple<String, String, String>> = runCatching {
        val resp = api.createPairingCode()
        if (!resp.isSuccessful) {
            // Status 429 gets its own exception type, so rate limiting can be told apart from
            // other failures.
            if (resp.code() == 429) throw TooManyPairingCodesException()
            throw Exception("Failed to create pairing code: ${resp.code()}")
        }
        val body = resp.body() ?: throw Exception("Empty response")
        val code = body.code?.trim().orEmpty()
        // Because the code is trimmed first, a code of only spaces is rejected as empty.
        if (code.isBlank()) throw Exception("Empty pairing code")
        Triple(code, body.expiresAt.orEmpty(), body.qrPayload.orEmpty())
    }

    override suspend fun confirmPairing(code: String): Result<Unit> = runCatching {
        val resp = api.confirmPairing(PairConfirmRequest(code))
        if (!resp.isSuccessful) {
            // Statuses 404, 403 and 429 each map to a dedicated exception; any other failing
            // status becomes a generic Exception that carries the code.
            when (resp.code()) {
                404 -> throw PairingCodeInvalidException()
                403 -> throw PairingCodeForeignUserException()
                429 -> throw TooManyPairingAttemptsException()
                else -> throw Exception("Failed to confirm pairing: ${resp.code()}")
            }
        }
    }

    override suspend fun pauseDevice(deviceId: String): Result<Unit> = runCatching {
        // Pause, resume and restart share one command endpoint and differ only in the command
        // string sent.
        val resp = api.sendCommand(deviceId, DeviceCommandRequest("pause"))
        if (!resp.isSuccessful) throw Exception("Failed to pause device: ${resp.code()}")
    }

    override suspend fun resumeDevice(deviceId: String): Result<Unit> = runCatching {
        val resp = api.sendCommand(deviceId, DeviceCommandRequest("resume"))
        if (!resp.isSuccessful) throw Exception("Failed to resume device: ${resp.code()}")
    }

    override suspend fun restartDevice(deviceId: String): Result<Unit> = runCatching {
        val resp = api.sendCommand(deviceId, DeviceCommandRequest("restart"))
        if (!resp.isSuccessful) throw Exception("Failed to restart device: ${resp.code()}")
    }

    override suspend fun renameDevice(deviceId: String, name: String): Result<Unit> = runCatching {
        val resp = api.renameDevice(deviceId, RenameDeviceRequest(name))
        if (!resp.isSuccessful) throw Exception("Failed to rename device: ${resp.code()}")
    }

    override suspend fun getNetworkSettings(deviceId: String): Result<DeviceNetworkSettingsDto> = runCatching {
        val resp = api.getNetworkSettings(deviceId)
        if (!resp.isSuccessful) throw Exception("Failed to get network settings: ${resp.code()}")
        // As with workload, a null body becomes a default DTO rather than an error.
        resp.body() ?: DeviceNetworkSettingsDto()
    }

    override suspend fun putNetworkSettings(deviceId: String, settings: DeviceNetworkSettingsDto): Result<Unit> = runCatching {
        val resp = api.putNetworkSettings(deviceId, settings)
        if (!resp.isSuccessful) throw Exception("Failed to save network settings: ${resp.code()}")
    }

    /**
     * This is a cold flow: each collector gets its own socket, and cancelling the collector closes
     * that socket through awaitClose.
     */
    override fun observeDeviceStatuses(): Flow<DeviceWsEvent> = callbackFlow {
        val token = tokenProvider.getAccessToken()
        // With no token, the flow completes at once without emitting and without an error, so
        // collectors see a normal end.
        if (token.isNullOrBlank()) {
            close()
            return@callbackFlow
        }

        // Switches the HTTP base URL to its WebSocket scheme and drops a trailing slash, so the
        // join below yields exactly one separator.
        val baseWsUrl = "https://api.backend.example/"
            .replace("https://", "wss://")
            .replace("http://", "ws://")
            .trimEnd('/')

        // The access token travels as a query parameter and is read once, when collection starts;
        // a refreshed token is only picked up by a new collection.
        val wsUrl = "$baseWsUrl/api/v1/devices/ws?token=$token"
        val request = Request.Builder().url(wsUrl).build()

        // Forwards every parsed socket message into the flow
        val socketListener = object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                // trySend does not suspend OkHttp's reader thread; if the flow's buffer is full,
                // the event is dropped. Frames that parse to null are skipped.
                parseDeviceEvent(text)?.let { trySend(it) }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // A server-initiated close ends the flow normally, whereas onFailure closes it
                // with the throwable so collectors receive it as an error.
                this@callbackFlow.close()
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                this@callbackFlow.close(t)
            }
        }
        val webSocket = wsClient.newWebSocket(request, socketListener)

        awaitClose {
            // Runs after cancellation or after either listener callback closes the flow; 1000 is
            // the WebSocket normal-closure code.
            webSocket.close(1000, "Lifecycle end")
        }
    }

    /**
     * Status strings match case-insensitively and several collapse to one NodeStatus: "Busy" and
     * "online" both give RUNNING, while "offline", "maintenance" and any unknown value give IDLE.
     * lastSeenAt is stamped from the local clock at mapping time, not taken from the DTO.
     */
    private fun UserDeviceDto.toModel() = UserDevice(
        id = id,
        name = name,
        model = model,
        isCurrentDevice = isCurrentDevice,
        status = when (status.lowercase()) {
            "offline" -> NodeStatus.IDLE
            "online" -> NodeStatus.RUNNING
            "busy" -> NodeStatus.RUNNING
            "idle" -> NodeStatus.IDLE
            "error" -> NodeStatus.ERROR
            "maintenance" -> NodeStatus.IDLE
            "starting" -> NodeStatus.STARTING
            "running" -> NodeStatus.RUNNING
            "stopping" -> NodeStatus.STOPPING
            else -> NodeStatus.IDLE
        },
        earningsPerHour = earningsPerHour,
        cpuUsage = cpuUsage,
        ramUsagePercent = ramUsagePercent,
        networkUsageMbps = networkUsageMbps,
        lastSeenAt = System.currentTimeMillis(),
        batteryPercent = batteryPercent,
        isCharging = isCharging,
        cpuTemp = cpuTemp,
        totalEarnedPnodes = totalEarnedPnodes,
    )

    /**
     * Returns null for malformed JSON (the JSONObject exception is caught by runCatching), for
     * unknown event names, and for a missing or blank device_id. Because runCatching is inline,
     * the inner return null exits this whole function.
     */
    internal fun parseDeviceEvent(text: String): DeviceWsEvent? = runCatching {
        val event = JSONObject(text)
        when (event.optString("event")) {
            "device_status_snapshot" -> {
                val deviceId = event.optString("device_id")
                // optString yields an empty string for a missing key, so this blank check also
                // covers an absent device_id.
                if (deviceId.isNullOrBlank()) return null
                // Uses the same status mapping as toModel, so a REST load and a socket event
                // agree; for example, "ERROR" becomes NodeStatus.ERROR.
                val status = when (event.optString("status").lowercase()) {
                    "running" -> NodeStatus.RUNNING
                    "starting" -> NodeStatus.STARTING
                    "stopping" -> NodeStatus.STOPPING
                    "error" -> NodeStatus.ERROR
                    "offline" -> NodeStatus.IDLE
                    "maintenance" -> NodeStatus.IDLE
                    "online" -> NodeStatus.RUNNING
                    "busy" -> NodeStatus.RUNNING
                    else -> NodeStatus.IDLE
                }
                DeviceWsEvent.StatusChanged(deviceId = deviceId, status = status)
            }
            "device_offline" -> {
                val deviceId = event.optString("device_id")
                if (deviceId.isNullOrBlank()) return null
                DeviceWsEvent.Offline(deviceId = deviceId)
            }
            "earnings_update" -> {
                val deviceId = event.optString("device_id")
                if (deviceId.isNullOrBlank()) return null
                DeviceWsEvent.EarningsUpdate(
                    deviceId = deviceId,
                    totalEarnedPnodes = event.optDouble("total_earned_pnodes", 0.0),
                )
            }
            "device_status_changed" -> {
                val deviceId = event.optString("device_id")
                if (deviceId.isNullOrBlank()) return null
                val status = when (event.optString("status").lowercase()) {
                    "running" -> NodeStatus.RUNNING
                    "starting" -> NodeStatus.STARTING
                    "stopping" -> NodeStatus.STOPPING
                    "error" -> NodeStatus.ERROR
                    "offline" -> NodeStatus.IDLE
                    "maintenance" -> NodeStatus.IDLE
                    "online" -> NodeStatus.RUNNING
                    "busy" -> NodeStatus.RUNNING
                    else -> NodeStatus.IDLE
                }
                // A device_status_changed frame produces the same StatusChanged event as a
                // snapshot, so consumers cannot tell the two apart.
                DeviceWsEvent.StatusChanged(deviceId = deviceId, status = status)
            }
            else -> null
        }
    }.getOrNull()

}
