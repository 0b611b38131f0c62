package com.raldenor.feature.support

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonParser
import com.raldenor.R
import com.raldenor.app.MainActivity
import com.raldenor.app.MainActivityViewModel
import com.raldenor.feature.JobSession
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.JobSession.waitFor
import com.raldenor.feature.support.article.ArticleViewModel
import com.raldenor.feature.support.helpcenter.HelpCenterViewModel
import com.raldenor.feature.support.model.TicketStatus
import com.raldenor.feature.support.newticket.NewTicketViewModel
import com.raldenor.feature.support.ticketlist.TicketListViewModel
import com.raldenor.testing.TestBackend
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.server.publishArticle

@RunWith(AndroidJUnit4::class)
class SupportJobsTest {
    companion object { @BeforeClass @JvmStatic fun backend() { TestBackend.server } }

    @get:Rule val compose = createEmptyComposeRule()

    private val server get() = TestBackend.server
    private fun tickets(email: String) = server.userByLogin(email)!!.id.let { me -> server.conversations.values.filter { it.type == "support" && me in it.members } }

    /** Support staff, assigned to the ticket (the console's Assign makes them a member), reply from their own device. */
    /** Files the ticket "Payout missing" through the new-ticket screen's view model and waits for it. */
    private fun fileTicket(scenario: ActivityScenario<MainActivity>, email: String) {
        val newTicket = scenario.vm<NewTicketViewModel>()
        newTicket.onIntent(NewTicketIntent.SelectCategory("technical"))
        newTicket.onIntent(NewTicketIntent.UpdateSubject("Payout missing"))
        newTicket.onIntent(NewTicketIntent.UpdateDescription("Yesterday's payout never reached my wallet"))
        newTicket.onIntent(NewTicketIntent.SubmitTicket)
        waitFor { tickets(email).isNotEmpty() && !newTicket.state.value.isSubmitting }
    }

    private fun staffSays(staff: String, ticketId: String, text: String) {
        fun post(path: String, body: String, token: String? = null) = (URL(server.baseUrl + path).openConnection() as HttpURLConnection).run {
            requestMethod = "POST"; doOutput = true; setRequestProperty("Content-Type", "application/json")
            token?.let { setRequestProperty("Authorization", "Bearer $it") }
            outputStream.use { it.write(body.toByteArray()) }
            JsonParser.parseString(inputStream.bufferedReader().readText()).asJsonObject
        }
        server.conversations[ticketId]!!.members += server.userByLogin(staff)!!.id
        val token = post("api/v1/auth/login", """{"email":"$staff","password":"${JobSession.PASSWORD}"}""").getAsJsonObject("token_pair")["access_token"].asString
        post("api/v2/messaging/conversations/$ticketId/messages", """{"text_content":"$text"}""", token)
    }

    @Test fun ticketWithoutSubjectIsRefusedAndSentOneIsListed() {
        val alice = JobSession.newAccount()
        JobSession.signedIn(alice).use { scenario ->
            val vm = scenario.vm<NewTicketViewModel>()
            vm.onIntent(NewTicketIntent.SelectCategory("technical"))
            vm.onIntent(NewTicketIntent.UpdateDescription("My node stopped earning after the last update"))
            vm.onIntent(NewTicketIntent.SubmitTicket)
            assertEquals("Subject is required", vm.state.value.subjectError)

            vm.onIntent(NewTicketIntent.UpdateSubject("Node offline"))
            vm.onIntent(NewTicketIntent.SubmitTicket)
            waitFor { tickets(alice).isNotEmpty() && !vm.state.value.isSubmitting }
            assertEquals("Node offline", tickets(alice).single().subject)

            val list = scenario.vm<TicketListViewModel>()
            waitFor { list.state.value.tickets.any { it.subject == "Node offline" && it.description.startsWith("My node stopped") } }
        }
    }

    @Test fun replyInTicketChatIsKeptAndTicketCloses() {
        val alice = JobSession.newAccount()
        JobSession.signedIn(alice).use { scenario ->
            val chat = scenario.vm<ChatViewModel>()
            chat.onIntent(ChatIntent.UpdateInput("Withdrawal stuck for two days"))
            chat.onIntent(ChatIntent.SendMessage)
            waitFor { chat.state.value.ticketId != null && !chat.state.value.isSending }
            val ticketId = chat.state.value.ticketId!!

            chat.onIntent(ChatIntent.UpdateInput("The transaction hash is 0xabc"))
            chat.onIntent(ChatIntent.SendMessage)
            waitFor { server.conversations[ticketId]!!.messages.size == 2 && !chat.state.value.isSending }
            staffSays(JobSession.newAccount(), ticketId, "We are looking into it")
            chat.onIntent(ChatIntent.LoadChat(ticketId))
            waitFor { !chat.state.value.isLoading && chat.state.value.messages.any { it.content == "We are looking into it" && it.seq == 3L } }
            assertEquals(listOf("Withdrawal stuck for two days" to SenderType.USER, "The transaction hash is 0xabc" to SenderType.USER,
                "We are looking into it" to SenderType.AGENT), chat.state.value.messages.map { it.content to it.senderType })

            chat.onIntent(ChatIntent.CloseTicket)
            waitFor { chat.state.value.ticketStatus == TicketStatus.CLOSED }
            assertEquals("closed", server.conversations[ticketId]!!.status)
        }
    }

