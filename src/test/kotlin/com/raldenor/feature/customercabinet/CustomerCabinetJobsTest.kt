package com.raldenor.feature.customercabinet

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.app.MainActivity
import com.raldenor.app.MainActivityViewModel
import com.raldenor.app.navigation.Route
import com.raldenor.domain.marketplace.model.BillingType
import com.raldenor.domain.task.model.TaskType
import com.raldenor.feature.JobSession
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.JobSession.waitFor
import com.raldenor.feature.auth.AppDriver
import com.raldenor.feature.marketplace.MarketplaceIntent
import com.raldenor.feature.marketplace.MarketplaceViewModel
import com.raldenor.testing.TestBackend
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.math.BigDecimal
import java.time.LocalDate
import java.time.ZoneOffset
import stubs.server.endOrderTerms
import stubs.server.provisionPrivateVm

/** Customer cabinet jobs (G1 to G6, G8, G9) from raldenor://customer for a signed-in user, against the stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class CustomerCabinetJobsTest {
    companion object { @BeforeClass @JvmStatic fun backend() { TestBackend.server } }

    @get:Rule val compose = createEmptyComposeRule()
    private val app = AppDriver(compose)
    private val server = TestBackend.server

    private fun cabinet(email: String = JobSession.newAccount()): ActivityScenario<MainActivity> {
        JobSession.signedIn(email).close()
        return ActivityScenario.launch<MainActivity>(Intent(Intent.ACTION_VIEW, Uri.parse("raldenor://customer"), app.ctx, MainActivity::class.java))
            .also { app.waitText(R.string.cabinet_title) }
    }
    /** Clicks the last copy of the text: the one in the open dialog. */
    private fun clickLast(t: String) { app.waitText(t); compose.onAllNodesWithText(t).onLast().performClick() }
    private fun clickLast(id: Int) = clickLast(app.s(id))
    /** Scrolls the list holding the text (lazy lists compose only what is on screen) until it shows. */
    private fun scrollTo(t: String) = compose.waitUntil(15_000) {
        val all = compose.onAllNodes(hasScrollToNodeAction())
        all.fetchSemanticsNodes().indices.any { runCatching { all[it].performScrollToNode(hasText(t)) }.isSuccess }
    }
    private fun field() = compose.onAllNodes(hasSetTextAction()).onLast()
    /** A new account renting a Basic server, ordered paid through the marketplace ViewModel; returns its email. */
    private fun rent(billing: BillingType, email: String = JobSession.newAccount()): String {
        JobSession.signedIn(email).use { sc ->
            val m = sc.vm<MarketplaceViewModel>()
            waitFor { !m.state.value.isLoading }
            m.onIntent(MarketplaceIntent.SelectPlan(m.state.value.plans.first()))
            m.onIntent(MarketplaceIntent.SelectBillingType(billing))
            server.paid = true
            try { m.onIntent(MarketplaceIntent.ConfirmOrder); waitFor { !m.state.value.orderInProgress } } finally { server.paid = false }
        }
        return email
    }
    private fun expires(days: Long) = app.ctx.getString(R.string.cabinet_order_expires, LocalDate.now(ZoneOffset.UTC).plusDays(days).toString())
    private fun total(t: String) = app.ctx.getString(R.string.cabinet_order_total, t)

    @Test fun opensWithItsTabs() {
        cabinet().use {
            app.waitText(R.string.cabinet_tab_servers)
            app.waitText(R.string.cabinet_tab_api_keys)
            // The stand-in holds no rented servers for a new account.
            app.waitText(R.string.cabinet_no_servers_title)
        }
    }

    /** G1: the Billing tab shows the account's balance and its count of active orders. */
    @Test fun billingShowsBalanceAndActiveOrders() {
        val email = rent(BillingType.PAY_AS_YOU_GO)
        server.credit(email, "USD", BigDecimal("25"))
        cabinet(email).use {
            app.click(R.string.cabinet_tab_billing)
            app.waitText("$25.00")
            app.waitText(R.string.cabinet_active_orders_label)
            app.waitText("1")
        }
    }

    /** G3: renewing a subscription is a purchase: refused unpaid; once paid its term runs a month longer. */
    @Test fun renewIsPaidAndExtendsTheTerm() {
        cabinet(rent(BillingType.SUBSCRIPTION_MONTH)).use {
            app.click(R.string.cabinet_tab_orders)
            app.waitText(expires(30))
            app.click(R.string.cabinet_renew_button)
            app.waitText(R.string.cabinet_error_action_failed)
            compose.waitUntil(15_000) { !app.shown(R.string.cabinet_error_action_failed) } // the snackbar covers the card's buttons
            server.paid = true
            try { app.click(R.string.cabinet_renew_button); app.waitText(expires(60)) } finally { server.paid = false }
            app.waitText(total("7.00"))
        }
    }

    /** G3: the upgrade dialog sends the order's own plan as the new one, so even paid the backend refuses it; a larger plan (sent by the ViewModel) is billed the difference. */
    @Test fun upgradeTakesOnlyALargerPlan() {
        cabinet(rent(BillingType.SUBSCRIPTION_MONTH)).use { sc ->
            app.click(R.string.cabinet_tab_orders)
            app.waitText(total("3.50"))
            server.paid = true
            try {
                app.click(R.string.cabinet_upgrade_button)
                clickLast(R.string.cabinet_upgrade_button)
                app.waitText(R.string.cabinet_error_action_failed)
                val vm = sc.vm<CabinetViewModel>()
                waitFor { vm.state.value.orders.isNotEmpty() }
                vm.onIntent(CabinetIntent.UpgradeOrder(vm.state.value.orders.single().id, "standard"))
                waitFor { vm.state.value.orders.single().totalCost.compareTo(BigDecimal("7")) == 0 }
            } finally { server.paid = false }
        }
    }

    /** G3: cancelling an order ends it and its server goes. */
    @Test fun cancelledOrderEndsAndItsServerGoes() {
        cabinet(rent(BillingType.PAY_AS_YOU_GO)).use {
            app.waitText("Basic server 1")
            app.click(R.string.cabinet_tab_orders)
            app.click(R.string.cabinet_cancel_order_button)
            app.waitText(R.string.cabinet_order_cancelled)
            app.click(R.string.cabinet_tab_servers)
            app.waitText(R.string.cabinet_no_servers_title)
        }
    }

    /** G3: an order whose term has run out is completed and takes one review, which then leaves the Reviews tab's empty state. */
    @Test @Config(qualifiers = "w320dp-h891dp") // see createsAndCancelsComputeTask
    fun completedOrderTakesAReview() {
        val email = rent(BillingType.SUBSCRIPTION_WEEK)
        server.endOrderTerms(email)
        cabinet(email).use {
            app.click(R.string.cabinet_tab_orders)
            app.waitText(R.string.cabinet_order_completed)
            app.click(R.string.cabinet_leave_review_button)
            app.waitText(R.string.cabinet_review_dialog_title)
            compose.onAllNodesWithText("\u2606")[3].performClick()
            field().performTextInput("Fast and stable")
            clickLast(R.string.cabinet_review_submit_button)
            app.waitText("★ " + app.s(R.string.cabinet_review_submitted))
            app.click(R.string.cabinet_tab_reviews)
            compose.waitForIdle()
            assertTrue(!app.shown(R.string.cabinet_no_reviews))
        }
    }

    /** G6: a running server's web terminal connects and answers each command line as a shell would; after logout it reconnects. */
    @Test fun terminalRunsCommands() {
        cabinet(rent(BillingType.PAY_AS_YOU_GO)).use {
            app.click("Basic server 1")
            app.click(R.string.cabinet_terminal_button)
            app.waitText(R.string.cabinet_terminal_title)
            app.waitText(R.string.cabinet_server_running)
            field().performTextInput("echo hello there")
            app.click(R.string.cabinet_terminal_send)
            app.waitText("> echo hello there")
            app.waitText("hello there")
            field().performTextInput("hostname")
            app.click(R.string.cabinet_terminal_send)
            app.waitText("basic-server-1")
            // The shell's logout closes the socket; Retry opens a new session.
            field().performTextInput("exit")
            app.click(R.string.cabinet_terminal_send)
            app.waitText("[Disconnected]")
            app.click(R.string.action_retry)
            app.waitText(R.string.cabinet_server_running)
            assertTrue(!app.shown("basic-server-1"))
        }
    }

    /** G5: a created key is shown in full once, then listed by its prefix only; revoking removes it from the account. */
    @Test fun createsApiKeyShownOnceAndRevokesIt() {
        cabinet().use {
            app.click(R.string.cabinet_tab_api_keys)
            app.waitText(R.string.cabinet_api_keys_empty)
            app.click(R.string.cabinet_api_key_create)
            app.waitText(R.string.cabinet_api_key_create_title)
            field().performTextInput("ci-deploy")
            clickLast(R.string.cabinet_api_key_create)
            app.waitText(R.string.cabinet_api_key_created_title)
            val full = compose.onAllNodes(hasText("rk_live_", substring = true)).fetchSemanticsNodes()
                .flatMap { n -> n.config[SemanticsProperties.Text].map { it.text } }.first { it.startsWith("rk_live_") && !it.contains('…') }
            clickLast(R.string.cabinet_api_key_done)
            app.click(com.raldenor.core.common.R.string.common_retry)
            app.waitText("${full.take(12)}… · read")
            assertTrue(!app.shown(full))
            app.click(R.string.cabinet_api_key_revoke)
            clickLast(R.string.cabinet_api_key_revoke)
            app.waitText(R.string.cabinet_api_keys_empty)
            app.click(com.raldenor.core.common.R.string.common_retry)
            compose.waitForIdle()
            app.waitText(R.string.cabinet_api_keys_empty)
        }
    }

    /** G2: a rented server (bought paid through the marketplace) stops and starts from its details; its logs tell so. */
    @Test fun rentedServerStopsAndStarts() {
        cabinet(rent(BillingType.PAY_AS_YOU_GO)).use {
            app.click("Basic server 1")
            app.click(R.string.cabinet_stop_button)
            app.waitText(R.string.cabinet_server_stopped)
            app.click(R.string.cabinet_start_button)
            app.waitText(R.string.cabinet_server_starting)
            app.click(R.string.cabinet_logs_button)
            scrollTo("[info] Server stopped")
            app.waitText("[info] Server started")
        }
    }

    /** G2: code deploys to a running server from its details; its logs tell so. */
    @Test @Config(qualifiers = "w320dp-h891dp") // see createsAndCancelsComputeTask
    fun codeDeploysToARunningServer() {
        cabinet(rent(BillingType.PAY_AS_YOU_GO)).use {
            app.click("Basic server 1")
            app.click(R.string.cabinet_deploy_button)
            app.waitText(R.string.cabinet_deploy_title)
            field().performTextInput("module.exports = () => 'hi'")
            clickLast(R.string.cabinet_deploy_submit)
            app.waitText(R.string.cabinet_deploy_success)
            app.click(R.string.cabinet_logs_button)
            scrollTo("[info] Code deployed (functions, nodejs, 27 chars)")
        }
    }

    /** G4: a compute task is created from the Tasks tab; a pending task is cancelled once, a second cancel is refused. */
    @Test @Config(qualifiers = "w320dp-h891dp") // an M3 text field in an M3 AlertDialog never idles under Robolectric on screens 360dp wide or more
    fun createsAndCancelsComputeTask() {
        cabinet().use { sc ->
            app.click(R.string.cabinet_tab_tasks)
            app.click(R.string.cabinet_create_task)
            app.waitText(R.string.cabinet_task_create_title)
            field().performTextInput("""{"n": 42}""")
            clickLast(R.string.cabinet_task_submit)
            app.waitText(R.string.cabinet_task_created)
            // The Tasks tab lists only tasks this device ran, so the task to cancel is made through the cabinet's repository.
            val vm = sc.vm<CabinetViewModel>()
            val effects = mutableListOf<CabinetEffect>()
            sc.onActivity { it.lifecycleScope.launch { vm.effects.collect { e -> effects += e } } }
            val id = runBlocking { vm.taskRepository.createTask(TaskType.COMPUTE, mapOf("n" to 1)) }.getOrThrow().id
            vm.onIntent(CabinetIntent.CancelTask(id))
            vm.onIntent(CabinetIntent.CancelTask(id))
            waitFor { effects.isNotEmpty() }
            assertEquals(listOf(CabinetEffect.ShowError(R.string.cabinet_error_action_failed, listOf("Cancel task failed: HTTP 409"))), effects)
        }
    }

    /** G9: a VM's details put it in rescue mode (after a confirm) and open the UFW wizard; a malformed rule is refused, a valid one applies and shows in the history. */
    @Test fun privateVmUfwRuleAppliesAndShowsInHistory() {
        val email = JobSession.newAccount()
        server.provisionPrivateVm(email, "web-1")
        cabinet(email).use { sc ->
            app.click(R.string.cabinet_private_vm_title)
            app.click("web-1")
            app.click("Enable rescue mode")
            app.click("Enable")
            app.waitText("Disable rescue mode")
            app.click("Apply UFW rule")
            field().performTextInput("open everything")
            app.click("Apply")
            app.waitText("invalid UFW rule: rule rejected by backend")
            field().performTextReplacement("allow 443/tcp")
            app.click("Apply")
            app.waitText("Applied, SSH probe passed")
            app.click("OK")
            sc.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            app.click("UFW history")
            app.waitText("Apply allow 443/tcp")
            app.waitText("Probe allow 443/tcp")
        }
    }

    /** G9: a rule that cuts SSH is rolled back automatically, as the wizard and the VM's details tell; rescue mode is left after a confirm. */
    @Test fun sshCuttingRuleRollsBackAndRescueEnds() {
        val email = JobSession.newAccount()
        server.provisionPrivateVm(email, "db-1")
        cabinet(email).use { sc ->
            app.click(R.string.cabinet_private_vm_title)
            app.click("db-1")
            app.click("Apply UFW rule")
            field().performTextInput("deny 2222/tcp")
            app.click("Apply")
            app.waitText("SSH probe failed, rolled back automatically")
            app.waitText("Probe: SSH to 127.0.0.1:2222 timed out")
            app.click("OK")
            sc.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            app.waitText("The last UFW rule lost SSH and was rolled back automatically.")
            app.click("Enable rescue mode")
            app.click("Enable")
            app.click("Disable rescue mode")
            app.click("Disable")
            app.waitText("Enable rescue mode")
        }
    }

    /** G8: subscribing to a proxy plan is a purchase: refused unpaid; once paid the subscription shows with its usage. */
    @Test fun proxySubscribeIsPaidAndShowsUsage() {
        cabinet().use { sc ->
            sc.vm<MainActivityViewModel>().navigateTo(Route.CustomerProxy.path)
            app.waitText("Starter")
            app.click(R.string.proxy_subscribe_button)
            clickLast(R.string.proxy_subscribe_button)
            app.waitText("Ошибка подписки: 402")
            server.paid = true
            try {
                app.click(R.string.proxy_subscribe_button)
                clickLast(R.string.proxy_subscribe_button)
                app.waitText(R.string.proxy_active_subscription)
            } finally { server.paid = false }
            app.waitText("0.00 / 10 GB")
        }
    }
}
