package com.raldenor.feature.auth

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.raldenor.app.MainActivity
import com.raldenor.core.common.R
import com.raldenor.testing.TestBackend
import java.net.HttpURLConnection
import java.net.URL

/** Drives MainActivity as a user would, against the API stand-in (job tests of auth, profile, settings). */
class AppDriver(val compose: ComposeTestRule) {
    val server = TestBackend.server
    val ctx: Context = ApplicationProvider.getApplicationContext()
    fun s(id: Int) = ctx.getString(id)

    fun shown(t: String) = compose.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty()
    fun shown(id: Int) = shown(s(id))
    fun waitText(id: Int) = waitText(s(id))
    fun waitText(t: String) = try {
        compose.waitUntil(15_000) { shown(t) }
    } catch (e: Throwable) { println(compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE)); throw e }
    fun click(id: Int) = click(s(id))
    /** Clicks the text, skipping copies in the closed drawer (laid out off screen to the left). */
    fun click(t: String) {
        fun onScreen() = compose.onAllNodesWithText(t).fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.left >= 0f }
        compose.waitUntil(15_000) { onScreen() >= 0 }
        val i = onScreen()
        compose.onAllNodesWithText(t)[i].apply { runCatching { performScrollTo() } }.performClick()
    }
    /** Types into the screen's [i]-th text field (labels sit beside the fields, not on them). */
    fun type(i: Int, text: String) =
        compose.onAllNodes(hasSetTextAction())[i].apply { runCatching { performScrollTo() } }.performTextInput(text)

    /** Launches the app and passes onboarding (DataStore keeps it done across tests in one JVM); Login shows. */
    fun launchToLogin(): ActivityScenario<MainActivity> {
        val sc = ActivityScenario.launch(MainActivity::class.java)
        compose.waitUntil(15_000) { shown(R.string.onboarding_skip) || shown(R.string.login_button) }
        if (shown(R.string.onboarding_skip)) click(R.string.onboarding_skip)
        waitText(R.string.login_button)
        return sc
    }

    fun logIn(email: String, pw: String) {
        type(0, email); type(1, pw); click(R.string.login_button)
    }

    /** An account held by the stand-in, made through its own register path. */
    fun account(email: String, pw: String = "Secret123!") {
        val c = URL("${server.baseUrl}api/v1/auth/register").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true; c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write("""{"email":"$email","password":"$pw"}""".toByteArray()) }
        check(c.responseCode == 201)
    }

    /** A new account logged in through the Login screen, taking [role] on Role selection; its home shows. */
    fun launchLoggedIn(email: String, role: Int = R.string.role_provider_title): ActivityScenario<MainActivity> {
        account(email)
        return launchToLogin().also {
            logIn(email, "Secret123!"); waitText(R.string.role_selection_title); click(role)
            compose.waitUntil(15_000) { !shown(R.string.role_selection_title) }
        }
    }
}