    @Test fun helpArticleIsReadAndVotedHelpful() {
        val text = "Open the wallet, choose Withdraw and confirm with your password."
        val id = server.publishArticle("wallet", "How to withdraw", text)
        server.publishArticle("wallet", "Withdrawal fees", "Fees are shown before you confirm.")
        JobSession.signedIn(JobSession.newAccount()).use { scenario ->
            val help = scenario.vm<HelpCenterViewModel>()
            waitFor { help.state.value.categories.any { it.key == "wallet" && it.articleCount == 2 } }
            help.onIntent(HelpCenterIntent.SelectCategory("wallet"))
            waitFor { help.state.value.articles.map { it.title }.containsAll(listOf("How to withdraw", "Withdrawal fees")) }

            val article = scenario.vm<ArticleViewModel>()
            article.onIntent(ArticleIntent.LoadArticle(id))
            waitFor { article.state.value.article?.content == text }
            assertEquals(listOf("Withdrawal fees"), article.state.value.relatedArticles.map { it.title })
            scenario.vm<MainActivityViewModel>().navigateTo("support/article/$id") // the article's screen: its vote buttons show
            compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Not helpful").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithContentDescription("Helpful").performClick()
            waitFor { server.articles.first { it["id"].asString == id }["helpful_count"].asInt == 1 }
        }
    }

    @Test fun supportHubShowsOpenTicketsAndContext() {
        val alice = JobSession.newAccount()
        val article = server.publishArticle("node", "Node shows offline", "Restart the node from the dashboard.")
        JobSession.signedIn(alice).use { scenario ->
            val newTicket = scenario.vm<NewTicketViewModel>()
            for (subject in listOf("Payout missing", "Login loop")) {
                newTicket.onIntent(NewTicketIntent.SelectCategory("technical"))
                newTicket.onIntent(NewTicketIntent.UpdateSubject(subject))
                newTicket.onIntent(NewTicketIntent.UpdateDescription("Details about $subject for the support team"))
                newTicket.onIntent(NewTicketIntent.SubmitTicket)
                waitFor { tickets(alice).any { it.subject == subject } && !newTicket.state.value.isSubmitting }
            }
            tickets(alice).first { it.subject == "Login loop" }.status = "closed"

            val hub = scenario.vm<SupportViewModel>()
            waitFor { !hub.state.value.isLoading && hub.state.value.contextState.supportSummary != null }
            assertEquals(1, hub.state.value.openTicketsCount)
            assertEquals("automated", hub.state.value.contextState.responseMode)
            assertTrue(hub.state.value.contextState.supportSummary!!.startsWith("1 open tickets"))
            assertTrue(article in hub.state.value.contextState.suggestedArticleIds)
        }
    }

    /** A filter that matches none of the tickets keeps the filter chips, so All brings the list back. */
    @Test fun emptyTicketFilterKeepsTheChips() {
        val alice = JobSession.newAccount()
        val app = ApplicationProvider.getApplicationContext<Application>()
        JobSession.signedIn(alice).use { scenario ->
            fileTicket(scenario, alice)
            tickets(alice).single().status = "closed"
            scenario.vm<MainActivityViewModel>().navigateTo("support/tickets")
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Payout missing").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText(app.getString(com.raldenor.core.common.R.string.support_filter_open)).performClick()
            compose.onNodeWithText(app.getString(com.raldenor.core.common.R.string.support_filter_all)).performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Payout missing").fetchSemanticsNodes().isNotEmpty() }
        }
    }

    /** L9, M4: in the background, a staff reply on a ticket not opened this session and on one opened in its chat each raise the support-reply notification. */
    @Test fun staffRepliesInBackgroundRaiseSupportNotification() {
        val alice = JobSession.newAccount(); val staff = JobSession.newAccount()
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(InitializationProvider::class.java) // the process lifecycle (README: Limits of the host)
        JobSession.signedIn(alice).use { scenario ->
            fileTicket(scenario, alice)
            val notOpened = tickets(alice).single().id
            scenario.onActivity { it.messagingConnectionManager.onLogin() } // the login screen's onPostLogin
            waitFor(20_000) { server.sockets.count { it.userId == server.userByLogin(alice)!!.id && it.kind == "messaging" } >= 2 }
            val chat = scenario.vm<ChatViewModel>()
            chat.onIntent(ChatIntent.UpdateInput("Withdrawal stuck for two days"))
            chat.onIntent(ChatIntent.SendMessage)
            waitFor { chat.state.value.ticketId != null && !chat.state.value.isSending }
            scenario.moveToState(Lifecycle.State.CREATED)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // ProcessLifecycleOwner reports the stop after 700 ms
            val nm = app.getSystemService(NotificationManager::class.java)
            for (ticketId in listOf(notOpened, chat.state.value.ticketId!!)) {
                nm.cancelAll() // one support-reply notification replaces the last
                staffSays(staff, ticketId, "We are looking into it")
                waitFor { shadowOf(nm).allNotifications.any { it.extras.getString(Notification.EXTRA_TITLE) == app.getString(R.string.notif_support_title) } }
            }
        }
    }
}
