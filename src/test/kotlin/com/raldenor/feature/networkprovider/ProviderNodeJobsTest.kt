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
import java.math.BigDecimal
import java.util.UUID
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
}
