package com.raldenor.feature.advertisercabinet

import android.content.Context
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.app.MainActivity
import com.raldenor.app.MainActivityViewModel
import com.raldenor.app.navigation.Route
import com.raldenor.feature.JobSession
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.JobSession.waitFor
import com.raldenor.feature.advertisercabinet.AdvertiserCabinetIntent as I
import com.raldenor.feature.auth.AppDriver
import com.raldenor.testing.TestBackend
import java.io.File
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Advertiser cabinet (jobs I1-I4) through its ViewModel and screen for a signed-in user, against the stand-in. */
@RunWith(AndroidJUnit4::class)
class AdvertiserCabinetJobsTest {
    companion object { @BeforeClass @JvmStatic fun backend() { TestBackend.server } }

    @get:Rule val compose = createEmptyComposeRule()
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    private val app by lazy { AppDriver(compose) }
    private fun cabinet(scenario: ActivityScenario<MainActivity>, tab: Int) {
        scenario.vm<MainActivityViewModel>().navigateTo(Route.AdvertiserCabinet.path); app.click(tab)
    }
    private fun paid(block: () -> Unit) { TestBackend.server.paid = true; try { block() } finally { TestBackend.server.paid = false } }

    /** Runs the wizard for a banner campaign aimed at DE with a [budget] USD budget; returns its id once listed. */
    private fun createCampaign(vm: AdvertiserCabinetViewModel, name: String, budget: String): String {
        val creative = File(ctx.cacheDir, "banner.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        vm.onIntent(I.OpenCreateCampaign)
        vm.onIntent(I.UpdateCampaignName(name)); vm.onIntent(I.CreateNext)
        vm.onIntent(I.SelectCampaignFormat(CampaignFormat.BANNER)); vm.onIntent(I.CreateNext)
        vm.onIntent(I.CreativePicked(Uri.fromFile(creative).toString(), "banner.png", CreativeType.IMAGE)); vm.onIntent(I.CreateNext)
        vm.onIntent(I.ToggleCampaignGeo("DE")); vm.onIntent(I.CreateNext)
        vm.onIntent(I.UpdateCampaignBudget(budget)); vm.onIntent(I.CreateNext)
        vm.onIntent(I.SubmitCampaign)
        waitFor { vm.state.value.campaigns.any { it.name == name } }
        return vm.state.value.campaigns.single { it.name == name }.id
    }

    @Test fun wizardCreatesACampaignThatIsUnpaidUntilPaidAndThenPauses() {
        val email = JobSession.newAccount()
        TestBackend.server.credit(email, "USD", BigDecimal("100"))
        JobSession.signedIn(email).use { scenario ->
            val vm = scenario.vm<AdvertiserCabinetViewModel>()
            fun campaign() = vm.state.value.campaigns.single { it.name == "Spring sale" }
            waitFor { !vm.state.value.isLoading }
            assertEquals(BigDecimal("100.00"), vm.state.value.data!!.advertiser.balanceUsd)

            vm.onIntent(I.OpenCreateCampaign)
            vm.onIntent(I.CreateNext) // a campaign needs a name first
            assertEquals(ctx.getString(R.string.adv_error_enter_campaign_name), vm.state.value.createCampaign.errorMessage)
            createCampaign(vm, "Spring sale", "40")
            assertEquals(CampaignStatus.DRAFT, campaign().status)

            vm.onIntent(I.PayCampaign(campaign().id))
            waitFor { vm.state.value.errorMessage != null }
            assertEquals("Failed to pay for campaign: 402", vm.state.value.errorMessage)
            paid {
                vm.onIntent(I.PayCampaign(campaign().id))
                waitFor { campaign().status == CampaignStatus.ACTIVE }
            }
            vm.onIntent(I.PauseCampaign(campaign().id))
            waitFor { campaign().status == CampaignStatus.PAUSED }

            vm.onIntent(I.RefreshData)
            waitFor { !vm.state.value.isLoading }
            assertEquals(CampaignStatus.PAUSED, campaign().status)
            assertEquals(BigDecimal("60.00"), vm.state.value.data!!.advertiser.balanceUsd)
        }
    }

    /** I1: a paid campaign shows as spend in every period and the trend, as a billing record, and in the audience built from it. */
    @Test fun dashboardShowsBilledSpendByPeriodInBillingAndAudience() {
        val email = JobSession.newAccount()
        TestBackend.server.credit(email, "USD", BigDecimal("100"))
        JobSession.signedIn(email).use { scenario ->
            val vm = scenario.vm<AdvertiserCabinetViewModel>()
            waitFor { !vm.state.value.isLoading }
            assertEquals(BigDecimal("0.00"), vm.state.value.data!!.overview[AdvertiserPeriod.MONTH]!!.spentUsd)
            assertEquals(0, vm.state.value.data!!.audience.totalReach)
            val id = createCampaign(vm, "Autumn", "40")
            paid { vm.onIntent(I.PayCampaign(id)); waitFor { vm.state.value.campaigns.single().status == CampaignStatus.ACTIVE } }
            vm.onIntent(I.RefreshData)
            waitFor { !vm.state.value.isLoading }
            val data = vm.state.value.data!!
            for (p in AdvertiserPeriod.entries) assertEquals(BigDecimal("40.00"), data.overview[p]!!.spentUsd)
            assertEquals(BigDecimal("40.00"), data.chartData.spent.last())
            val bill = data.billing.history.single()
            assertEquals("purchase" to "Campaign payment: Autumn (banner)", bill.type to bill.method)
            assertEquals(BigDecimal("40.00"), bill.amountUsd)
            assertEquals(100, data.audience.peakHours.maxOf { it.activityPercent })
            assertTrue(data.audience.totalReach > 0)
        }
    }

    /** I3: a new campaign's card offers Pay and Cancel: paid, the campaign runs; cancelled, it ends. */
    @Test @Config(qualifiers = "w320dp-h891dp") // the snackbar would cover the card's buttons
    fun aDraftCampaignsCardPaysAndCancels() {
        val email = JobSession.newAccount()
        TestBackend.server.credit(email, "USD", BigDecimal("100"))
        JobSession.signedIn(email).use { scenario ->
            val vm = scenario.vm<AdvertiserCabinetViewModel>()
            waitFor { !vm.state.value.isLoading }
            createCampaign(vm, "Summer", "40"); createCampaign(vm, "Winter", "30")
            cabinet(scenario, R.string.adv_tab_campaigns)
            app.click("Summer")
            app.waitText(R.string.adv_action_cancel)
            paid { app.click(R.string.adv_action_pay); app.waitText(R.string.adv_action_pause) }
            app.click("Winter")
            app.click(R.string.adv_action_cancel)
            app.waitText(R.string.adv_campaign_cancelled_status)
        }
    }

    /** I4: a top-up amount preset reads as the amount it sets. */
    @Test @Config(qualifiers = "w320dp-h891dp")
    fun topUpPresetShowsTheAmountItSets() {
        JobSession.signedIn(JobSession.newAccount()).use { scenario ->
            cabinet(scenario, R.string.adv_tab_billing)
            app.click(R.string.adv_btn_topup)
            compose.onAllNodesWithText("USDT (BEP-20)").onLast().performClick(); app.click(R.string.adv_next)
            app.click("$2.5k")
            app.waitText("2500") // the amount field now holds the preset the chip named
        }
    }

    /** I4: the crypto top-up dialog takes the payer's address, makes an invoice and checks the pasted hash; the claim is unpaid until paid, then credits the balance. */
    @Test @Config(qualifiers = "w320dp-h891dp")
    fun cryptoTopUpClaimsThePaidInvoiceByItsHash() {
        val hash = "0x" + "2e".repeat(32)
        TestBackend.server.sendOnChain(hash, "USDT", BigDecimal("25"))
        val email = JobSession.newAccount()
        JobSession.signedIn(email).use { scenario ->
            cabinet(scenario, R.string.adv_tab_billing)
            fun field() = compose.onAllNodes(hasSetTextAction()).onLast()
            fun claim() {
                app.click(R.string.adv_btn_topup)
                compose.onAllNodesWithText("USDT (BEP-20)").onLast().performClick(); app.click(R.string.adv_next) // the dialog's, not the tab's
                field().performTextInput("25"); app.click(R.string.adv_next)
                field().performTextInput("0x" + "ab".repeat(20)); app.click(R.string.adv_connect); app.click(R.string.adv_action_pay_secure)
                app.waitText("TX hash"); field().performTextInput("0x2e2e")
                compose.onNodeWithText(app.s(R.string.adv_check_tx)).assertIsNotEnabled()
                field().performTextReplacement(hash); app.click(R.string.adv_check_tx)
            }
            claim()
            app.waitText("Failed to claim topup: 402")
            app.click(R.string.adv_done)
            paid { claim(); app.waitText("+$25.00") }
            assertEquals(BigDecimal("25.00"), TestBackend.server.userByLogin(email)!!.balances["USD"])
        }
    }
}
