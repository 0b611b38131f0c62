package com.raldenor.feature.devices

import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.app.MainActivity
import com.raldenor.feature.JobSession
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.JobSession.waitFor
import com.raldenor.testing.TestBackend
import org.junit.Assert.assertEquals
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
}
