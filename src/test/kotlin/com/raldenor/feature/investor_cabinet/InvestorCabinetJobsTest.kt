package com.raldenor.feature.investor_cabinet

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.app.MainActivity
import com.raldenor.feature.JobSession
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class InvestorCabinetJobsTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun open(link: String): ActivityScenario<MainActivity> = ActivityScenario.launch(
        Intent(Intent.ACTION_VIEW, Uri.parse(link), ApplicationProvider.getApplicationContext(), MainActivity::class.java))

    @Test fun dashboardOpens() {
        JobSession.signedIn(JobSession.newAccount()).close()
        open("raldenor://investor").use {
            JobSession.waitFor(3000) { false.also { } || true }
            compose.waitForIdle()
            println("TREE1 " + compose.onRoot(useUnmergedTree = true).printToString(maxDepth = 60))
        }
        open("raldenor://investor/buy").use {
            compose.waitForIdle()
            println("TREE2 " + compose.onRoot(useUnmergedTree = true).printToString(maxDepth = 60))
        }
    }
}
