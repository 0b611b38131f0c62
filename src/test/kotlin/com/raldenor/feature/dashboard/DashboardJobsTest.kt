package com.raldenor.feature.dashboard

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.app.MainActivityViewModel
import com.raldenor.app.navigation.Route
import com.raldenor.core.common.R
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.auth.AppDriver
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.raldenor.app.RaldeNorApplication
import com.raldenor.app.service.NodeForegroundService
import com.raldenor.core.common.model.NodeStatus
import com.raldenor.feature.JobSession
import com.raldenor.feature.JobSession.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.junit.BeforeClass
import org.junit.Rule
import com.raldenor.testing.TestBackend
import java.util.UUID
import org.robolectric.annotation.Config
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class DashboardJobsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = AppDriver(compose)
    companion object { @JvmStatic @BeforeClass fun backend() { TestBackend.server } }
    private fun email() = "d${UUID.randomUUID().toString().take(8)}@example.com"
    private val cabinetTitle get() = app.s(com.raldenor.feature.customercabinet.R.string.cabinet_title)

    /** D1: a logged-in provider lands on the provider dashboard, the default role home; its body shows the earned
     *  figures and the Start button. */
    @Test fun providerDashboardShowsAfterLogin() {
        app.launchLoggedIn(email()).use {
            app.waitText(R.string.dashboard_title)
            app.waitText("+0.000000 PNODE")
            app.waitText(R.string.provider_hero_start)
        }
    }

    /** C3/RoleNavigation: system Back from a cabinet opened over the dashboard returns to the provider home. */
    @Test fun backFromCabinetReturnsToRoleHome() {
        app.launchLoggedIn(email()).use { sc ->
            app.waitText(R.string.dashboard_title)
            sc.vm<MainActivityViewModel>().navigateTo(Route.CustomerCabinet.path)
            app.waitText(cabinetTitle)
            sc.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            app.waitText(R.string.dashboard_title)
            compose.waitForIdle()
            assertFalse(app.shown(cabinetTitle))
        }
    }

    /** D2/E1: Start on the dashboard registers the node, starts the node service (its notification on the service
     *  channel) and the local server, and the dashboard shows it running; Stop ends them. */
    @Test fun nodeStartsAndStopsFromDashboard() {
        val email = JobSession.newAccount()
        JobSession.signedIn(email).use { sc ->
            val vm = sc.vm<DashboardViewModel>()
            val shadowApp = shadowOf(ApplicationProvider.getApplicationContext<Application>())
            vm.onIntent(DashboardIntent.StartNode)
            var started: android.content.Intent? = null
            waitFor { shadowApp.nextStartedService?.also { started = it }?.component?.className == NodeForegroundService::class.java.name }
            assertTrue(TestBackend.server.userByLogin(email)!!.devices.any { it["status"].asString == "online" })
            val service = Robolectric.buildService(NodeForegroundService::class.java, started).create().startCommand(0, 1)
            assertTrue(NodeForegroundService.isRunning)
            assertEquals(RaldeNorApplication.CHANNEL_NODE_SERVICE, shadowOf(service.get()).lastForegroundNotification.channelId)
            waitFor(20_000) { vm.state.value.nodeStatus == NodeStatus.RUNNING }

            vm.onIntent(DashboardIntent.StopNode)
            assertEquals(NodeForegroundService::class.java.name, shadowApp.nextStoppedService.component?.className)
            service.destroy()
            assertFalse(NodeForegroundService.isRunning)
            waitFor { vm.state.value.nodeStatus == NodeStatus.IDLE }
        }
    }
}
