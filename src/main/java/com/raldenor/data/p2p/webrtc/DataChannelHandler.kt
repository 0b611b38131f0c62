package com.raldenor.data.p2p.webrtc

import com.raldenor.core.common.util.Logger

import java.nio.ByteBuffer

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

import org.webrtc.DataChannel

/**
 * Handles WebRTC DataChannel events and sending.
 *
 * This singleton manages the bidirectional communication channel over WebRTC,
 * handling message chunking for large payloads, and provides reactive flow
 * streams for incoming data and channel state changes.
 *
 * Usage:
 * ```
 * dataChannelHandler.attachDataChannel(dataChannel)
 * val sent = dataChannelHandler.sendData(taskPayload)
 * ```
 */
@Singleton
class DataChannelHandler @Inject constructor() {

    companion object {
        private const val TAG = "DataChannelHandler"

        /** Maximum DataChannel message size in bytes (256 KB). */
        private const val MAX_MESSAGE_SIZE = 256 * 1024
    }

    /**
     * SupervisorJob keeps one failed emit from cancelling the others; close() cancels the pending
     * emits and keeps the scope usable, so a channel attached later still delivers its messages.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))

    // ─── DataChannel Reference ──────────────────────────────────────────

    private var dataChannel: DataChannel? = null

    // ─── Reactive State ─────────────────────────────────────────────────

    private val _incomingData = MutableSharedFlow<ByteArray>(
        extraBufferCapacity = 64 // Buffer up to 64 messages
    )
    val incomingData: SharedFlow<ByteArray> = _incomingData.asSharedFlow()

    /**
     * Starts CLOSED so observers see a valid state before any channel is attached.
     */
    private val _channelState = MutableStateFlow(DataChannel.State.CLOSED)

    /** The current DataChannel state as a [StateFlow] for observation. */
    val channelState: StateFlow<DataChannel.State> = _channelState.asStateFlow()

    // ─── DataChannel Observer ───────────────────────────────────────────

    private val dataChannelObserver = object : DataChannel.Observer {
        override fun onBufferedAmountChange(previousAmount: Long) {
            Logger.d("DataChannel buffered amount changed: $previousAmount", TAG)
        }

        override fun onStateChange() {
            // After detach the field is null, so a late callback is reported as CLOSED.
            val newState = dataChannel?.state() ?: DataChannel.State.CLOSED
            Logger.i("DataChannel state changed: $newState", TAG)
            _channelState.value = newState

            when (newState) {
                DataChannel.State.OPEN -> onDataChannelOpen()
                DataChannel.State.CLOSED -> onDataChannelClose()
                DataChannel.State.CLOSING -> {
                    Logger.d("DataChannel closing", TAG)
                }
                DataChannel.State.CONNECTING -> {
                    Logger.d("DataChannel connecting", TAG)
                }
            }
        }

        override fun onMessage(buffer: DataChannel.Buffer) {
            val data = buffer.data
            // Bytes are copied out synchronously because the emit runs later on another coroutine
            // and must not reference the callback's buffer.
            val bytes = ByteArray(data.remaining())
            data.get(bytes)

            Logger.d("Received ${bytes.size} bytes via DataChannel (binary=${buffer.binary})", TAG)

            // Emitting in a coroutine keeps the WebRTC callback thread from blocking when the
            // buffer is full.
            scope.launch {
                _incomingData.emit(bytes)
            }
        }
    }

    // ─── Public API ──────────────────────────────────────────────────────

    /**
     * Attaches a DataChannel to this handler.
     *
     * Registers the observer for state changes and incoming messages.
     * Any previously attached DataChannel is detached first.
     *
     * @param dc The WebRTC DataChannel to attach.
     */
    fun attachDataChannel(dc: DataChannel) {
        // Detaching first removes the observer from any previous channel so its events cannot
        // overwrite the new channel's state.
        detachDataChannel()
        dataChannel = dc
        dc.registerObserver(dataChannelObserver)
        // The observer fires only on changes, so the current state is seeded here.
        _channelState.value = dc.state()
        Logger.i("DataChannel attached: ${dc.label()}, state: ${dc.state()}", TAG)
    }

