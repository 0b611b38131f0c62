package com.raldenor.data.server.terminal

import com.raldenor.core.common.util.Logger
import com.raldenor.data.task.proot.ProotManager
import com.raldenor.data.task.proot.VmStatus
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Handles terminal sessions backed by the local proot process.
 *
 * 1. Reads terminal data from proot stdout and forwards it through onTerminalOutput.
 * 2. Writes terminal input for a session to proot stdin.
 */
@Singleton
class TerminalHandler @Inject constructor(
    private val prootManager: ProotManager
) {
    companion object {
        private const val TAG = "TerminalHandler"
    }

    /**
     * SupervisorJob keeps a failed reader job from cancelling the scope, so later readers can
     * still launch. IO is used because the reader blocks on read().
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private var outputReaderJob: Job? = null

    /** Last cancelled reader, which may still be blocked in read(). */
    private var previousReaderJob: Job? = null

    /** Callback invoked when terminal output is available to forward. */
    var onTerminalOutput: ((sessionId: String, data: String, isError: Boolean) -> Unit)? = null

    /** Active terminal session IDs. */
    private val activeSessions = ConcurrentHashMap<String, Boolean>()

    /**
     * Handles terminal input, writing it to proot's stdin.
     *
     * @param sessionId The terminal session identifier.
     * @param input The input data to write.
     */
    fun handleInput(sessionId: String, input: String) {
        if (prootManager.status.value !is VmStatus.Running) {
            Logger.w("Terminal input received but VM is not running", TAG)
            onTerminalOutput?.invoke(
                sessionId,
                "Error: VM is not running\r\n",
                true
            )
            return
        }

        // Input also marks the session active, so it gets output even without registerSession. It
        // does not start the reader.
        activeSessions[sessionId] = true
        prootManager.writeToStdin(input)
        Logger.d("Terminal input sent: ${input.length} chars for session $sessionId", TAG)
    }

    /**
     * Handles a terminal resize event.
     *
     * @param sessionId The terminal session identifier.
     * @param cols New number of columns.
     * @param rows New number of rows.
     */
    fun handleResize(sessionId: String, cols: Int, rows: Int) {
        if (prootManager.status.value !is VmStatus.Running) return

        // Forward resize to proot by exporting COLUMNS and LINES
        prootManager.writeToStdin("export COLUMNS=$cols LINES=$rows\n")
        Logger.d("Terminal resize: ${cols}x$rows for session $sessionId", TAG)
    }

    /**
     * Starts reading terminal output from proot stdout and forwarding
     * it via the onTerminalOutput callback.
     */
    fun startOutputReader() {
        // Only one reader may consume proot stdout. Two readers would split the output between
        // them.
        stopOutputReader()
        val previousJob = previousReaderJob

        val inputStream = prootManager.getInputStream()
        if (inputStream == null) {
            Logger.w("Cannot start output reader: no input stream from proot", TAG)
            return
        }

        outputReaderJob = scope.launch {
            // A cancelled reader may still be blocked in read(); wait for it so only one reads.
            previousJob?.join()
            try {
                val reader = BufferedReader(
                    InputStreamReader(inputStream),
                    4096
                )
                val buffer = CharArray(4096)

                while (isActive) {
                    // Returns once any chars are available, so partial lines and prompts are
                    // forwarded without waiting for a newline. Returns -1 at end of stream.
                    val bytesRead = reader.read(buffer)
                    if (bytesRead == -1) {
                        Logger.i("proot output stream closed", TAG)
                        break
                    }

                    val data = String(buffer, 0, bytesRead)

                    // Forward to all active sessions; every session receives the full stdout
                    for (sessionId in activeSessions.keys) {
                        // Sessions are not separated. Every active session gets the same chunk.
                        onTerminalOutput?.invoke(sessionId, data, false)
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that stopping the reader is not reported as a stream
                // error.
                throw e
            } catch (e: Exception) {
                // Once stopOutputReader has cancelled the job, a failing read is expected and
                // sessions are not told about it.
                if (isActive) {
                    Logger.e("Error reading proot output", e, TAG)
                    // Notify sessions of the error
                    for (sessionId in activeSessions.keys) {
                        onTerminalOutput?.invoke(
                            sessionId,
                            "Error: Terminal output stream closed\r\n",
                            true
                        )
                    }
                }
            }
        }

        Logger.i("Terminal output reader started", TAG)
    }

    /**
     * Stops the terminal output reader.
     */
    fun stopOutputReader() {
        outputReaderJob?.cancel()
        outputReaderJob?.let { previousReaderJob = it }
        outputReaderJob = null
    }

    /**
     * Registers a new terminal session.
     *
     * @param sessionId Unique identifier for the session.
     */
    @Synchronized
    fun registerSession(sessionId: String) {
        // Registering a session twice while the reader runs does nothing, so the reader is not restarted.
        if (activeSessions.containsKey(sessionId) && outputReaderJob?.isActive == true) return
        activeSessions[sessionId] = true
        Logger.i("Terminal session registered: $sessionId (total: ${activeSessions.size})", TAG)

        // Start reader if none is running
        if (outputReaderJob?.isActive != true) {
            // A session added through handleInput does not start the reader; registerSession does.
            startOutputReader()
        }
    }

    /**
     * Unregisters a terminal session.
     *
     * @param sessionId The session identifier to unregister.
     */
    @Synchronized
    fun unregisterSession(sessionId: String) {
        activeSessions.remove(sessionId)
        Logger.i("Terminal session unregistered: $sessionId (total: ${activeSessions.size})", TAG)

        // Stop reader if no sessions remain
        if (activeSessions.isEmpty()) {
            // Cancellation does not interrupt a blocked read. The loop exits only after the next
            // read returns.
            stopOutputReader()
        }
    }

    /**
     * Checks if there are any active terminal sessions.
     */
    fun hasActiveSessions(): Boolean = activeSessions.isNotEmpty()
}
