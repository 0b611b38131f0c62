package com.raldenor.feature.referral

import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.app.MainActivity
import com.raldenor.feature.JobSession
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.JobSession.waitFor
import com.raldenor.feature.auth.register.RegisterIntent
import com.raldenor.feature.auth.register.RegisterViewModel
import com.raldenor.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ReferralJobsTest {
    private fun user(email: String) = TestBackend.server.users.values.first { it.email == email }

    @Test fun referralScreenShowsCodeAndShareLink() {
        val alice = JobSession.newAccount()
        val code = user(alice).referralCode
        JobSession.signedIn(alice).use { scenario ->
            val vm = scenario.vm<ReferralViewModel>()
            waitFor { vm.state.value.code?.code?.isNotBlank() == true }
            assertEquals(code, vm.state.value.code!!.code)
            assertEquals("https://referrals.example/r/$code", vm.state.value.code!!.link)
        }
    }

    @Test fun joinLinkReferralIsSentWithRegistration() {
        val referrer = user(JobSession.newAccount()).referralCode
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .setAction(Intent.ACTION_VIEW).setData(Uri.parse("raldenor://join?ref=$referrer"))
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            val vm = scenario.vm<RegisterViewModel>()
            assertEquals(referrer, vm.state.value.referralCode)
            vm.onIntent(RegisterIntent.EmailChanged("newbie@test.example"))
            vm.onIntent(RegisterIntent.UsernameChanged("newbie"))
            vm.onIntent(RegisterIntent.PasswordChanged(JobSession.PASSWORD))
            vm.onIntent(RegisterIntent.ConfirmPasswordChanged(JobSession.PASSWORD))
            vm.onIntent(RegisterIntent.RegisterClicked)
            waitFor { TestBackend.server.users.values.any { it.email == "newbie@test.example" } && !vm.state.value.isLoading }
            assertNull(vm.state.value.generalError)
            assertEquals(referrer, user("newbie@test.example").referredWith)
        }
    }
}