    /**
     * Detaches the current DataChannel, removing all observers.
     */
    fun detachDataChannel() {
        // Only unregisters; the channel is not closed or disposed, so the caller still owns it.
        dataChannel?.unregisterObserver()
        dataChannel = null
        _channelState.value = DataChannel.State.CLOSED
        Logger.d("DataChannel detached", TAG)
    }

    /**
     * Sends data over the DataChannel with automatic chunking.
     *
     * Large payloads (> 256 KB) are automatically split into chunks and sent
     * sequentially.
     *
     * @param data The raw bytes to send.
     * @return true if the data was sent successfully, false if the channel is
     *         not open or an error occurred.
     */
    fun sendData(data: ByteArray): Boolean {
        val dc = dataChannel

        if (dc == null) {
            Logger.w("Cannot send data: DataChannel is null", TAG)
            return false
        }

        if (dc.state() != DataChannel.State.OPEN) {
            Logger.w("Cannot send data: DataChannel is not open (state=${dc.state()})", TAG)
            return false
        }

        // Exactly MAX_MESSAGE_SIZE bytes is still sent as one message.
        if (data.size > MAX_MESSAGE_SIZE) {
            Logger.w("Data size ${data.size} exceeds max message size $MAX_MESSAGE_SIZE", TAG)
            return sendChunked(dc, data)
        }
        return sendBuffer(dc, data)
    }

    /**
     * Sends a single binary buffer over the DataChannel.
     */
    private fun sendBuffer(dc: DataChannel, data: ByteArray): Boolean {
        return try {
            val buffer = DataChannel.Buffer(
                ByteBuffer.wrap(data),
                true // binary
            )
            val success = dc.send(buffer)
            if (success) {
                Logger.d("Sent ${data.size} bytes via DataChannel", TAG)
            } else {
                Logger.e("Failed to send ${data.size} bytes via DataChannel", tag = TAG)
            }
            success
        } catch (e: Exception) {
            Logger.e("Exception sending data via DataChannel", e, TAG)
            false
        }
    }

    /**
     * Sends large data in chunks to respect the message size limit.
     *
     * Chunks are sent sequentially. Each chunk is at most [MAX_MESSAGE_SIZE] bytes.
     */
    private fun sendChunked(dc: DataChannel, data: ByteArray): Boolean {
        // Example: 614400 bytes go out as 262144, 262144 and 90112, three chunks.
        val chunkSize = MAX_MESSAGE_SIZE
        var offset = 0
        var chunkIndex = 0

        Logger.d("Sending ${data.size} bytes in chunks of $chunkSize", TAG)

        while (offset < data.size) {
            val end = minOf(offset + chunkSize, data.size)
            val chunk = data.copyOfRange(offset, end)

            val success = sendBuffer(dc, chunk)
            // Stops at the first failed chunk; chunks already sent stay sent and false is
            // returned.
            if (!success) {
                Logger.e("Failed to send chunk $chunkIndex at offset $offset", tag = TAG)
                return false
            }

            offset = end
            chunkIndex++
        }

        Logger.d("Sent ${data.size} bytes in $chunkIndex chunks", TAG)
        return true
    }

    /**
     * Returns whether the DataChannel is currently open and ready for data transfer.
     */
    fun isOpen(): Boolean {
        return dataChannel?.state() == DataChannel.State.OPEN
    }

    // ─── Lifecycle ──────────────────────────────────────────────────────

    private fun onDataChannelOpen() {
        Logger.i("DataChannel opened", TAG)
    }

    private fun onDataChannelClose() {
        Logger.i("DataChannel closed", TAG)
    }

    /**
     * Cleanly shuts down the handler, closing and disposing the DataChannel
     * and cancelling all coroutines.
     */
    fun close() {
        // Unregistering before close means the observer misses the CLOSED callback, so the state
        // is set by hand below.
        dataChannel?.unregisterObserver()
        dataChannel?.close()
        // dispose follows close; the reference is cleared right after so nothing touches the
        // disposed channel.
        dataChannel?.dispose()
        dataChannel = null
        _channelState.value = DataChannel.State.CLOSED
        scope.coroutineContext.cancelChildren()
        Logger.i("DataChannelHandler closed", TAG)
    }
}
