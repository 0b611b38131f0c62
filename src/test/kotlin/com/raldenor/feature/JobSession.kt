package com.raldenor.feature

import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.raldenor.app.MainActivity
import com.raldenor.feature.auth.login.LoginIntent
import com.raldenor.feature.auth.login.LoginViewModel
import com.raldenor.testing.TestBackend
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import org.junit.Assert.assertNull
import org.robolectric.Shadows.shadowOf

/** Shared step of the job tests: accounts on the stand-in, and MainActivity signed in through its Login ViewModel. */
object JobSession {
    const val PASSWORD = "secret-pass-1"

    /** Registers a fresh account on the stand-in; returns its email. */
    fun newAccount(): String {
        val name = "u" + UUID.randomUUID().toString().take(8)
        val c = URL(TestBackend.server.baseUrl + "api/v1/auth/register").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true; c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write("""{"email":"$name@test.example","password":"$PASSWORD","username":"$name"}""".toByteArray()) }
        check(c.responseCode == 201) { "register: ${c.responseCode}" }
        return "$name@test.example"
    }

    fun signedIn(email: String): ActivityScenario<MainActivity> {
        TestBackend.server
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        val login = scenario.vm<LoginViewModel>()
        login.onIntent(LoginIntent.EmailChanged(email))
        login.onIntent(LoginIntent.PasswordChanged(PASSWORD))
        login.onIntent(LoginIntent.LoginClicked)
        waitFor { !login.state.value.isLoading }
        assertNull(login.state.value.generalError)
        return scenario
    }

    inline fun <reified T : ViewModel> ActivityScenario<MainActivity>.vm(): T {
        var vm: T? = null
        onActivity { vm = ViewModelProvider(it)[T::class.java] }
        return vm!!
    }

    /** Runs the main looper (where the ViewModels work) until [cond] holds; network runs on IO threads. */
    fun waitFor(timeoutMs: Long = 10_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "condition not met in ${timeoutMs}ms" }
            Thread.sleep(20)
        }
    }
}
