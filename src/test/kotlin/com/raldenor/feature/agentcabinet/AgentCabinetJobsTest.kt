package com.raldenor.feature.agentcabinet

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.app.MainActivity
import com.raldenor.core.data.datastore.NodeMode
import com.raldenor.domain.marketplace.model.ServerStatus
import com.raldenor.feature.JobSession
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.JobSession.waitFor
import com.raldenor.feature.agentcabinet.AgentCabinetIntent as I
import com.raldenor.feature.auth.roleselection.RoleSelectionIntent
import com.raldenor.feature.auth.roleselection.RoleSelectionViewModel
import com.raldenor.feature.customercabinet.CabinetIntent
import com.raldenor.feature.customercabinet.CabinetViewModel
import com.raldenor.feature.marketplace.MarketplaceIntent
import com.raldenor.feature.marketplace.MarketplaceViewModel
import com.raldenor.feature.onboarding.OnboardingIntent
import com.raldenor.feature.onboarding.OnboardingViewModel
import com.raldenor.testing.TestBackend
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Agent cabinet (jobs C1, K1) from MainActivity against the stand-in. */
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

    /** K1: a bought server plan shows as the cabinet's server and order; start/stop/restart, polled until it runs; reviews; access plans are not sold. */
    @Test fun serversOrdersReviewsAndAccess() {
        JobSession.signedIn(JobSession.newAccount()).use { sc ->
            val market = sc.vm<MarketplaceViewModel>()
            waitFor { market.state.value.plans.isNotEmpty() }
            TestBackend.server.paid = true
            try {
                market.onIntent(MarketplaceIntent.SelectPlan(market.state.value.plans.first()))
                market.onIntent(MarketplaceIntent.ConfirmOrder)
                waitFor { !market.state.value.orderInProgress }
                assertNull(market.state.value.error)
            } finally { TestBackend.server.paid = false }
            val vm = sc.vm<AgentCabinetViewModel>()
            waitFor { vm.state.value.servers.size == 1 && vm.state.value.orders.size == 1 }
            val id = vm.state.value.servers.single().id
            fun polledTo(s: ServerStatus) = waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); vm.state.value.servers.single().status == s }
            polledTo(ServerStatus.RUNNING)
            vm.onIntent(I.StopServer(id))
            waitFor { vm.state.value.servers.single().status == ServerStatus.STOPPED }
            for (action in listOf(I.StartServer(id), I.RestartServer(id))) {
                vm.onIntent(action)
                waitFor { vm.state.value.servers.single().status == ServerStatus.STARTING }
                polledTo(ServerStatus.RUNNING)
            }
            vm.onIntent(I.StopServer(id))
            waitFor { vm.state.value.servers.single().status == ServerStatus.STOPPED }
            vm.onIntent(I.RestartServer(id)) // a stopped server can't restart: the refusal shows
            waitFor { vm.state.value.taskActionError != null }
            sc.vm<CabinetViewModel>().onIntent(CabinetIntent.SubmitReview(vm.state.value.orders.single().id, 5, "fast", false))
            waitFor { vm.onIntent(I.LoadReviews); vm.state.value.reviews.map { it.rating } == listOf(5) }
            vm.onIntent(I.PurchaseAccess(vm.state.value.accessInfo.availablePlans.first().id))
            waitFor { !vm.state.value.isPurchasing }
            assertEquals(ctx.getString(com.raldenor.core.common.R.string.agent_purchase_not_available), vm.state.value.purchaseError)
            assertEquals("inactive", vm.state.value.accessInfo.status)
        }
    }
}
