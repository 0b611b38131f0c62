package com.raldenor.feature.networkprovider

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.app.MainActivity
import com.raldenor.app.MainActivityViewModel
import com.raldenor.app.navigation.Route
import com.raldenor.core.common.R
import com.raldenor.feature.JobSession
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.JobSession.waitFor
import com.raldenor.feature.auth.AppDriver
import com.raldenor.feature.personalserver.PersonalServerIntent
import com.raldenor.feature.personalserver.PersonalServerViewModel
import com.raldenor.feature.resourceallocation.ResourceAllocationIntent
import com.raldenor.feature.resourceallocation.ResourceAllocationViewModel
import com.raldenor.feature.schedule.DayOfWeek
import com.raldenor.feature.schedule.DaySchedule
import com.raldenor.feature.schedule.ScheduleIntent
import com.raldenor.feature.schedule.ScheduleViewModel
import com.raldenor.testing.TestBackend
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.gson.JsonObject
import com.raldenor.app.RaldeNorApplication
import com.raldenor.app.service.NodeForegroundService
import com.raldenor.app.service.NodeHealthWorker
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.data.p2p.webrtc.SignalingClient
import com.raldenor.data.task.worker.NodeWorker
import com.raldenor.feature.customercabinet.CabinetIntent
import com.raldenor.feature.customercabinet.CabinetViewModel
import com.raldenor.feature.dashboard.DashboardIntent
import com.raldenor.feature.dashboard.DashboardViewModel
import com.raldenor.feature.dashboard.wifi.WorkNetworkState
import com.raldenor.feature.settings.SettingsIntent
import com.raldenor.feature.settings.SettingsViewModel
import java.math.BigDecimal
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.time.Duration
import java.time.LocalTime
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ProviderNodeJobsTest {
    companion object { @BeforeClass @JvmStatic fun backend() { TestBackend.server } }

    @get:Rule val compose = createEmptyComposeRule()
    private val server = TestBackend.server

    /** D11: the schedule starts always on; a weekly schedule is saved to Room (a new screen reads it back) and sent to the backend. */
    @Test fun weeklyScheduleIsKeptAndSent() {
        val email = JobSession.newAccount()
        JobSession.signedIn(email).use { sc ->
            val vm = sc.vm<ScheduleViewModel>()
            waitFor { !vm.state.value.isLoading }
            waitFor { vm.state.value.alwaysOn }
            vm.onIntent(ScheduleIntent.UpdateDayTime(DayOfWeek.MONDAY, 9, 0, 17, 30))
            vm.onIntent(ScheduleIntent.ToggleDayEnabled(DayOfWeek.MONDAY, true))
            vm.onIntent(ScheduleIntent.ToggleDayEnabled(DayOfWeek.SATURDAY, false))
            vm.onIntent(ScheduleIntent.SaveClicked)
            waitFor { server.userByLogin(email)!!.stored["api/v1/user/schedule"] != null }
            val sent = server.userByLogin(email)!!.stored["api/v1/user/schedule"]!!.getAsJsonArray("schedule").map { it.asJsonObject }
            assertEquals((1..7).toList(), sent.map { it["day_of_week"].asInt })
            assertEquals(17, sent[0]["end_hour"].asInt)
            assertFalse(sent[5]["is_enabled"].asBoolean)
        }
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            val vm = sc.vm<ScheduleViewModel>()
            waitFor { !vm.state.value.isLoading }
            assertEquals(DaySchedule(true, 9, 0, 17, 30), vm.state.value.monday)
            assertFalse(vm.state.value.saturday.enabled)
        }
    }

    /** D10: the CPU, RAM and storage shares chosen are kept (a new screen reads them back). */
    @Test fun resourceAllocationIsKept() {
        JobSession.signedIn(JobSession.newAccount()).use { sc ->
            val vm = sc.vm<ResourceAllocationViewModel>()
            waitFor { !vm.state.value.isLoading }
            vm.onIntent(ResourceAllocationIntent.CpuChanged(30f))
            vm.onIntent(ResourceAllocationIntent.RamChanged(70f))
            vm.onIntent(ResourceAllocationIntent.SaveClicked)
            waitFor { !vm.state.value.isSaving }
        }
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            val vm = sc.vm<ResourceAllocationViewModel>()
            waitFor { !vm.state.value.isLoading }
            assertEquals(30f, vm.state.value.cpuPercentage)
            assertEquals(70f, vm.state.value.ramPercentage)
        }
    }

    /** D7: the network-provider cabinet keeps the maximum bandwidth on the backend; a new cabinet loads it. */
    @Test fun networkProviderBandwidthIsKept() {
        val email = JobSession.newAccount()
        JobSession.signedIn(email).use { sc ->
            val vm = sc.vm<NetworkProviderViewModel>()
            vm.onIntent(NetworkProviderIntent.SetMaxBandwidth(40))
            waitFor { server.userByLogin(email)!!.stored["api/v1/provider/settings"]?.get("bandwidth_percent")?.asInt == 40 }
        }
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            val vm = sc.vm<NetworkProviderViewModel>()
            waitFor { vm.state.value.maxBandwidthPercent == 40 }
        }
    }

    /** D12: the personal server gets its node id and API key, starts the local server (address and port shown), and stops. */
    @Test fun personalServerStartsAndStops() {
        JobSession.signedIn(JobSession.newAccount()).use { sc ->
            val vm = sc.vm<PersonalServerViewModel>()
            vm.onIntent(PersonalServerIntent.GenerateServerCredentials)
            waitFor { vm.state.value.myServerState.hasCredentials }
            vm.onIntent(PersonalServerIntent.ToggleServer)
            waitFor(20_000) { vm.state.value.isServerRunning }
            assertEquals(8443, vm.state.value.port)
            assertTrue(vm.state.value.localAddress.isNotBlank())
            vm.onIntent(PersonalServerIntent.ToggleServer)
            waitFor(20_000) { !vm.state.value.isServerRunning && !vm.state.value.isLoading }
        }
    }

    /** D8: provider earnings are withdrawn from the Withdraw screen: an amount over the balance is flagged and nothing
     *  can be sent for an empty one; the stand-in's integrity refusal shows as the security message; once the
     *  integrity token is accepted the withdrawal is made and the balance falls. */
    @Test fun providerWithdrawal() {
        val app = AppDriver(compose)
        val email = "w${UUID.randomUUID().toString().take(8)}@example.com"
        app.launchLoggedIn(email).use { sc ->
            server.credit(email, "PROVIDER", BigDecimal(50))
            sc.vm<MainActivityViewModel>().navigateTo(Route.ProviderWithdraw.path)
            app.waitText("50.0000 PNODE")
            val button = app.s(R.string.provider_withdraw_button)
            compose.onNodeWithText(button).assertIsNotEnabled()
            compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("60")
            app.waitText(R.string.amount_exceeds_balance)
            compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("20")
            compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("0x" + "ab".repeat(20))
            app.waitText(R.string.provider_withdraw_you_receive)
            app.click(button)
            val refused = "Ошибка безопасности устройства. Обновите приложение через Google Play"
            app.waitText(refused)
            compose.waitUntil(15_000) { !app.shown(refused) } // the snackbar lies over the button
            assertEquals(0, server.userByLogin(email)!!.stored["provider_withdrawals"]?.getAsJsonArray("items")?.size() ?: 0)

            server.acceptIntegrity = true
            try {
                app.click(button)
                app.waitText("30.0000 PNODE")
            } finally { server.acceptIntegrity = false }
            assertEquals(20.0, server.userByLogin(email)!!.stored["provider_withdrawals"]!!.getAsJsonArray("items")[0].asJsonObject["amount"].asDouble, 0.0)
        }
    }

    private val app get() = ApplicationProvider.getApplicationContext<RaldeNorApplication>()
    private fun email() = "n${UUID.randomUUID().toString().take(8)}@example.com"
    private fun online(email: String) = server.userByLogin(email)!!.devices.firstOrNull { it["status"].asString == "online" }

    /** Start on the dashboard registers the node on the stand-in; returns the node id the app keeps. */
    private fun startNode(sc: ActivityScenario<MainActivity>, email: String): String {
        val vm = sc.vm<DashboardViewModel>()
        vm.onIntent(DashboardIntent.StartNode)
        waitFor { online(email) != null }
        val id = online(email)!!["id"].asString
        waitFor { vm.state.value.myServerState.nodeId == id }
        return id
    }

    /** A worker as the app's WorkManager configuration (its Hilt worker factory) builds it. */
    private inline fun <reified W : ListenableWorker> worker(input: Data = Data.EMPTY): W {
        val exec = Executors.newSingleThreadExecutor()
        val done = { SettableFuture.create<Void>().apply { set(null) } }
        val factory = app.workManagerConfiguration.workerFactory
        val params = WorkerParameters(UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, exec,
            Dispatchers.Default, WorkManagerTaskExecutor(exec), factory, { _, _, _ -> done() }, { _, _, _ -> done() })
        return factory.createWorkerWithDefaultFallback(app, W::class.java.name, params) as W
    }

    /** A compute task queued through the customer cabinet; the stand-in's task. */
    private fun cabinetTask(sc: ActivityScenario<MainActivity>): JsonObject {
        val cabinet = sc.vm<CabinetViewModel>()
        cabinet.onIntent(CabinetIntent.ShowCreateTask)
        cabinet.onIntent(CabinetIntent.SubmitCreateTask)
        waitFor { server.tasks.any { it["status"].asString == "pending" } }
        return server.tasks.last()
    }

    /** A task another account submits through the task API (as TaskApi.createTask sends it); the stand-in's task. */
    private fun submitted(email: String, body: String): JsonObject {
        fun call(path: String, b: String, token: String? = null) = (URL(server.baseUrl + path).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"; doOutput = true; setRequestProperty("Content-Type", "application/json")
            token?.let { setRequestProperty("Authorization", "Bearer $it") }; outputStream.use { it.write(b.toByteArray()) }
        }.inputStream.reader().readText()
        val token = Regex("\"access_token\":\"([^\"]+)\"").find(call("api/v1/auth/login", """{"email":"$email","password":"${JobSession.PASSWORD}"}"""))!!.groupValues[1]
        val id = Regex("\"id\":\"([^\"]+)\"").find(call("api/v1/tasks", body, token))!!.groupValues[1]
        return server.tasks.single { it["id"].asString == id }
    }

    /** The node service (what Start on the dashboard starts) runs the node loop, NodeWorker through WorkManager, which
     *  takes the queued [task], runs it and reports it; returns the task once completed, after the service stops. */
    private fun taskRunOnNode(sc: ActivityScenario<MainActivity>, task: JsonObject = cabinetTask(sc), also: () -> Boolean = { true }): JsonObject {
        // WorkManager's instance is process-wide and outlives earlier tests' apps: let this test's app start its own.
        listOf("sDefaultInstance", "sDelegatedInstance").forEach { WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null) }
        val service = Robolectric.buildService(NodeForegroundService::class.java).create()
        // A free port for the node's local server: a test in the other test JVM may hold the default one.
        runBlocking { service.get().nodeConfigRepository.saveServerPort(ServerSocket(0).use { it.localPort }) }
        service.startCommand(0, 1)
        try { waitFor(30_000) { task["status"].asString == "completed" && also() } } finally { service.destroy() }
        return task
    }

    /** E2: Start runs the node loop: a hash task another account submits is taken, run on its payload and reported
     *  done (its cost is earned), the node's metrics are sent, and stopping the node service ends the loop. */
    @Test fun nodeLoopRunsQueuedTask() {
        val email = JobSession.newAccount()
        JobSession.signedIn(email).use { sc ->
            val id = startNode(sc, email)
            val hash = submitted(JobSession.newAccount(), """{"type":"compute","priority":10,"payload":{"action":"hash","input":"abc"}}""")
            val task = taskRunOnNode(sc, hash) { online(email)?.get("metrics") != null }
            assertEquals(id, task["node_id"].asString)
            assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", task.getAsJsonObject("result").getAsJsonObject("data")["hash"].asString)
            assertEquals(BigDecimal("0.05"), server.userByLogin(email)!!.balances["PROVIDER"])
            val wm = androidx.work.WorkManager.getInstance(app)
            waitFor { wm.getWorkInfosForUniqueWork(NodeForegroundService.NODE_WORK).get().single().state == WorkInfo.State.CANCELLED }
        }
    }

    /** E2: a task the coordinator pushes runs on its own payload and is reported under its id while another task waits
     *  assigned to the node. */
    @Test fun pushedTaskRunsItsOwnPayload() {
        val email = JobSession.newAccount()
        JobSession.signedIn(email).use { sc ->
            val id = startNode(sc, email)
            val node = worker<NodeWorker>(workDataOf("node_id" to id, "port" to ServerSocket(0).use { it.localPort }))
            val loop = CoroutineScope(Dispatchers.IO).launch { node.doWork() }
            try {
                waitFor(30_000) { online(email)?.get("metrics") != null }
                val other = JobSession.newAccount()
                val (waiting, pushed) = listOf("xyz", "abc").map { submitted(other, """{"type":"compute","payload":{"action":"hash","input":"$it"}}""") }
                synchronized(server.lock) { listOf(waiting, pushed).forEach { it.addProperty("status", "assigned"); it.addProperty("node_id", id) } }
                val signaling = NodeWorker::class.java.getDeclaredField("signalingClient").apply { isAccessible = true }.get(node) as SignalingClient
                val frame = JsonObject().apply { addProperty("type", "task_assigned"); addProperty("payload", """{"task_id":"${pushed["id"].asString}"}""") }
                runBlocking { signaling.handleTextFrame(frame.toString()) }
                waitFor(30_000) { pushed["status"].asString == "completed" }
                assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", pushed.getAsJsonObject("result").getAsJsonObject("data")["hash"].asString)
            } finally { runBlocking { loop.cancelAndJoin() } }
        }
    }

    /** E3: the node health check is scheduled at start; its heartbeat reaches the stand-in; offline it is queued and
     *  sent on the next run. */
    @Test fun healthHeartbeatIsQueuedOfflineAndSentLater() {
        val email = JobSession.newAccount()
        JobSession.signedIn(email).use { sc ->
            val id = startNode(sc, email)
            fun beats() = server.userByLogin(email)!!.stored["node_heartbeats"]?.getAsJsonArray("items")?.map { it.asJsonObject } ?: emptyList()
            fun run() = runBlocking { (worker<NodeHealthWorker>()).doWork() }
            assertTrue(androidx.work.WorkManager.getInstance(app).getWorkInfosForUniqueWork(NodeHealthWorker.WORK_NAME).get().isNotEmpty())
            assertEquals(ListenableWorker.Result.success(), run())
            assertEquals(listOf(id), beats().map { it["node_id"].asString })
            server.unreachable = true
            try { assertEquals(ListenableWorker.Result.success(), run()) } finally { server.unreachable = false }
            assertEquals(1, beats().size)
            run()
            assertEquals(listOf("offline_queued"), beats().drop(1).take(1).map { it["status"].asString })
            assertEquals(3, beats().size)
        }
    }

    /** E3: a queued heartbeat whose flush fails while still offline stays queued and is sent later. */
    @Test fun queuedHeartbeatSurvivesFailedFlush() {
        val email = JobSession.newAccount()
        JobSession.signedIn(email).use { sc ->
            startNode(sc, email)
            fun beats() = server.userByLogin(email)!!.stored["node_heartbeats"]?.getAsJsonArray("items")?.map { it.asJsonObject } ?: emptyList()
            fun run() = runBlocking { (worker<NodeHealthWorker>()).doWork() }
            server.unreachable = true
            try { run(); run() } finally { server.unreachable = false }
            run()
            assertEquals(2, beats().count { it["status"].asString == "offline_queued" })
        }
    }

    /** D5: the workload of the node's last hour shows for its category (the task run, its earnings per hour). */
    @Test fun workloadDetailShowsCategory() {
        val app = AppDriver(compose)
        val email = email()
        app.launchLoggedIn(email).use { sc ->
            app.waitText(R.string.dashboard_title)
            startNode(sc, email)
            taskRunOnNode(sc)
            // The dashboard polls the workload while it shows (every 15 s, or 5 min on a low battery as here).
            repeat(80) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); Thread.sleep(50) }
            sc.vm<MainActivityViewModel>().navigateTo(Route.WorkloadDetail.createPath("cloud_computing"))
            app.waitText("compute")
            app.waitText("$0.0500/ч")
            app.waitText("0 kbps") // the stand-in's network usage, in its unit
        }
    }

    /** D9: mining statistics give the node's earnings by node, type and day, and rank the node first. */
    @Test fun miningStatsAndRanking() {
        val email = JobSession.newAccount()
        JobSession.signedIn(email).use { sc ->
            val id = startNode(sc, email)
            taskRunOnNode(sc)
            val vm = sc.vm<ProviderMiningStatsViewModel>()
            waitFor { !vm.state.value.isLoading && vm.state.value.bestNodeId != null }
            assertEquals(0.05, vm.state.value.nodes.single { it.nodeId == id }.earned, 1e-9)
            assertEquals(listOf("compute"), vm.state.value.byType.map { it.type })
            assertEquals(0.05, vm.state.value.dailyTrend.single().amount, 1e-9)
            assertEquals(id, vm.state.value.bestNodeId)
            assertEquals(id, vm.state.value.deviceRanking.first().nodeId)
        }
    }

    /** D4: the six explainer pages open over the dashboard; the network page shows the stand-in's active miners. */
    @Test fun explainerPagesOpen() {
        val app = AppDriver(compose)
        app.launchLoggedIn(email()).use { sc ->
            app.waitText(R.string.dashboard_title)
            val nav = sc.vm<MainActivityViewModel>()
            for ((route, title) in listOf(Route.StreakInfo to R.string.info_streak_title, Route.RankInfo to R.string.info_rank_title,
                Route.BonusInfo to R.string.info_bonus_title, Route.VsNetworkInfo to R.string.info_vs_title,
                Route.MultipliersInfo to R.string.info_multipliers_title, Route.NetworkInfo to R.string.info_network_title)) {
                nav.navigateTo(route.path)
                app.waitText(title)
            }
            val miners = server.users.values.flatMap { it.devices }.count { it["status"].asString == "online" }.coerceAtLeast(1)
            app.waitText(app.ctx.getString(R.string.info_network_devices, miners.toString()))
        }
    }

    /** D6: Wi-Fi only, the mobile-data cap and a trusted SSID are kept (a new screen reads them back); on mobile data
     *  the node waits for consent with the cap as the data left. */
    @Test fun workNetworkSettingsAreKeptAndApplied() {
        JobSession.signedIn(JobSession.newAccount()).use { sc ->
            val vm = sc.vm<SettingsViewModel>()
            vm.onIntent(SettingsIntent.ToggleWifiOnly(true))
            vm.onIntent(SettingsIntent.ChangeMobileDataLimit(300))
            vm.onIntent(SettingsIntent.AddTrustedSsid("HomeNet"))
            val prefs = UserPreferences(app)
            waitFor { runBlocking { prefs.wifiOnly.first() && !prefs.allowMobileData.first() && prefs.mobileDataLimitMb.first() == 300 && prefs.trustedSsids.first().isNotEmpty() } }
        }
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            val vm = sc.vm<SettingsViewModel>()
            waitFor { vm.state.value.wifiOnly && vm.state.value.mobileDataLimitMb == 300 && vm.state.value.trustedSsids == setOf("HomeNet") }
            assertFalse(vm.state.value.allowMobileData)
            val cm = app.getSystemService(ConnectivityManager::class.java)
            val net = cm.activeNetwork!!
            val caps = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR) }
            shadowOf(cm).setNetworkCapabilities(net, caps)
            shadowOf(cm).networkCallbacks.forEach { it.onAvailable(net) }
            val dashboard = sc.vm<DashboardViewModel>()
            waitFor(20_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); dashboard.state.value.workNetworkState == WorkNetworkState.AwaitingMobileConsent(300) }
        }
    }

    /** D7: Wi-Fi auto mode turned on while providing on mobile data: its Wi-Fi watch finds no Wi-Fi and stops providing. */
    @Test fun wifiAutoModeStopsProvidingOffWifi() {
        listOf("sDefaultInstance", "sDelegatedInstance").forEach { WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null) }
        JobSession.signedIn(JobSession.newAccount()).use { sc ->
            val cm = app.getSystemService(ConnectivityManager::class.java)
            val caps = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR) }
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork!!, caps)
            shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
            val vm = sc.vm<NetworkProviderViewModel>()
            waitFor { vm.state.value.maxBandwidthPercent == 100 } // the stand-in's provider settings have loaded
            vm.onIntent(NetworkProviderIntent.ToggleProviding)
            waitFor { vm.state.value.isProviding && !vm.state.value.isTogglingProvider }
            vm.onIntent(NetworkProviderIntent.ToggleWifiAutoMode)
            waitFor(20_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); !vm.state.value.isProviding }
        }
    }

    /** D6: work pauses as the work schedule's window ends, with network and settings unchanged (a wait of up to a minute). */
    @Test fun workPausesWhenScheduleWindowEnds() {
        JobSession.signedIn(JobSession.newAccount()).use { sc ->
            val dashboard = sc.vm<DashboardViewModel>()
            val settings = sc.vm<SettingsViewModel>()
            val now = LocalTime.now().let { it.hour * 60 + it.minute }
            settings.onIntent(SettingsIntent.SetWorkScheduleStart((now + 1380) % 1440)) // an hour ago
            settings.onIntent(SettingsIntent.SetWorkScheduleEnd(now)) // the window ends with this minute
            try {
                settings.onIntent(SettingsIntent.ToggleWorkSchedule(true))
                waitFor(75_000) { dashboard.state.value.workNetworkState == WorkNetworkState.PausedBySchedule }
            } finally { runBlocking { UserPreferences(app).setWorkScheduleEnabled(false) } }
        }
    }
}
