package com.raldenor.feature.inbox

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.raldenor.feature.JobSession
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.JobSession.waitFor
import com.raldenor.testing.TestBackend
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.server.notify

@RunWith(AndroidJUnit4::class)
class InboxJobsTest {
    companion object { @BeforeClass @JvmStatic fun backend() { TestBackend.server } }

    @get:Rule val compose = createEmptyComposeRule()

    private val server get() = TestBackend.server
    private fun id(email: String) = server.userByLogin(email)!!.id

    /** The other member's own device: a plain HTTP call to the stand-in. */
    private fun call(method: String, path: String, token: String?, body: String): JsonObject {
        val c = URL(server.baseUrl + path).openConnection() as HttpURLConnection
        c.requestMethod = method; c.doOutput = true; c.setRequestProperty("Content-Type", "application/json")
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        c.outputStream.use { it.write(body.toByteArray()) }
        return JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject
    }

    private fun token(email: String) = call("POST", "api/v1/auth/login", null, """{"email":"$email","password":"${JobSession.PASSWORD}"}""")
        .getAsJsonObject("token_pair")["access_token"].asString

    @Test fun messageSentInDirectConversationIsListed() {
        val alice = JobSession.newAccount(); val bob = JobSession.newAccount()
        val bobId = id(bob)
        JobSession.signedIn(alice).use { scenario ->
            val vm = scenario.vm<InboxViewModel>()
            vm.onIntent(InboxIntent.StartDmWithUser(bobId))
            waitFor { vm.state.value.chatMessagesState.selectedConversationId != null && !vm.state.value.chatMessagesState.isLoading }
            val convId = vm.state.value.chatMessagesState.selectedConversationId!!

            vm.onIntent(InboxIntent.DraftChanged("Hello Bob"))
            vm.onIntent(InboxIntent.SendDraft)
            waitFor { server.conversations[convId]!!.messages.isNotEmpty() }
            vm.onIntent(InboxIntent.SelectConversation(convId))
            waitFor { vm.state.value.chatMessagesState.messages.any { it.text == "Hello Bob" && it.seq > 0 } }
            assertEquals(setOf(id(alice), bobId), server.conversations[convId]!!.members)
        }
    }

    @Test fun messageFromOtherMemberArrivesLiveOverWebSocket() {
        val alice = JobSession.newAccount(); val bob = JobSession.newAccount()
        val aliceToken = token(alice)
        val convId = call("POST", "api/v2/messaging/conversations", aliceToken, """{"type":"direct","participant_user_ids":["${id(bob)}"]}""")["id"].asString
        JobSession.signedIn(bob).use { scenario ->
            val vm = scenario.vm<InboxViewModel>()
            vm.onIntent(InboxIntent.SelectConversation(convId))
            waitFor { vm.state.value.chatMessagesState.selectedConversationId == convId && !vm.state.value.chatMessagesState.isLoading }
            waitFor { server.sockets.any { it.userId == id(bob) && it.kind == "messaging" } }

            call("POST", "api/v2/messaging/conversations/$convId/messages", aliceToken, """{"text_content":"Hi from Alice"}""")
            waitFor { vm.state.value.chatMessagesState.messages.any { it.text == "Hi from Alice" } }
        }
    }

    @Test fun groupIsCreatedAndMemberAdded() {
        val alice = JobSession.newAccount(); val bob = JobSession.newAccount(); val carol = JobSession.newAccount()
        JobSession.signedIn(alice).use { scenario ->
            val vm = scenario.vm<InboxViewModel>()
            vm.onIntent(InboxIntent.OpenCreateGroupDialog)
            vm.onIntent(InboxIntent.GroupCreateNameChanged("Night shift"))
            vm.onIntent(InboxIntent.GroupToggleParticipant(DirectUserSuggestionUi(id(bob), null, bob, null)))
            vm.onIntent(InboxIntent.CreateGroup)
            waitFor { vm.state.value.chatMessagesState.selectedConversationId != null }
            val convId = vm.state.value.chatMessagesState.selectedConversationId!!
            assertEquals("Night shift", server.conversations[convId]!!.groupName)

            vm.onIntent(InboxIntent.GroupAddMemberUserIdChanged(id(carol)))
            vm.onIntent(InboxIntent.AddGroupMember(convId))
            waitFor { id(carol) in server.conversations[convId]!!.members }
            assertEquals(setOf(id(alice), id(bob), id(carol)), server.conversations[convId]!!.members)
        }
    }

    @Test fun userIsBlocked() {
        val alice = JobSession.newAccount(); val bob = JobSession.newAccount()
        JobSession.signedIn(alice).use { scenario ->
            val vm = scenario.vm<InboxViewModel>()
            vm.onIntent(InboxIntent.BlockUser(id(bob)))
            waitFor { id(bob) in server.userByLogin(alice)!!.blocked }
            assertEquals(null, vm.state.value.errorUiState.message)
        }
    }

    @Test fun notificationIsMarkedRead() {
        val alice = JobSession.newAccount()
        val nid = server.notify(alice, "system", "Maintenance", "The network restarts at noon")
        JobSession.signedIn(alice).use { scenario ->
            val vm = scenario.vm<NotificationCenterViewModel>()
            waitFor { vm.state.value.items.any { it.id == nid } }
            assertEquals(1, vm.state.value.unreadCount)
            vm.onIntent(NotifIntent.MarkRead(nid))
            waitFor { server.userByLogin(alice)!!.inbox.single()["is_read"].asBoolean }
            assertTrue(vm.state.value.items.single().is_read)
            assertEquals(0, vm.state.value.unreadCount)
        }
    }
}
