package com.raldenor.feature.investor_cabinet

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.app.MainActivity
import com.raldenor.feature.JobSession
import com.raldenor.testing.TestBackend
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Investor cabinet (jobs H1, H2) opened by its deep links for a signed-in user, against the stand-in. */
@RunWith(AndroidJUnit4::class)
class InvestorCabinetJobsTest {
    companion object { @BeforeClass @JvmStatic fun backend() { TestBackend.server } }

    @get:Rule val compose = createEmptyComposeRule()
    private val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()

    private fun open(link: String): ActivityScenario<MainActivity> = ActivityScenario.launch(
        Intent(Intent.ACTION_VIEW, Uri.parse(link), ctx, MainActivity::class.java))

    private fun waitText(id: Int) = compose.waitUntil(10_000) { compose.onAllNodesWithText(ctx.getString(id)).fetchSemanticsNodes().isNotEmpty() }

    @Test fun dashboardOpensAndBuyNeedsAPreview() {
        JobSession.signedIn(JobSession.newAccount()).close()
        open("raldenor://investor").use {
            waitText(R.string.investor_cabinet_title)
            waitText(R.string.investor_total_net_income)
        }
        // The stand-in holds no pricing, so no quote is given and the purchase stays blocked.
        open("raldenor://investor/buy").use {
            waitText(R.string.investor_confirm_purchase)
            waitText(R.string.investor_buy_preview_required)
        }
    }
}
