package com.raldenor.feature.devices

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.app.MainActivity
import com.raldenor.feature.JobSession
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.JobSession.waitFor
import com.raldenor.feature.auth.AppDriver
import com.raldenor.testing.TestBackend
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DevicesJobsTest {
    companion object { @BeforeClass @JvmStatic fun backend() { TestBackend.server } }

    @get:Rule val compose = createEmptyComposeRule()

    @Test fun registeredDeviceIsListedAndRenamed() {
        val email = JobSession.newAccount()
        JobSession.signedIn(email).close()
        // The next start, signed in, registers this device with the backend.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitFor { TestBackend.server.userByLogin(email)!!.devices.isNotEmpty() }
            val vm = scenario.vm<DevicesViewModel>()
            waitFor { !vm.state.value.isLoading && vm.state.value.devices.isNotEmpty() }
            val device = vm.state.value.devices.single()

            vm.onIntent(DevicesIntent.ShowRenameDialog(device.id, device.name))
            vm.onIntent(DevicesIntent.UpdateRenameText("Kitchen phone"))
            vm.onIntent(DevicesIntent.ConfirmRename)
            waitFor { vm.state.value.renameDialogDeviceId == null }
            vm.onIntent(DevicesIntent.LoadDevices)
            waitFor { !vm.state.value.isLoading }
            assertEquals("Kitchen phone", vm.state.value.devices.single().name)
        }
    }

    /** POSTs to the stand-in as the account's other device would (signed in there); returns the JSON answer. */
    private fun otherDevice(path: String, body: String, token: String? = null): com.google.gson.JsonObject {
        val c = URL(TestBackend.server.baseUrl + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true; c.setRequestProperty("Content-Type", "application/json")
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        c.outputStream.use { it.write(body.toByteArray()) }
        return JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject
    }

    /** D14: the 6-digit code shown on another device of the account is entered here; pairing succeeds and the
     *  device list is shown; an unknown or used code is refused with its own message. */
    @Test fun pairsByCodeAndListsDevices() {
        val email = JobSession.newAccount()
        JobSession.signedIn(email).close()
        val token = otherDevice("api/v1/auth/login", """{"email":"$email","password":"${JobSession.PASSWORD}"}""")
            .getAsJsonObject("token_pair")["access_token"].asString
        val code = otherDevice("api/v1/devices/pair", "{}", token)["code"].asString
        assertTrue(code.matches(Regex("\\d{6}")))
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitFor { TestBackend.server.userByLogin(email)!!.devices.isNotEmpty() }
            val vm = scenario.vm<DevicesViewModel>()
            val effects = mutableListOf<DevicesEffect>()
            val scope = CoroutineScope(Dispatchers.Main)
            scope.launch { vm.effect.collect { effects += it } }
            vm.onIntent(DevicesIntent.UpdatePairingConfirmCode(code))
            vm.onIntent(DevicesIntent.ConfirmPairing)
            waitFor { DevicesEffect.PairingSuccess in effects && !vm.state.value.isLoading && vm.state.value.devices.isNotEmpty() }
            assertEquals(TestBackend.server.userByLogin(email)!!.devices.map { it["id"].asString }, vm.state.value.devices.map { it.id })

            vm.onIntent(DevicesIntent.UpdatePairingConfirmCode(code))
            vm.onIntent(DevicesIntent.ConfirmPairing)
            waitFor { DevicesEffect.ShowError("error_code_invalid") in effects }
            scope.cancel()
        }
    }

    /** D14: a pairing link with a good code pairs once: the pairing screen closes on success, no "code invalid". */
    @Test fun pairingLinkPairsOnce() {
        AppDriver(compose).launchLoggedIn("pairlink@example.com").close()
        val token = otherDevice("api/v1/auth/login", """{"email":"pairlink@example.com","password":"Secret123!"}""")
            .getAsJsonObject("token_pair")["access_token"].asString
        val code = otherDevice("api/v1/devices/pair", "{}", token)["code"].asString
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        fun shown(id: Int) = compose.onAllNodesWithText(ctx.getString(id)).fetchSemanticsNodes().isNotEmpty()
        val link = Intent(ctx, MainActivity::class.java).setAction(Intent.ACTION_VIEW).setData(Uri.parse("raldenor://pair?code=$code"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) // as a scanner or browser app opens it
        ActivityScenario.launch<MainActivity>(link).use {
            compose.waitUntil(15_000) { code !in TestBackend.server.pairCodes }
            compose.waitUntil(15_000) { !shown(R.string.pairing_title) }
            assertFalse(shown(R.string.pairing_error_code_invalid))
        }
    }
}
