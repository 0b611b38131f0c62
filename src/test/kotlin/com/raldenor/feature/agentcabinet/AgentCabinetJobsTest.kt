package com.raldenor.feature.agentcabinet

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.app.MainActivity
import com.raldenor.core.data.datastore.NodeMode
import com.raldenor.feature.JobSession
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.auth.roleselection.RoleSelectionIntent
import com.raldenor.feature.auth.roleselection.RoleSelectionViewModel
import com.raldenor.feature.onboarding.OnboardingIntent
import com.raldenor.feature.onboarding.OnboardingViewModel
import com.raldenor.testing.TestBackend
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Agent cabinet opens as the role home once the role is picked in RoleSelection (jobs C1, K1), against the stand-in. */
@RunWith(AndroidJUnit4::class)
class AgentCabinetJobsTest {
    companion object { @BeforeClass @JvmStatic fun backend() { TestBackend.server } }
    @get:Rule val compose = createEmptyComposeRule()
    private val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Test fun opens() {
        JobSession.signedIn(JobSession.newAccount()).use { sc ->
            sc.vm<OnboardingViewModel>().onIntent(OnboardingIntent.SkipClicked)
            val roles = sc.vm<RoleSelectionViewModel>()
            roles.onIntent(RoleSelectionIntent.RoleTapped(NodeMode.AGENT))
            JobSession.waitFor { !roles.state.value.isLoading }
            assertNull(roles.state.value.syncError)
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            for (id in listOf(R.string.agent_cabinet_title, R.string.agent_tab_servers)) compose.waitUntil(10_000) { compose.onAllNodesWithText(ctx.getString(id)).fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
