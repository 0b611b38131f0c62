package com.raldenor.data.server.ktor

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.core.data.di.DataModule
import com.raldenor.data.device.monitor.ResourceMonitor
import com.raldenor.data.device.repository.DeviceRepositoryImpl
import com.raldenor.data.device.scanner.CpuScanner
import com.raldenor.data.device.scanner.DeviceScanner
import com.raldenor.data.device.scanner.RamScanner
import com.raldenor.data.device.scanner.StorageScanner
import com.raldenor.data.server.ktor.handler.TaskHandler
import com.raldenor.data.server.ssl.CertificateGenerator
import com.raldenor.data.task.executor.ComputeTaskExecutor
import com.raldenor.data.task.executor.DeploymentStore
import com.raldenor.data.task.executor.JsHttpServer
import com.raldenor.data.task.executor.JsKvStore
import com.raldenor.data.task.executor.JsRuntimeExecutor
import com.raldenor.data.task.executor.RelayTaskExecutor
import com.raldenor.data.task.executor.StorageTaskExecutor
import com.raldenor.data.task.executor.TaskExecutor
import com.raldenor.data.task.executor.VmTaskExecutor
import com.raldenor.data.task.proot.ProotManager
import com.raldenor.data.task.proot.RootfsManager
import com.raldenor.data.task.proot.VmHttpServer
import com.raldenor.data.task.proot.VmResourceManager
import com.raldenor.domain.server.model.ServerConfig
import com.raldenor.domain.server.model.ServerStatus
import java.net.ServerSocket
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The node's local server (jobs E4, E5, E6) built as the Hilt graph builds it, on its default HTTPS path. */
@RunWith(AndroidJUnit4::class)
@Config(application = android.app.Application::class)
class KtorServerManagerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val security = SecurityPreferences(context)
    private val certificates = CertificateGenerator(context)
    private val manager = run {
        val rootfs = RootfsManager(context)
        val proot = ProotManager(context, rootfs)
        val js = JsRuntimeExecutor(JsKvStore(context))
        val devices = DeviceRepositoryImpl(
            DeviceScanner(RamScanner(context), StorageScanner(), CpuScanner()),
            ResourceMonitor(context, RamScanner(context), StorageScanner()),
            DataModule.provideNodeConfigDao(DataModule.provideDatabase(context)),
        )
        val tasks = TaskExecutor(ComputeTaskExecutor(js), StorageTaskExecutor(context), RelayTaskExecutor(), js, VmTaskExecutor(proot))
        KtorServerManager(
            TaskHandler(tasks),
            JsHttpServer(js, DeploymentStore(context)),
            VmHttpServer(context, proot, VmResourceManager(context, proot, rootfs, devices), rootfs),
            security,
            certificates,
        )
    }

    @Test
    fun servesHealthOpenlyAndTasksOnlyWithTheNodeKey() {
        val config = ServerConfig(port = port, host = "127.0.0.1")
        // Without generated credentials the server does not start.
        assertTrue(manager.startServer(config) is ServerStatus.Error)
        security.saveNodeApiKeySync("node-key")
        assertEquals(ServerStatus.Running(port, "127.0.0.1", isSecure = true), manager.startServer(config))
        try {
            val health = call("/health")
            assertEquals(200, health.first)
            assertEquals("ok", JSONObject(health.second).getString("status"))

            val jsTask = """{"id":"t1","type":"js_runtime","payload":{"code":"console.log('js'); 1+2"}}"""
            assertEquals(401, call("/task/execute", jsTask).first)
            val (code, text) = call("/task/execute", jsTask, "X-API-Key" to "node-key")
            assertEquals(text, 200, code)
            val result = JSONObject(text)
            assertEquals("completed", result.getString("status"))
            // The log line shows the script ran in the JavaScript engine, not the arithmetic fallback.
            val data = result.getJSONObject("data")
            assertEquals("3", data.getString("result"))
            assertEquals("[log] js", data.getJSONArray("logs").getString(0))

            assertEquals(401, call("/task/active").first)
            assertEquals(204, call("/task/active", null, "Authorization" to "Bearer node-key").first)
        } finally {
            manager.stopServer()
        }
    }

    /** E6: deployed JavaScript answers on /js/proxy (open) while the key-guarded deploy, status, logs and stop manage it. */
    @Test
    fun hostsDeployedJavaScriptBehindTheProxy() {
        security.saveNodeApiKeySync("node-key")
        manager.startServer(ServerConfig(port = port, host = "127.0.0.1"))
        try {
            val key = "X-API-Key" to "node-key"
            assertEquals(404, call("/js/proxy/api", "x").first)
            val code = """function handler(req) { console.log('hit ' + req.path);
                return JSON.stringify({__pn_response: true, status: 202, body: 'hello ' + req.body, headers: {'X-Node': 'n1'}}); }"""
            val deploy = """{"code":${JSONObject.quote(code)}}"""
            assertEquals(401, call("/js/deploy", deploy).first)
            val refused = call("/js/deploy", """{"code":"require('fs')"}""", key)
            assertEquals(400, refused.first)
            assertTrue(refused.second, refused.second.contains("Module imports are not allowed"))
            val (deployed, text) = call("/js/deploy", deploy, key)
            assertEquals(text, 201, deployed)
            val id = JSONObject(text).getString("deployment_id")

            val reply = client.newCall(Request.Builder().url("https://127.0.0.1:$port/js/proxy/api?x=1").post("bob".toRequestBody()).build()).execute()
            reply.use {
                assertEquals(202, it.code)
                assertEquals("hello bob", it.body!!.string())
                assertEquals("n1", it.header("X-Node"))
            }
            val status = JSONObject(call("/js/status", null, key).second).getJSONArray("deployments").getJSONObject(0)
            assertEquals(id, status.getString("id"))
            assertEquals(1, status.getInt("request_count"))
            val log = JSONObject(call("/js/logs", null, key).second).getJSONArray("logs").getJSONObject(0)
            assertEquals("hit /api?x=1", log.getString("message"))

            val stop = client.newCall(Request.Builder().url("https://127.0.0.1:$port/js/stop").header(key.first, key.second)
                .delete("""{"deployment_id":"$id"}""".toRequestBody()).build()).execute().use { it.code }
            assertEquals(200, stop)
            assertEquals(404, call("/js/proxy/api", "x").first)
        } finally {
            manager.stopServer()
        }
    }

    /** The auth scheme is case-insensitive, so a lowercase "bearer" with the node key is accepted. */
    @Test
    fun acceptsTheNodeKeyWithALowercaseBearerScheme() {
        security.saveNodeApiKeySync("node-key")
        manager.startServer(ServerConfig(port = port, host = "127.0.0.1"))
        try {
            assertEquals(204, call("/task/active", null, "Authorization" to "bearer node-key").first)
        } finally {
            manager.stopServer()
        }
    }

    /** /status reports the time since the server started, not the clock time. */
    @Test
    fun reportsUptimeSinceTheServerStarted() {
        security.saveNodeApiKeySync("node-key")
        manager.startServer(ServerConfig(port = port, host = "127.0.0.1"))
        try {
            val uptime = JSONObject(call("/status").second).getLong("uptime_ms")
            assertTrue("uptime_ms=$uptime", uptime in 0..60_000)
        } finally {
            manager.stopServer()
        }
    }

    private val port = ServerSocket(0).use { it.localPort }
    private val client by lazy { clientTrusting(certificates.getOrCreateKeyStore()!!.first) }

    /** Calls the local server over HTTPS (a POST when there is a body); answers code and body. */
    private fun call(path: String, body: String? = null, vararg headers: Pair<String, String>) =
        client.newCall(
            Request.Builder().url("https://127.0.0.1:$port$path")
                .apply { headers.forEach { header(it.first, it.second) } }
                .apply { if (body != null) post(body.toRequestBody()) }.build(),
        ).execute().use { it.code to it.body!!.string() }

    private fun clientTrusting(serverKeys: KeyStore): OkHttpClient {
        val trusted = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
            load(null, null)
            setCertificateEntry("node", serverKeys.getCertificate("raldenor_ssl"))
        }
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trusted) }
            .trustManagers[0] as X509TrustManager
        val tls = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trust), null) }
        // The self-signed certificate names no host.
        return OkHttpClient.Builder().sslSocketFactory(tls.socketFactory, trust).hostnameVerifier { _, _ -> true }.build()
    }
}
