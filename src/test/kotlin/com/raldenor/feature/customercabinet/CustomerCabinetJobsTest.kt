package com.raldenor.feature.customercabinet

import android.content.Context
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

/** Customer cabinet home (job G1) opened by raldenor://customer for a signed-in user, against the stand-in. */
@RunWith(AndroidJUnit4::class)
class CustomerCabinetJobsTest {
    companion object { @BeforeClass @JvmStatic fun backend() { TestBackend.server } }

    @get:Rule val compose = createEmptyComposeRule()
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    private fun waitText(id: Int) = compose.waitUntil(10_000) { compose.onAllNodesWithText(ctx.getString(id)).fetchSemanticsNodes().isNotEmpty() }

    @Test fun opensWithItsTabs() {
        JobSession.signedIn(JobSession.newAccount()).close()
        ActivityScenario.launch<MainActivity>(Intent(Intent.ACTION_VIEW, Uri.parse("raldenor://customer"), ctx, MainActivity::class.java)).use {
            waitText(R.string.cabinet_title)
            waitText(R.string.cabinet_tab_servers)
            waitText(R.string.cabinet_tab_api_keys)
            // The stand-in holds no rented servers for a new account.
            waitText(R.string.cabinet_no_servers_title)
        }
    }
}
