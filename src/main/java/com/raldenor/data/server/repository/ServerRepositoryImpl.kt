/*
 * Adapts the Ktor server manager to the domain repository interface: status is passed through as
 * the manager's flow, and the start and stop calls run on the IO dispatcher so callers can invoke
 * them from any coroutine. The local address lookup also runs on IO and turns any failure other
 * than cancellation into null.
 */
package com.raldenor.data.server.repository

import com.raldenor.data.server.ktor.KtorServerManager
import com.raldenor.domain.server.model.ServerConfig
import com.raldenor.domain.server.model.ServerStatus
import com.raldenor.domain.server.repository.ServerRepository
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import timber.log.Timber

@Singleton
class ServerRepositoryImpl @Inject constructor(
    private val ktorServerManager: KtorServerManager
) : ServerRepository {

    override fun observeStatus(): Flow<ServerStatus> {
        return ktorServerManager.status
    }

    override suspend fun startServer(config: ServerConfig): ServerStatus {
        return withContext(Dispatchers.IO) {
            ktorServerManager.startServer(config)
        }
    }

    override suspend fun stopServer() {
        withContext(Dispatchers.IO) {
            ktorServerManager.stopServer()
        }
    }

    override suspend fun getLocalIpAddress(): String? {
        return withContext(Dispatchers.IO) {
            try {
                val interfaces = NetworkInterface.getNetworkInterfaces()
                interfaces?.toList()
                    ?.flatMap { it.inetAddresses.toList() }
                    ?.firstOrNull { !it.isLoopbackAddress && it is Inet4Address }
                    ?.hostAddress
            } catch (e: CancellationException) {
                // Rethrown so that the generic catch below cannot swallow coroutine cancellation.
                throw e
            } catch (e: Exception) {
                Timber.w(e, "Failed to get local IP address")
                null
            }
        }
    }
}
