package com.raldenor.feature.dashboard

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.app.MainActivityViewModel
import com.raldenor.app.navigation.Route
import com.raldenor.core.common.R
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.auth.AppDriver
import org.junit.Assert.assertFalse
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

    /** D1: a logged-in provider lands on the provider dashboard, the default role home. */
    @Test fun providerDashboardShowsAfterLogin() {
        app.launchLoggedIn(email()).use { app.waitText(R.string.dashboard_title) }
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
}
