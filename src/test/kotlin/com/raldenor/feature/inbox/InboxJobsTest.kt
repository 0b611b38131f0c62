package com.raldenor.feature.inbox

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.feature.JobSession
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.JobSession.waitFor
import com.raldenor.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class InboxJobsTest {
    companion object { @BeforeClass @JvmStatic fun backend() { TestBackend.server } }

    @get:Rule val compose = createEmptyComposeRule()

    @Test fun messageSentInDirectConversationIsListed() {
        val alice = JobSession.newAccount(); val bob = JobSession.newAccount()
        val bobId = TestBackend.server.userByLogin(bob)!!.id
        JobSession.signedIn(alice).use { scenario ->
            val vm = scenario.vm<InboxViewModel>()
            vm.onIntent(InboxIntent.StartDmWithUser(bobId))
            waitFor { vm.state.value.chatMessagesState.selectedConversationId != null && !vm.state.value.chatMessagesState.isLoading }
            val convId = vm.state.value.chatMessagesState.selectedConversationId!!

            vm.onIntent(InboxIntent.DraftChanged("Hello Bob"))
            vm.onIntent(InboxIntent.SendDraft)
            waitFor { TestBackend.server.conversations[convId]!!.messages.isNotEmpty() }
            vm.onIntent(InboxIntent.SelectConversation(convId))
            waitFor { vm.state.value.chatMessagesState.messages.any { it.text == "Hello Bob" && it.seq > 0 } }
            assertEquals(setOf(TestBackend.server.userByLogin(alice)!!.id, bobId), TestBackend.server.conversations[convId]!!.members)
        }
    }
}
