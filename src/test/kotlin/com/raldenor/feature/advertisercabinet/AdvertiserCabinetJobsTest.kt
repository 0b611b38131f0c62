package com.raldenor.feature.advertisercabinet

import android.content.Context
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.feature.JobSession
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.JobSession.waitFor
import com.raldenor.feature.advertisercabinet.AdvertiserCabinetIntent as I
import com.raldenor.testing.TestBackend
import java.io.File
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Advertiser cabinet (jobs I1-I4) through its ViewModel for a signed-in user, against the stand-in. */
@RunWith(AndroidJUnit4::class)
class AdvertiserCabinetJobsTest {
    companion object { @BeforeClass @JvmStatic fun backend() { TestBackend.server } }

    @get:Rule val compose = createEmptyComposeRule()
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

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
            assertEquals(CampaignStatus.PENDING_PAYMENT, campaign().status)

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

    /** I4: the crypto top-up dialog makes an invoice and checks the pasted hash; the claim is unpaid until paid, then credits the balance. */
    @Test fun cryptoTopUpClaimsThePaidInvoiceByItsHash() {
        val hash = "0x" + "2e".repeat(32)
        TestBackend.server.sendOnChain(hash, "USDT", BigDecimal("25"))
        JobSession.signedIn(JobSession.newAccount()).use { scenario ->
            val vm = scenario.vm<AdvertiserCabinetViewModel>()
            fun topup() = vm.state.value.topup
            waitFor { !vm.state.value.isLoading }
            vm.onIntent(I.OpenTopup); vm.onIntent(I.SelectTopupMethod(TopupMethod.USDT)); vm.onIntent(I.TopupNext)
            vm.onIntent(I.UpdateTopupAmount("25")); vm.onIntent(I.TopupNext)
            vm.onIntent(I.UpdateTopupWalletAddress("0x" + "ab".repeat(20))); vm.onIntent(I.TopupConnectWallet); vm.onIntent(I.SubmitTopup)
            waitFor { topup().intentId.isNotBlank() }
            vm.onIntent(I.UpdateTopupTxHash("0x2e2e")); vm.onIntent(I.SubmitTopupTxHash)
            assertEquals(ctx.getString(R.string.adv_error_invalid_tx_hash), topup().errorMessage)
            vm.onIntent(I.UpdateTopupTxHash(hash)); vm.onIntent(I.SubmitTopupTxHash)
            waitFor { topup().txStatus == TopupStatus.FAILED }
            assertEquals("Failed to claim topup: 402", topup().errorMessage)
            paid { vm.onIntent(I.SubmitTopupTxHash); waitFor { topup().txStatus == TopupStatus.SUCCESS } }
            assertEquals(BigDecimal("25.00"), vm.state.value.data!!.advertiser.balanceUsd)
            assertEquals("deposit", vm.state.value.data!!.billing.history.single().type)
        }
    }
}
