package com.raldenor.feature.profile

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.feature.auth.AppDriver
import com.raldenor.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Edit profile (job O2) from MainActivity against the stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ProfileJobsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = AppDriver(compose)
    companion object { @JvmStatic @BeforeClass fun backend() { TestBackend.server } }

    /** The top bar's edit action: an icon button with no label. */
    private val editAction = SemanticsMatcher("unlabelled top-bar button") {
        it.config.getOrNull(SemanticsProperties.Role) == Role.Button && it.children.isEmpty() && it.boundsInRoot.top < 64f
    }

    @Test
    fun editedProfileIsSaved(): Unit = with(app) {
        launchLoggedIn("edit@example.com").use {
            compose.onNode(hasContentDescription(s(com.raldenor.core.common.R.string.dashboard_action_profile))).performClick()
            waitText(R.string.profile_tab_overview)
            compose.onNode(editAction, useUnmergedTree = true).performClick()
            waitText(R.string.profile_save_changes)
            type(1, "Ada Lovelace"); click(R.string.profile_save_changes)
            compose.waitUntil(15_000) { !shown(R.string.profile_save_changes) }
            waitText(R.string.profile_tab_overview); waitText("Ada Lovelace")
            assertEquals("Ada Lovelace", server.userByLogin("edit@example.com")!!.profile["display_name"].asString)
        }
    }
}
