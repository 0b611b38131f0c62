package com.raldenor.data.server.ktor

import com.raldenor.core.common.util.Logger
import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.data.server.ktor.handler.TaskHandler
import com.raldenor.data.server.ktor.plugins.configureRouting
import com.raldenor.data.server.ktor.plugins.configureSerialization
import com.raldenor.data.server.ssl.CertificateGenerator
import com.raldenor.data.task.executor.JsHttpServer
import com.raldenor.data.task.proot.VmHttpServer
import com.raldenor.domain.server.model.ServerConfig
import com.raldenor.domain.server.model.ServerStatus
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.EngineSSLConnectorBuilder
import io.ktor.server.engine.applicationEngineEnvironment
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import java.security.KeyStore
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class KtorServerManager @Inject constructor(
    private val taskHandler: TaskHandler,
    private val jsHttpServer: JsHttpServer,
    private val vmHttpServer: VmHttpServer,
    private val securityPreferences: SecurityPreferences,
    private val certificateGenerator: CertificateGenerator,
) {
    private var server: ApplicationEngine? = null

    private val _status = MutableStateFlow<ServerStatus>(ServerStatus.Stopped)
    val status: StateFlow<ServerStatus> = _status.asStateFlow()

    fun getCertificateFingerprint(): String? {
        return certificateGenerator.getCertificateFingerprint()
    }

    fun startServer(config: ServerConfig): ServerStatus {
        if (server != null) {
            return _status.value
        }

        return try {
            _status.value = ServerStatus.Starting(config.port)

            val nodeApiKey = securityPreferences.getNodeApiKeySync()
            if (nodeApiKey == null) {
                 Logger.e("Cannot start server: API key is missing. Generate credentials first.")
                 val errorStatus = ServerStatus.Error("API key is missing. Generate credentials first.")
                 _status.value = errorStatus
                 return errorStatus
            }

            val keystoreResult = certificateGenerator.getOrCreateKeyStore()

            server = if (keystoreResult != null && config.useSsl) {
                val (keyStore, password) = keystoreResult
                startHttpsServer(config, keyStore, password, nodeApiKey)
            } else {
                if (config.useSsl) {
                    Logger.w("SSL requested but certificate generation failed, falling back to HTTP")
                }
                startHttpServer(config, nodeApiKey)
            }

            val isSecure = keystoreResult != null && config.useSsl
            val protocol = if (isSecure) "https" else "http"
            val runningStatus = ServerStatus.Running(config.port, config.host, isSecure)
            _status.value = runningStatus
            Logger.i("Ktor server started on $protocol://${config.host}:${config.port}")

            if (isSecure) {
                val fingerprint = getCertificateFingerprint()
                if (fingerprint != null) {
                    Logger.i("SSL certificate fingerprint: $fingerprint")
                }
            }

            runningStatus
        } catch (e: Exception) {
            val errorStatus = ServerStatus.Error(e.message ?: "Failed to start server")
            _status.value = errorStatus
            Logger.e("Failed to start Ktor server", e)
            errorStatus
        }
    }

    private fun startHttpsServer(
        config: ServerConfig,
        keyStore: KeyStore,
        password: CharArray,
        nodeApiKey: String,
    ): ApplicationEngine {
        return embeddedServer(
            Netty,
            applicationEngineEnvironment {
                connectors.add(
                    EngineSSLConnectorBuilder(
                        keyStore = keyStore,
                        keyAlias = "raldenor_ssl",
                        keyStorePassword = { password },
                        privateKeyPassword = { password },
                    ).apply {
                        port = config.port
                        host = config.host
                    }
                )
                module {
                    configureSerialization()
                    configureRouting(taskHandler, jsHttpServer, vmHttpServer, nodeApiKey)
                }
            }
        ).start(wait = false)
    }

    private fun startHttpServer(config: ServerConfig, nodeApiKey: String): ApplicationEngine {
        return embeddedServer(
            Netty,
            port = config.port,
            host = config.host
        ) {
            configureSerialization()
            configureRouting(taskHandler, jsHttpServer, vmHttpServer, nodeApiKey)
        }.start(wait = false)
    }

    fun stopServer() {
        _status.value = ServerStatus.Stopping
        try {
            server?.stop(gracePeriodMillis = 1000, timeoutMillis = 5000)
        server = null
        _status.value = ServerStatus.Stopped
        Logger.i("Ktor server stopped")
        } catch (e: Exception) {
            _status.value = ServerStatus.Error(e.message ?: "Failed to stop server")
            Logger.e("Failed to stop Ktor server", e)
        }
    }

    fun isRunning(): Boolean = server != null && _status.value is ServerStatus.Running
}
