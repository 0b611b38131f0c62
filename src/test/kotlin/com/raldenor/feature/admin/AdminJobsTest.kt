package com.raldenor.feature.admin

import android.os.Looper
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.app.MainActivity
import com.raldenor.app.MainActivityViewModel
import com.raldenor.app.navigation.Route
import com.raldenor.core.common.R
import com.raldenor.feature.JobSession
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.JobSession.waitFor
import com.raldenor.feature.admin.screens.UserDetailsIntent
import com.raldenor.feature.auth.AppDriver
import com.raldenor.testing.SoftwareKeyStore
import com.raldenor.testing.TestBackend
import java.math.BigDecimal
import java.time.Duration
import java.net.HttpURLConnection
import java.net.URL
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.adminData
import stubs.server.investorData
import stubs.server.submitCampaign
import stubs.server.submitTask
import com.raldenor.feature.admin.R as AdminR

/**
 * Admin console (area P) against the stand-in: the entry in Settings and the device-trust gate from
 * the app's start, then the tabs past the gate (the stand-in accepting integrity, set by test code).
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class AdminJobsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = AppDriver(compose)
    private val server = TestBackend.server
    companion object { @BeforeClass @JvmStatic fun backend() { TestBackend.server; SoftwareKeyStore.install() } }

    private fun openSettings() = with(app) {
        waitText(R.string.dashboard_title)
        compose.onNode(hasTestTag("btn_settings")).performClick() // the top bar's; the body has a settings card too
        waitText(R.string.settings_theme_mode)
    }

    /** Calls the stand-in as the account [email] would (setup done by another user's app). */
    private fun api(email: String, method: String, path: String, body: String): Int {
        fun call(p: String, b: String, token: String?) = (URL(server.baseUrl + p).openConnection() as HttpURLConnection).apply {
            requestMethod = method.takeIf { token != null } ?: "POST"; doOutput = true; setRequestProperty("Content-Type", "application/json")
            token?.let { setRequestProperty("Authorization", "Bearer $it") }
            outputStream.use { it.write(b.toByteArray()) }
        }
        val login = call("api/v1/auth/login", """{"email":"$email","password":"${JobSession.PASSWORD}"}""", null)
        val token = Regex("\"access_token\":\"([^\"]+)\"").find(login.inputStream.reader().readText())!!.groupValues[1]
        return call(path, body, token).responseCode
    }

    /** An admin signed in, through the device-trust step (master password set on the way): the console's ViewModel. */
    private fun console(): Pair<ActivityScenario<MainActivity>, AdminViewModel> {
        val admin = JobSession.newAccount()
        server.userByLogin(admin)!!.role = "admin"
        server.acceptIntegrity = true
        val scenario = JobSession.signedIn(admin)
        val vm = scenario.vm<AdminViewModel>()
        val master = "m".repeat(64)
        waitFor { vm.state.value.showDeviceTrust }
        vm.onIntent(AdminIntent.UpdateMasterPassword(master)); vm.onIntent(AdminIntent.ConfirmDeviceTrust)
        waitFor { vm.state.value.showSetMasterPassword }
        vm.onIntent(AdminIntent.UpdateCurrentPassword(JobSession.PASSWORD)); vm.onIntent(AdminIntent.UpdateNewMasterPassword(master))
        vm.onIntent(AdminIntent.ConfirmSetMasterPassword)
        waitFor(15_000) { vm.state.value.run { !showDeviceTrust && !showSetMasterPassword && opsOverview != null } }
        return scenario to vm
    }

    @Test fun adminSectionShowsOnlyForAdminRole(): Unit = with(app) {
        val email = "plain-${System.nanoTime()}@example.com"
        launchLoggedIn(email).use {
            openSettings()
            compose.waitForIdle()
            assertFalse(shown(R.string.settings_admin_panel))
            // The role changes on the backend; opening Settings again refreshes it.
            server.userByLogin(email)!!.role = "admin"
            Espresso.pressBack()
            openSettings()
            waitText(R.string.settings_admin_panel)
        }
    }

    @Test fun consoleRefusesNonAdmin() {
        JobSession.signedIn(JobSession.newAccount()).use { scenario ->
            val vm = scenario.vm<AdminViewModel>()
            val effects = mutableListOf<AdminEffect>()
            vm.viewModelScope.launch { vm.effect.collect { effects += it } }
            waitFor { AdminEffect.AccessDenied in effects }
            assertFalse(vm.state.value.isAdmin || vm.state.value.showDeviceTrust)
        }
    }

    @Test fun deviceTrustStopsWhereIntegrityIsRefused(): Unit = with(app) {
        server.acceptIntegrity = false
        val email = "admin-${System.nanoTime()}@example.com"
        account(email)
        server.userByLogin(email)!!.role = "admin"
        launchToLogin().use {
            logIn(email, "Secret123!"); waitText(R.string.role_selection_title); click(R.string.role_provider_title)
            openSettings()
            click(R.string.settings_admin_panel)
            waitText(AdminR.string.admin_device_trust_title)
            click(AdminR.string.admin_device_trust_verify)
            waitText(AdminR.string.admin_device_trust_password_required)
            type(0, "some-master-password")
            click(AdminR.string.admin_device_trust_verify)
            waitText("integrity_verify_failed")
            assertTrue(shown(AdminR.string.admin_device_trust_title))
        }
    }

    @Test fun usersSearchAndBan() {
        val other = JobSession.newAccount()
        val (scenario, vm) = console()
        scenario.use {
            vm.onIntent(AdminIntent.SwitchSection(AdminSection.USERS))
            waitFor { vm.state.value.users.size > 1 }
            vm.onIntent(AdminIntent.SearchUsers(other.substringBefore("@")))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)) // the search waits out typing
            waitFor { vm.state.value.users.map { it.email } == listOf(other) }
            val user = vm.state.value.users.single()
            assertTrue(user.isActive)
            vm.onIntent(AdminIntent.ToggleUserActive(user.id, false))
            waitFor { !vm.state.value.users.single().isActive }
            vm.onIntent(AdminIntent.LoadUsers)
            waitFor { !vm.state.value.usersLoading }
            assertFalse(vm.state.value.users.single().isActive)
        }
    }

    @Test fun nodesListedAndKicked() {
        val owner = JobSession.newAccount()
        assertEquals(201, api(owner, "POST", "api/v1/nodes/register", """{"device_id":"rig-1","name":"Rig one"}"""))
        val (scenario, vm) = console()
        val node = scenario.use {
            vm.onIntent(AdminIntent.SelectMoreTab(AdminTab.NODES))
            vm.onIntent(AdminIntent.FilterNodes(NodeStatusFilter.ONLINE))
            waitFor { vm.state.value.nodes.any { it.userId == server.userByLogin(owner)!!.id } }
            val node = vm.state.value.nodes.first { it.userId == server.userByLogin(owner)!!.id }
            vm.onIntent(AdminIntent.ForceDisconnectNode(node.id))
            waitFor { vm.state.value.nodes.first { it.id == node.id }.status == "offline" }
            vm.onIntent(AdminIntent.LoadNodes)
            waitFor { !vm.state.value.nodesLoading }
            assertTrue(vm.state.value.nodes.none { it.id == node.id })
            node
        }
        // The node's detail (route admin/node/{id}, its argument handed to the screen's ViewModel).
        ActivityScenario.launch<MainActivity>(android.content.Intent(app.ctx, MainActivity::class.java).putExtra("nodeId", node.id)).use { sc ->
            val detail = sc.vm<com.raldenor.feature.admin.screens.NodeDetailsViewModel>()
            waitFor { detail.state.value.node?.status == "offline" }
        }
    }

    @Test fun financeTransferReversed() {
        val from = JobSession.newAccount(); val to = JobSession.newAccount()
        server.credit(from, "PNODE", BigDecimal.TEN)
        assertEquals(200, api(from, "POST", "api/v1/transfers",
            """{"idempotency_key":"k1","password":"${JobSession.PASSWORD}","to_identifier":"$to","asset_type":"PNODE","amount":"4"}"""))
        val (scenario, vm) = console()
        scenario.use {
            vm.onIntent(AdminIntent.SelectMoreTab(AdminTab.FINANCE))
            waitFor { vm.state.value.financeTransfers.isNotEmpty() }
            val transfer = vm.state.value.financeTransfers.first()
            val effects = mutableListOf<AdminEffect>()
            vm.viewModelScope.launch { vm.effect.collect { effects += it } }
            // The reverse confirmation has no reason field: it goes with an empty reason.
            vm.onIntent(AdminIntent.OpenFinanceConfirmDialog(transfer.id, "reverse", "transfer"))
            vm.onIntent(AdminIntent.ExecuteFinanceAction)
            waitFor { AdminEffect.ShowSuccess("Reversed successfully") in effects && vm.state.value.financeTransfers.first().status == "reversed" }
            assertEquals(0, BigDecimal.TEN.compareTo(server.userByLogin(from)!!.balances["PNODE"]))
        }
    }

    @Test fun financeWithdrawalRejectedAndRetried() {
        val investor = JobSession.newAccount(); val provider = JobSession.newAccount()
        server.acceptIntegrity = true
        server.credit(investor, "USDT", BigDecimal(100)); server.credit(provider, "PROVIDER", BigDecimal.TEN)
        for (k in listOf("w1", "w2")) assertEquals(204, api(investor, "POST", "api/v1/investor/withdraw",
            """{"idempotency_key":"$k","amount":"40","currency":"USDT-BSC","address":"0x${"a".repeat(40)}"}"""))
        assertEquals(201, api(provider, "POST", "api/v1/provider/withdrawals", """{"idempotency_key":"p1","amount":"5","wallet_address":"0x${"b".repeat(40)}"}"""))
        val (failed, held) = server.investorData.withdrawals.takeLast(2).map { it["id"].asString }
        server.investorData.withdrawals.first { it["id"].asString == failed }.addProperty("status", "failed") // the chain refused to send it
        val (scenario, vm) = console()
        scenario.use {
            vm.onIntent(AdminIntent.SelectMoreTab(AdminTab.FINANCE))
            waitFor { vm.state.value.financeWithdrawals.count { it.userEmail == investor } == 2 && vm.state.value.financeProviderWithdrawals.isNotEmpty() }
            assertTrue(vm.state.value.financeProviderWithdrawals.any { it.providerEmail == provider && it.amount == 5.0 && it.status == "pending" })
            vm.onIntent(AdminIntent.OpenFinanceRejectDialog(held, "withdrawal"))
            vm.onIntent(AdminIntent.SetFinanceRejectReason("Address on a sanctions list"))
            vm.onIntent(AdminIntent.ExecuteFinanceAction)
            vm.onIntent(AdminIntent.OpenFinanceConfirmDialog(failed, "retry", "withdrawal"))
            vm.onIntent(AdminIntent.ExecuteFinanceAction)
            waitFor { vm.state.value.financeWithdrawals.associate { it.id to it.status }.let { it[held] == "rejected" && it[failed] == "pending" } }
            assertEquals(0, BigDecimal(60).compareTo(server.userByLogin(investor)!!.balances["USDT"])) // the rejected 40 came back
            val errors = mutableListOf<AdminEffect>()
            vm.viewModelScope.launch { vm.effect.collect { if (it is AdminEffect.ShowError) errors += it } }
            vm.onIntent(AdminIntent.OpenFinanceConfirmDialog(held, "retry", "withdrawal"))
            vm.onIntent(AdminIntent.ExecuteFinanceAction)
            waitFor { errors.any { "Only failed withdrawals can be retried" in (it as AdminEffect.ShowError).message } }
            vm.onIntent(AdminIntent.SetWithdrawalFilter("rejected"))
            waitFor { vm.state.value.financeWithdrawals.map { it.id } == listOf(held) }
        }
    }

    @Test fun investorPositionsAndStats() {
        val investor = JobSession.newAccount()
        server.credit(investor, "USDT", BigDecimal(5000))
        server.paid = true
        try { assertEquals(200, api(investor, "POST", "api/v1/investor/buy", """{"idempotency_key":"b1","share_percent":"1","duration_years":2,"payment_currency":"USDT-BSC"}""")) }
        finally { server.paid = false }
        val (scenario, vm) = console()
        scenario.use {
            vm.onIntent(AdminIntent.SelectMoreTab(AdminTab.INVESTORS))
            waitFor { vm.state.value.investorPositions.any { it.email == investor } && vm.state.value.investorStats != null }
            val p = vm.state.value.investorPositions.first { it.email == investor }
            assertTrue(p.status == "active" && p.years == 2 && p.sharePercent == 1.0 && p.principalUsd == 3576.6)
            assertTrue(vm.state.value.investorStats!!.run { activePositions >= 1 && totalInvestedUsd >= 3576.6 })
            vm.onIntent(AdminIntent.LoadInvestorEarnings)
            waitFor { !vm.state.value.investorEarningsLoading }
            assertTrue(vm.state.value.investorEarnings.isEmpty()) // no revenue is distributed on the stand-in
        }
    }

    @Test fun securityAlertsFromFailedSignIns() {
        val victim = JobSession.newAccount(); val stranger = JobSession.newAccount()
        fun wrongPassword(email: String) = (URL(server.baseUrl + "api/v1/auth/login").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"; doOutput = true; setRequestProperty("Content-Type", "application/json")
            outputStream.use { it.write("""{"email":"$email","password":"not-it"}""".toByteArray()) }; responseCode
        }
        repeat(5) { assertEquals(401, wrongPassword(victim)) }
        assertEquals(401, wrongPassword(stranger))
        val (scenario, vm) = console()
        scenario.use {
            vm.onIntent(AdminIntent.SelectMoreTab(AdminTab.SECURITY))
            vm.onIntent(AdminIntent.LoadSecurityData)
            waitFor { vm.state.value.securitySummary != null }
            vm.state.value.run {
                assertTrue(securitySummary!!.highAlerts == 1 && securitySummary!!.lowAlerts >= 1)
                assertTrue(hotIPs.single().run { ip == "127.0.0.1" && requestCount >= 6 })
            }
            vm.onIntent(AdminIntent.FilterSecurityAlerts("HIGH"))
            waitFor { vm.state.value.securityAlerts.map { it.userId } == listOf(server.userByLogin(victim)!!.id) }
            vm.onIntent(AdminIntent.LoadFraudData) // no fraud scoring on the stand-in: empty
            waitFor { vm.state.value.fraudStats != null }
            assertTrue(vm.state.value.blockedPartners.isEmpty())
        }
    }

    @Test fun campaignsApprovedAndRejected() {
        val advertiser = JobSession.newAccount()
        val good = server.submitCampaign(advertiser, "Spring sale")
        val bad = server.submitCampaign(advertiser, "Miracle cure")
        val (scenario, vm) = console()
        scenario.use {
            vm.onIntent(AdminIntent.SwitchSection(AdminSection.ADS))
            waitFor { vm.state.value.adminCampaigns.map { it.id }.containsAll(listOf(good, bad)) }
            vm.onIntent(AdminIntent.ApproveCampaign(good))
            vm.onIntent(AdminIntent.ShowRejectDialog(bad))
            vm.onIntent(AdminIntent.ConfirmRejectCampaign)
            waitFor { vm.state.value.rejectDialogCampaignId == bad } // no reason: the dialog stays, nothing sent
            vm.onIntent(AdminIntent.UpdateRejectReason("Misleading claims"))
            vm.onIntent(AdminIntent.ConfirmRejectCampaign)
            waitFor { vm.state.value.adminCampaigns.associate { it.id to it.status }.let { it[good] == "active" && it[bad] == "rejected" } }
            assertEquals("Misleading claims", vm.state.value.adminCampaigns.first { it.id == bad }.rejectionReason)
            // The review panel: the decision in the campaign's events, and a moderator note.
            vm.onIntent(AdminIntent.OpenCampaignReview(bad))
            waitFor { vm.state.value.campaignReviewEvents.map { it.eventType } == listOf("rejected", "submitted") }
            vm.onIntent(AdminIntent.UpdateCampaignReviewNoteInput("Advertiser warned"))
            vm.onIntent(AdminIntent.AddCampaignReviewNote)
            waitFor { vm.state.value.campaignReviewNotes.map { it.note } == listOf("Advertiser warned") }
        }
    }

    @Test fun promoEventCreatedAndToggled() {
        val (scenario, vm) = console()
        scenario.use {
            vm.onIntent(AdminIntent.SelectMoreTab(AdminTab.PROMO_CODES))
            vm.onIntent(AdminIntent.ShowCreatePromoDialog)
            vm.onIntent(AdminIntent.UpdatePromoField(PromoField.NAME, "Double weekend"))
            vm.onIntent(AdminIntent.UpdatePromoField(PromoField.STARTS_AT, java.time.Instant.now().minusSeconds(60).toString()))
            vm.onIntent(AdminIntent.UpdatePromoField(PromoField.ENDS_AT, java.time.Instant.now().plusSeconds(86_400).toString()))
            vm.onIntent(AdminIntent.CreatePromo)
            waitFor { vm.state.value.promos.any { it.name == "Double weekend" } }
            val promo = vm.state.value.promos.single()
            assertTrue(promo.isLive && promo.multiplier == 2.0)
            vm.onIntent(AdminIntent.TogglePromo(promo.id))
            waitFor { !vm.state.value.promos.single().isActive }
        }
    }

    @Test fun adminRemovedAndAudited() {
        val other = JobSession.newAccount()
        val otherId = server.userByLogin(other)!!.id
        server.userByLogin(other)!!.role = "admin"
        val (scenario, vm) = console()
        scenario.use {
            vm.onIntent(AdminIntent.SelectMoreTab(AdminTab.ADMINS_MGMT))
            waitFor { vm.state.value.admins.any { it.id == otherId } }
            vm.onIntent(AdminIntent.DeleteAdmin(otherId))
            waitFor { vm.state.value.admins.none { it.id == otherId } }
            assertEquals("user", server.userByLogin(other)!!.role)
            vm.onIntent(AdminIntent.SelectMoreTab(AdminTab.AUDIT_LOG))
            waitFor { vm.state.value.auditLogs.any { it.action == "admin.delete" && it.resourceId == otherId } }
        }
    }

    @Test fun investorCreditedNativeTokens() {
        val investor = JobSession.newAccount()
        val (scenario, vm) = console()
        scenario.use {
            vm.onIntent(AdminIntent.SelectMoreTab(AdminTab.INVESTORS))
            vm.onIntent(AdminIntent.CreditInvestorNative(server.userByLogin(investor)!!.id, 25.0, "Launch bonus"))
            waitFor { server.userByLogin(investor)!!.balances["PNODE"]?.compareTo(BigDecimal(25)) == 0 }
        }
    }

    @Test fun pushToSelectedUserRecorded() {
        val reader = JobSession.newAccount()
        val (scenario, vm) = console()
        scenario.use {
            vm.onIntent(AdminIntent.SelectMoreTab(AdminTab.MESSAGING))
            vm.onIntent(AdminIntent.SetMessageTarget(MessageTarget.SELECTED_USERS))
            vm.onIntent(AdminIntent.ToggleUserSelection(server.userByLogin(reader)!!.id))
            vm.onIntent(AdminIntent.UpdateMessageText("Hi"))
            vm.onIntent(AdminIntent.SendMessage)
            waitFor { true } // too short: refused before any request
            vm.onIntent(AdminIntent.UpdateMessageText("Maintenance tonight at 22:00"))
            vm.onIntent(AdminIntent.SendMessage)
            waitFor { vm.state.value.messageText.isEmpty() }
            vm.onIntent(AdminIntent.SelectMoreTab(AdminTab.PUSH_HISTORY))
            waitFor { vm.state.value.pushHistory.isNotEmpty() }
            val push = vm.state.value.pushHistory.single()
            assertTrue(push.body == "Maintenance tonight at 22:00" && push.targetCount == 1L && push.status == "sent")
        }
    }

    @Test fun opsOverviewPollsQueues() {
        val (scenario, vm) = console()
        scenario.use {
            val before = vm.state.value.opsOverview!!.queues.campaigns!!.pendingReview
            server.submitCampaign(JobSession.newAccount(), "Autumn sale")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)) // the next poll
            waitFor { vm.state.value.opsOverview!!.queues.campaigns!!.pendingReview == before + 1 }
        }
    }

    @Test fun supportTicketAssignedAndClosed() {
        val user = JobSession.newAccount()
        assertEquals(201, api(user, "POST", "api/v2/messaging/conversations", """{"type":"support","subject":"Payout missing"}"""))
        val (scenario, vm) = console()
        scenario.use {
            vm.onIntent(AdminIntent.SelectMoreTab(AdminTab.SUPPORT))
            waitFor { vm.state.value.supportQueue.any { it.subject == "Payout missing" } && vm.state.value.agents.isNotEmpty() }
            val ticket = vm.state.value.supportQueue.first { it.subject == "Payout missing" }
            val agent = vm.state.value.agents.first()
            vm.onIntent(AdminIntent.AssignTicket(ticket.id, agent.id))
            waitFor { vm.state.value.supportQueue.none { it.id == ticket.id } } // no longer open
            vm.onIntent(AdminIntent.ChangeQueueFilter("in_progress"))
            waitFor { vm.state.value.supportQueue.any { it.id == ticket.id && it.assignedTo == agent.id } }
            vm.onIntent(AdminIntent.ChangeTicketStatus(ticket.id, "closed"))
            waitFor { vm.state.value.supportQueue.none { it.id == ticket.id } }
            vm.onIntent(AdminIntent.ChangeQueueFilter("closed"))
            waitFor { vm.state.value.supportQueue.any { it.id == ticket.id } }
        }
    }

    @Test fun analyticsCountAccountsNodesAndTasks() {
        val owner = JobSession.newAccount()
        assertEquals(201, api(owner, "POST", "api/v1/nodes/register", """{"device_id":"rig-a","name":"Rig A"}"""))
        server.submitTask(owner, "transcode", 12)
        val (scenario, vm) = console()
        scenario.use {
            vm.onIntent(AdminIntent.SelectMoreTab(AdminTab.DASHBOARD))
            waitFor { vm.state.value.totalUsers == server.users.size }
            vm.onIntent(AdminIntent.SelectMoreTab(AdminTab.ANALYTICS))
            waitFor { vm.state.value.userAnalytics?.newRegistrations == server.users.size.toLong() }
            assertEquals(server.users.size.toLong(), vm.state.value.userAnalytics!!.dailyRegistrations.sumOf { it.second })
            val devices = server.users.values.flatMap { it.devices }
            waitFor { vm.state.value.nodeAnalytics?.totalNodes == devices.size.toLong() && vm.state.value.taskAnalytics != null }
            assertEquals(devices.count { it["status"].asString == "online" }.toLong(), vm.state.value.nodeAnalytics!!.nodesByStatus["online"])
            assertEquals(server.adminData.tasks.count { it["type"].asString == "transcode" }.toLong(), vm.state.value.taskAnalytics!!.tasksByType["transcode"])
        }
    }

    @Test fun userDossierBalanceAndNote() {
        val user = server.userByLogin(JobSession.newAccount())!!
        console().first.close()
        // The dossier route's argument, as navigation to admin/user/{id} hands it to the screen's ViewModel.
        val intent = android.content.Intent(app.ctx, MainActivity::class.java).putExtra("userId", user.id)
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            val vm = scenario.vm<com.raldenor.feature.admin.screens.UserDetailsViewModel>()
            waitFor { vm.state.value.user?.id == user.id }
            vm.onIntent(UserDetailsIntent.ShowBalanceDialog)
            vm.onIntent(UserDetailsIntent.UpdateBalanceAmount("50")); vm.onIntent(UserDetailsIntent.UpdateBalanceReason("Goodwill"))
            vm.onIntent(UserDetailsIntent.SubmitBalanceChange)
            waitFor { vm.state.value.user?.balanceCredits == 50L && vm.state.value.ledgerEntries.size == 1 }
            vm.onIntent(UserDetailsIntent.UpdateUserNote("Called about payouts")); vm.onIntent(UserDetailsIntent.SubmitUserNote)
            waitFor { vm.state.value.userNotes.map { it.note } == listOf("Called about payouts") }
            vm.onIntent(UserDetailsIntent.Refresh)
            waitFor { !vm.state.value.isLoading && vm.state.value.userNotes.size == 1 }
        }
    }

    @Test fun inAppModalCreatedPausedAndDeleted() {
        val (scenario, vm) = console()
        scenario.use {
            vm.onIntent(AdminIntent.SelectMoreTab(AdminTab.MESSAGES_MGMT))
            vm.onIntent(AdminIntent.ShowCreateMessageDialog)
            vm.onIntent(AdminIntent.UpdateCreateMessageField(CreateMessageField.TITLE, "New fees"))
            vm.onIntent(AdminIntent.CreateInAppMessage)
            waitFor { true } // no body: refused before any request
            vm.onIntent(AdminIntent.UpdateCreateMessageField(CreateMessageField.BODY, "Transfer fees drop to zero on Monday"))
            vm.onIntent(AdminIntent.CreateInAppMessage)
            waitFor { vm.state.value.managedMessages.isNotEmpty() }
            val msg = vm.state.value.managedMessages.single()
            assertTrue(msg.title == "New fees" && msg.isActive)
            vm.onIntent(AdminIntent.ToggleMessageActive(msg.id, false))
            waitFor { !vm.state.value.managedMessages.single().isActive }
            vm.onIntent(AdminIntent.DeleteManagedMessage(msg.id))
            waitFor { vm.state.value.managedMessages.isEmpty() }
            vm.onIntent(AdminIntent.LoadManagedMessages)
            waitFor { !vm.state.value.managedMessagesLoading }
            assertTrue(vm.state.value.managedMessages.isEmpty())
        }
    }

    /** The Tasks section as shown: status filters, Cancel (after confirming, credits refunded), a task's detail, Retry. */
    @Test fun tasksFilteredCancelledOpenedAndRetried(): Unit = with(app) {
        val customer = JobSession.newAccount()
        val failed = server.submitTask(customer, "upscale", 8)
        server.adminData.tasks.first { it["id"].asString == failed }.apply { addProperty("status", "failed"); addProperty("error_message", "Node ran out of memory") } // as its node reported
        val pending = server.submitTask(customer, "ocr", 30)
        console().first.use {
            it.vm<MainActivityViewModel>().navigateTo(Route.Admin.path)
            click(AdminR.string.admin_tab_tasks)
            click("PENDING"); waitText("ocr"); assertFalse(shown("upscale"))
            click(AdminR.string.admin_common_cancel); waitText(AdminR.string.admin_action_confirm)
            assertEquals("pending", server.adminData.tasks.first { it["id"].asString == pending }["status"].asString) // nothing until confirmed
            click(AdminR.string.admin_action_confirm)
            compose.waitUntil(15_000) { !shown("ocr") } // cancelled, so no longer under PENDING
            assertEquals(30L, server.adminData.credits[server.userByLogin(customer)!!.id])
            click("FAILED"); click("upscale")
            waitText(AdminR.string.admin_task_details_title); waitText(server.userByLogin(customer)!!.id); waitText("Node ran out of memory")
            Espresso.pressBack()
            click(AdminR.string.admin_common_retry)
            compose.waitUntil(15_000) { !shown("upscale") }
            assertEquals("pending", server.adminData.tasks.first { it["id"].asString == failed }["status"].asString)
        }
    }

    @Test fun directMessageReachesUser() {
        val user = server.userByLogin(JobSession.newAccount())!!
        val (scenario, vm) = console()
        scenario.use {
            vm.onIntent(AdminIntent.SelectMoreTab(AdminTab.MESSAGING))
            vm.onIntent(AdminIntent.UpdateDmTargetUserId(user.id))
            vm.onIntent(AdminIntent.StartDmConversation)
            waitFor { vm.state.value.dmConversationId.isNotBlank() }
            vm.onIntent(AdminIntent.UpdateDmDraftText("Your payout is fixed"))
            vm.onIntent(AdminIntent.SendDmMessage)
            waitFor { vm.state.value.dmMessages.any { it.textContent == "Your payout is fixed" && it.senderRole == "admin" } }
            val inbox = server.conversations[vm.state.value.dmConversationId]!!
            assertTrue(user.id in inbox.members && inbox.messages.single().get("text_content").asString == "Your payout is fixed")
        }
    }
}
