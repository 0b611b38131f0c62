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
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Advertiser cabinet (jobs I2, I3) through its ViewModel for a signed-in user, against the stand-in. */
@RunWith(AndroidJUnit4::class)
class AdvertiserCabinetJobsTest {
    companion object { @BeforeClass @JvmStatic fun backend() { TestBackend.server } }

    @get:Rule val compose = createEmptyComposeRule()
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    @Test fun wizardCreatesACampaignThatIsUnpaidUntilPaidAndThenPauses() {
        val email = JobSession.newAccount()
        TestBackend.server.credit(email, "USD", BigDecimal("100"))
        val creative = File(ctx.cacheDir, "banner.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        JobSession.signedIn(email).use { scenario ->
            val vm = scenario.vm<AdvertiserCabinetViewModel>()
            fun campaign() = vm.state.value.campaigns.single { it.name == "Spring sale" }
            waitFor { !vm.state.value.isLoading }
            assertEquals(BigDecimal("100.00"), vm.state.value.data!!.advertiser.balanceUsd)

            vm.onIntent(I.OpenCreateCampaign)
            vm.onIntent(I.CreateNext) // a campaign needs a name first
            assertEquals(ctx.getString(R.string.adv_error_enter_campaign_name), vm.state.value.createCampaign.errorMessage)
            vm.onIntent(I.UpdateCampaignName("Spring sale")); vm.onIntent(I.CreateNext)
            vm.onIntent(I.SelectCampaignFormat(CampaignFormat.BANNER)); vm.onIntent(I.CreateNext)
            vm.onIntent(I.CreativePicked(Uri.fromFile(creative).toString(), "banner.png", CreativeType.IMAGE)); vm.onIntent(I.CreateNext)
            vm.onIntent(I.ToggleCampaignGeo("DE")); vm.onIntent(I.CreateNext)
            vm.onIntent(I.UpdateCampaignBudget("40")); vm.onIntent(I.CreateNext)
            vm.onIntent(I.SubmitCampaign)
            waitFor { vm.state.value.campaigns.any { it.name == "Spring sale" } }
            assertEquals(CampaignStatus.PENDING_PAYMENT, campaign().status)

            vm.onIntent(I.PayCampaign(campaign().id))
            waitFor { vm.state.value.errorMessage != null }
            assertEquals("Failed to pay for campaign: 402", vm.state.value.errorMessage)
            TestBackend.server.paid = true
            try {
                vm.onIntent(I.PayCampaign(campaign().id))
                waitFor { campaign().status == CampaignStatus.ACTIVE }
            } finally { TestBackend.server.paid = false }
            vm.onIntent(I.PauseCampaign(campaign().id))
            waitFor { campaign().status == CampaignStatus.PAUSED }

            vm.onIntent(I.RefreshData)
            waitFor { !vm.state.value.isLoading }
            assertEquals(CampaignStatus.PAUSED, campaign().status)
            assertEquals(BigDecimal("60.00"), vm.state.value.data!!.advertiser.balanceUsd)
        }
    }
}
