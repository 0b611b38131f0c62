package com.raldenor.feature.inbox

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.Lifecycle
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.raldenor.app.MainActivity
import com.raldenor.app.lifecycle.MessagingConnectionManager
import com.raldenor.core.common.R as CR
import com.raldenor.feature.JobSession
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.JobSession.waitFor
import com.raldenor.feature.auth.AppDriver
import com.raldenor.testing.TestBackend
import java.awt.image.BufferedImage
import java.io.File
import java.math.BigDecimal
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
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

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private fun conv(token: String, type: String, vararg ids: String, name: String? = null) = call("POST", "api/v2/messaging/conversations", token,
        """{"type":"$type","participant_user_ids":[${ids.joinToString { "\"$it\"" }}]${name?.let { ",\"group_name\":\"$it\"" } ?: ""}}""")["id"].asString
    private fun say(token: String, convId: String, text: String) = call("POST", "api/v2/messaging/conversations/$convId/messages", token, """{"text_content":"$text"}""")["id"].asString
    /** Lets the main-thread debounce delays (reactions, search) run out. */
    private fun debounce() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    private fun InboxViewModel.open(convId: String): ChatMessagesState {
        onIntent(InboxIntent.SelectConversation(convId))
        waitFor { state.value.chatMessagesState.selectedConversationId == convId && !state.value.chatMessagesState.isLoading }
        return state.value.chatMessagesState
    }

    /** The manifest's startup provider (lifecycle); Robolectric starts no providers, and AppInitializer keeps one instance a JVM. */
    private fun startProcessLifecycle() {
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(InitializationProvider::class.java)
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
        val convId = conv(aliceToken, "direct", id(bob))
        JobSession.signedIn(bob).use { scenario ->
            val vm = scenario.vm<InboxViewModel>()
            vm.onIntent(InboxIntent.SelectConversation(convId))
            waitFor { vm.state.value.chatMessagesState.selectedConversationId == convId && !vm.state.value.chatMessagesState.isLoading }
            waitFor { server.sockets.any { it.userId == id(bob) && it.kind == "messaging" } }

            say(aliceToken, convId, "Hi from Alice")
            waitFor { vm.state.value.chatMessagesState.messages.any { it.text == "Hi from Alice" } }
        }
    }

    /** L4: dashboard → inbox menu → Create group → two people → Next → a name → Create (a blank name creates nothing); then a member is added and the group left. */
    @Test fun groupIsCreatedMemberAddedAndLeft() {
        val alice = JobSession.newAccount(); val bob = JobSession.newAccount(); val carol = JobSession.newAccount(); val dave = JobSession.newAccount()
        val d = AppDriver(compose)
        d.launchToLogin().use { scenario ->
            d.logIn(alice, JobSession.PASSWORD); d.waitText(CR.string.role_selection_title); d.click(CR.string.role_provider_title)
            fun tap(text: String) { d.waitText(text); compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick) }
            // The bottom bar's wheel shows two tabs at a time; its next button brings the inbox's.
            compose.waitUntil(15_000) { compose.onAllNodes(hasContentDescription(d.s(com.raldenor.R.string.nav_next_items))).fetchSemanticsNodes().isNotEmpty() }
            repeat(3) { if (compose.onAllNodes(hasTestTag("nav_inbox")).fetchSemanticsNodes().isEmpty()) compose.onNode(hasContentDescription(d.s(com.raldenor.R.string.nav_next_items))).performClick() }
            compose.onNode(hasTestTag("nav_inbox")).performClick()
            compose.waitUntil(15_000) { compose.onAllNodes(hasContentDescription(d.s(R.string.inbox_cd_menu))).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasContentDescription(d.s(R.string.inbox_cd_menu))).performClick()
            tap(d.s(R.string.inbox_menu_create_group))
            for (who in listOf(bob, carol)) {
                compose.onNode(hasSetTextAction()).apply { performTextClearance(); performTextInput(who.substringBefore("@")) }; debounce()
                tap("@" + who.substringBefore("@"))
            }
            tap(d.s(R.string.inbox_next))
            tap(d.s(R.string.inbox_group_create)) // a blank name: nothing is created, the step stays
            compose.onNode(hasSetTextAction()).performTextInput("Night shift")
            tap(d.s(R.string.inbox_group_create))
            waitFor { server.conversations.values.any { it.groupName == "Night shift" } }
            val convId = server.conversations.values.single { it.type == "group" && id(alice) in it.members }.id
            assertEquals(setOf(id(alice), id(bob), id(carol)), server.conversations[convId]!!.members)
            compose.waitUntil(15_000) { compose.onAllNodes(hasTestTag("input_inbox_message")).fetchSemanticsNodes().isNotEmpty() } // the new group's chat opens
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.waitUntil(15_000) { compose.onAllNodes(hasTestTag("input_inbox_message")).fetchSemanticsNodes().isEmpty() && d.shown("Night shift") } // listed

            val vm = scenario.vm<InboxViewModel>()
            vm.onIntent(InboxIntent.GroupAddMemberUserIdChanged(id(dave)))
            vm.onIntent(InboxIntent.AddGroupMember(convId))
            waitFor { id(dave) in server.conversations[convId]!!.members }
            vm.onIntent(InboxIntent.LeaveGroup(convId))
            waitFor { server.conversations[convId]!!.members == setOf(id(bob), id(carol), id(dave)) && vm.state.value.conversationListState.conversations.none { it.id == convId } }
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

    @Test fun markAllReadKeepsNotificationsRead() {
        val alice = JobSession.newAccount()
        val ids = listOf(server.notify(alice, "system", "Maintenance", "At noon"), server.notify(alice, "wallet", "Deposit", "10 USDT arrived"))
        JobSession.signedIn(alice).use { scenario ->
            val vm = scenario.vm<NotificationCenterViewModel>()
            waitFor { vm.state.value.unreadCount == 2 }
            vm.onIntent(NotifIntent.MarkAllRead)
            waitFor { vm.state.value.unreadCount == 0 }
            vm.onIntent(NotifIntent.Refresh) // what the server keeps
            waitFor { !vm.state.value.isRefreshing }
            assertEquals(ids.reversed().map { it to true }, vm.state.value.items.map { it.id to it.is_read })
        }
    }

    @Test fun ownMessageJustSentIsEditedAndDeletedFromItsMenu() {
        val alice = JobSession.newAccount(); val bob = JobSession.newAccount()
        val dm = conv(token(alice), "direct", id(bob))
        JobSession.signedIn(alice).close()
        ActivityScenario.launch<MainActivity>(Intent(Intent.ACTION_VIEW, Uri.parse("raldenor://messenger/chat/$dm"), app, MainActivity::class.java)).use {
            val messages = server.conversations[dm]!!.messages
            fun tap(text: String) { compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().size == 1 }
                compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick) } // the sheet's popup takes no routed touches here
            fun menu(text: String) { compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().size == 1 }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); compose.onNodeWithText(text).performTouchInput { longClick() } }
            compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasSetTextAction()).performTextInput("Ship it")
            compose.onNodeWithContentDescription(app.getString(R.string.messaging_send)).performClick()
            compose.waitUntil(10_000) { messages.size == 1 }
            menu("Ship it"); tap(app.getString(R.string.inbox_context_edit))
            compose.onNode(hasSetTextAction()).apply { performTextClearance(); performTextInput("Ship it today") }
            compose.onNodeWithContentDescription(app.getString(R.string.inbox_cd_confirm_edit)).performClick()
            compose.waitUntil(10_000) { messages[0].get("text_content")?.asString == "Ship it today" }
            menu("Ship it today"); tap(app.getString(R.string.inbox_delete)); tap(app.getString(R.string.inbox_delete))
            compose.waitUntil(10_000) { messages[0]["is_deleted"].asBoolean }
        }
    }

    @Test fun inboxListsUnreadCountsAndFilters() {
        val alice = JobSession.newAccount(); val bob = JobSession.newAccount()
        val bobToken = token(bob)
        val dm = conv(bobToken, "direct", id(alice)); val group = conv(bobToken, "group", id(alice), name = "Crew")
        say(bobToken, dm, "ping 1"); say(bobToken, dm, "ping 2"); say(bobToken, group, "crew hello")
        JobSession.signedIn(alice).use { scenario ->
            val vm = scenario.vm<InboxViewModel>()
            fun rows() = vm.state.value.conversationListState.conversations.associate { it.id to it.unreadCount }
            waitFor { rows() == mapOf(dm to 2L, group to 1L) }
            assertEquals("ping 2", vm.state.value.conversationListState.conversations.first { it.id == dm }.lastMessageText)
            vm.onIntent(InboxIntent.ChangeFilter(ConversationFilter.GROUP))
            waitFor { rows().keys == setOf(group) }
            vm.onIntent(InboxIntent.ChangeFilter(ConversationFilter.DIRECT))
            waitFor { rows().keys == setOf(dm) }
            vm.onIntent(InboxIntent.MarkConversationRead(dm))
            waitFor { server.conversations[dm]!!.lastRead[id(alice)] == 2L }
            vm.onIntent(InboxIntent.LoadConversations)
            waitFor { rows() == mapOf(dm to 0L) }
        }
    }

    @Test fun messageIsRepliedEditedReactedForwardedAndDeleted() {
        val alice = JobSession.newAccount(); val bob = JobSession.newAccount()
        val aliceToken = token(alice)
        val dm = conv(aliceToken, "direct", id(bob)); val group = conv(aliceToken, "group", id(bob), name = "Ops")
        val first = say(aliceToken, dm, "Deploy at five")
        JobSession.signedIn(alice).use { scenario ->
            val vm = scenario.vm<InboxViewModel>()
            val messages = server.conversations[dm]!!.messages
            fun shown() = vm.state.value.chatMessagesState.messages.first { it.id == first }
            val msg = vm.open(dm).messages.single()
            vm.onIntent(InboxIntent.SetReplyTo(msg)); vm.onIntent(InboxIntent.DraftChanged("Make it six")); vm.onIntent(InboxIntent.SendDraft)
            waitFor { messages.size == 2 && vm.state.value.chatMessagesState.messages.any { it.replyToMessageId == first && it.seq == 2L } }
            assertEquals("Deploy at five", messages[1]["reply_to_text"].asString)

            vm.onIntent(InboxIntent.StartEditMessage(msg)); vm.onIntent(InboxIntent.EditMessageTextChanged("Deploy at six"))
            vm.onIntent(InboxIntent.ConfirmEditMessage(dm, first))
            waitFor { shown().text == "Deploy at six" && shown().editedAt != null }
            vm.onIntent(InboxIntent.AddReaction(dm, first, "👍")); debounce()
            waitFor { server.conversations[dm]!!.reactions[first]?.get("👍") == setOf(id(alice)) }

            vm.onIntent(InboxIntent.ForwardMessage(shown())); vm.onIntent(InboxIntent.ConfirmForward(group))
            waitFor { server.conversations[group]!!.messages.any { it["text_content"].asString == "Deploy at six" } }
            assertEquals(first, server.conversations[group]!!.messages.single()["metadata"].asJsonObject["forwarded_from_message_id"].asString)

            vm.onIntent(InboxIntent.DeleteMessage(dm, first))
            waitFor { messages[0]["is_deleted"].asBoolean && shown().isDeleted }
            assertEquals(null, vm.state.value.errorUiState.message)
        }
    }

    @Test fun imageAndFileAreUploadedAndSentAsAttachments() {
        val alice = JobSession.newAccount(); val bob = JobSession.newAccount()
        val dm = conv(token(alice), "direct", id(bob))
        val file = File(app.cacheDir, "invoice.pdf").apply { writeText("%PDF-1.4 invoice 42") }
        val photo = File(app.cacheDir, "photo.png").also { ImageIO.write(BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", it) }
        JobSession.signedIn(alice).use { scenario ->
            val vm = scenario.vm<InboxViewModel>()
            fun draft() = vm.state.value.draftInputState
            vm.open(dm)
            vm.onIntent(InboxIntent.AttachImage(Uri.fromFile(photo).toString()))
            waitFor { draft().pendingAttachmentUrls.size == 1 && !draft().isUploadingImage }
            vm.onIntent(InboxIntent.AttachFile(Uri.fromFile(file).toString()))
            waitFor { draft().pendingAttachmentUrls.size == 2 && !draft().isUploadingImage }
            assertEquals(null, vm.state.value.errorUiState.message)
            val urls = draft().pendingAttachmentUrls
            vm.onIntent(InboxIntent.SendDraft)
            waitFor { vm.state.value.chatMessagesState.messages.any { m -> m.seq == 1L && m.attachmentUrls == urls } }
            val sent = server.conversations[dm]!!.messages.single()["attachments"].asJsonArray.map { it.asJsonObject }
            assertEquals(listOf("image/webp", "application/octet-stream"), sent.map { it["mime_type"].asString })
            assertEquals(listOf("image", "file"), sent.map { it["kind"].asString })
            assertEquals(file.length(), sent[1]["size_bytes"].asLong)
        }
    }

    @Test fun dmRequestsAreRejectedAndAccepted() {
        val alice = JobSession.newAccount(); val bob = JobSession.newAccount(); val carol = JobSession.newAccount()
        fun request(from: String) = call("POST", "api/v2/messaging/dm/requests", token(from), """{"to_user_id":"${id(alice)}","intro_text":"Hi, I am $from"}""")
        val fromBob = request(bob); val fromCarol = request(carol)["id"].asString
        JobSession.signedIn(alice).use { scenario ->
            val vm = scenario.vm<InboxViewModel>()
            fun incoming() = vm.state.value.dmRequestsState.incomingRequests
            vm.onIntent(InboxIntent.ChangeFilter(ConversationFilter.REQUESTS))
            waitFor { incoming().map { it.id }.toSet() == setOf(fromBob["id"].asString, fromCarol) }
            assertEquals("Hi, I am $bob", incoming().first { it.fromUserId == id(bob) }.introText)

            vm.onIntent(InboxIntent.RejectDmRequest(fromCarol))
            waitFor { incoming().map { it.id } == listOf(fromBob["id"].asString) }
            vm.onIntent(InboxIntent.AcceptDmRequest(fromBob["id"].asString))
            waitFor { vm.state.value.chatMessagesState.selectedConversationId == fromBob["conversation_id"].asString && incoming().isEmpty() }
            vm.onIntent(InboxIntent.ChangeFilter(ConversationFilter.DIRECT))
            waitFor { vm.state.value.conversationListState.conversations.map { it.participantUserIds } == listOf(listOf(id(bob))) }
        }
    }

    @Test fun conversationIsPinnedMutedReportedAndArchived() {
        val alice = JobSession.newAccount(); val bob = JobSession.newAccount(); val carol = JobSession.newAccount()
        val aliceToken = token(alice)
        val withCarol = conv(aliceToken, "direct", id(carol)); say(aliceToken, withCarol, "hi carol")
        val withBob = conv(aliceToken, "direct", id(bob)); say(aliceToken, withBob, "hi bob")
        JobSession.signedIn(alice).use { scenario ->
            val vm = scenario.vm<InboxViewModel>()
            fun list() = vm.state.value.conversationListState.conversations
            waitFor { list().map { it.id } == listOf(withBob, withCarol) }
            vm.onIntent(InboxIntent.PinConversation(withCarol, true))
            waitFor { list().first().id == withCarol && server.conversations[withCarol]!!.has(id(alice), "pinned") }
            vm.onIntent(InboxIntent.ToggleMute(withBob, true))
            waitFor { list().first { it.id == withBob }.isMuted && server.conversations[withBob]!!.has(id(alice), "muted") }

            vm.onIntent(InboxIntent.ReportConversation(withBob, "  "))
            assertEquals(app.getString(R.string.inbox_error_report_reason), vm.state.value.errorUiState.message)
            vm.onIntent(InboxIntent.ReportConversation(withBob, "Spam links"))
            waitFor { server.conversations[withBob]!!.reports.singleOrNull()?.get("reason")?.asString == "Spam links" }

            vm.onIntent(InboxIntent.ArchiveConversation(withBob))
            waitFor { list().map { it.id } == listOf(withCarol) }
            vm.onIntent(InboxIntent.ChangeFilter(ConversationFilter.ARCHIVED))
            waitFor { list().map { it.id } == listOf(withBob) && list().single().isMuted }
        }
    }

    @Test fun moneySentInChatMovesBalancesAndShowsInChat() {
        val alice = JobSession.newAccount(); val bob = JobSession.newAccount()
        server.credit(alice, "PNODE", BigDecimal("10"))
        val dm = conv(token(alice), "direct", id(bob))
        JobSession.signedIn(alice).use { scenario ->
            val vm = scenario.vm<InboxViewModel>()
            fun sheet() = vm.state.value.transferSheetState
            vm.open(dm)
            vm.onIntent(InboxIntent.OpenTransferSheet)
            waitFor { sheet().balanceRaw == 1_000_000_000L }
            vm.onIntent(InboxIntent.SendTransfer(dm, id(bob), "PNODE", 2_000_000_000L))
            waitFor { sheet().error != null }
            assertEquals(app.getString(R.string.transfer_error_insufficient), sheet().error)

            vm.onIntent(InboxIntent.SendTransfer(dm, id(bob), "PNODE", 250_000_000L))
            waitFor { sheet().success }
            assertEquals(0, BigDecimal("7.5").compareTo(server.userByLogin(alice)!!.balances["PNODE"]))
            assertEquals(0, BigDecimal("2.5").compareTo(server.userByLogin(bob)!!.balances["PNODE"]))
            waitFor { vm.state.value.chatMessagesState.messages.any { it.transferMeta?.netAmountRaw == 250_000_000L } }
        }
    }

    /** The sheet holds the whole balance in raw units, so sending all of it is not refused as too much. */
    @Test fun transferSheetHoldsTheWholeBalance() {
        val alice = JobSession.newAccount(); val bob = JobSession.newAccount()
        server.credit(alice, "PNODE", BigDecimal("0.29"))
        val dm = conv(token(alice), "direct", id(bob))
        JobSession.signedIn(alice).use { scenario ->
            val vm = scenario.vm<InboxViewModel>()
            vm.open(dm)
            vm.onIntent(InboxIntent.OpenTransferSheet)
            waitFor { vm.state.value.transferSheetState.balanceRaw == 29_000_000L }
        }
    }

    @Test fun directoryFindsUserAndStartsConversation() {
        val alice = JobSession.newAccount(); val bob = JobSession.newAccount()
        JobSession.signedIn(alice).use { scenario ->
            val dir = scenario.vm<ContactDirectoryViewModel>()
            waitFor { !dir.state.value.isLoading } // the first page, so it can't land after the search
            dir.setQuery(bob.substringBefore("@")); debounce()
            waitFor { dir.state.value.users.map { it.id } == listOf(id(bob)) }
            dir.startChat(id(bob))
            waitFor { dir.state.value.openChatId != null }
            assertEquals(setOf(id(alice), id(bob)), server.conversations[dir.state.value.openChatId]!!.members)
        }
    }

    @Test fun messageWhileInBackgroundPostsSystemNotification() {
        val alice = JobSession.newAccount(); val bob = JobSession.newAccount()
        val bobToken = token(bob)
        val dm = conv(bobToken, "direct", id(alice))
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        startProcessLifecycle()
        JobSession.signedIn(alice).use { scenario ->
            scenario.onActivity { it.messagingConnectionManager.onLogin() } // the login screen's onPostLogin (the test signs in through its ViewModel)
            waitFor(20_000) { server.sockets.count { it.userId == id(alice) && it.kind == "messaging" } >= 2 } // the inbox's and support's sockets
            scenario.onActivity { assertEquals(MessagingConnectionManager.Mode.FOREGROUND, it.messagingConnectionManager.mode.value) }
            scenario.moveToState(Lifecycle.State.CREATED)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // ProcessLifecycleOwner reports the stop after 700 ms
            say(bobToken, dm, "Are you there?")
            val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
            waitFor { nm.allNotifications.any { it.extras.getString(Notification.EXTRA_TEXT) == "Are you there?" } }
            assertEquals(bob.substringBefore("@"), nm.allNotifications.first { it.extras.getString(Notification.EXTRA_TEXT) == "Are you there?" }
                .extras.getString(Notification.EXTRA_TITLE))
            Thread.sleep(500) // the support socket's copy of the DM, had it raised anything
            assertTrue(nm.allNotifications.none { it.extras.getString(Notification.EXTRA_TITLE) == app.getString(com.raldenor.R.string.notif_support_title) })
        }
    }

    /** L9: a server's low pay-as-you-go balance in the background posts its name and hours left. */
    @Test fun lowServerBalanceInBackgroundPostsHoursRemaining() {
        val alice = JobSession.newAccount()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        startProcessLifecycle()
        JobSession.signedIn(alice).use { scenario ->
            scenario.onActivity { it.messagingConnectionManager.onLogin() }
            waitFor(20_000) { server.sockets.count { it.userId == id(alice) && it.kind == "messaging" } >= 2 }
            scenario.moveToState(Lifecycle.State.CREATED)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            server.sockets.filter { it.userId == id(alice) && it.kind == "messaging" }.forEach { server.send(it,
                server.obj("event" to "customer.payg_low_balance", "payload" to server.obj("server_name" to "db1", "hours_remaining" to "3"))) }
            val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
            waitFor { nm.allNotifications.any { it.extras.getString(Notification.EXTRA_TITLE) == "⚠️ db1: ~3h remaining" } }
        }
    }

    /** A7: a message arriving in the foreground shows its banner; a tap opens that conversation (its chat, not the inbox list). */
    @Test fun messageBannerOpensItsConversation() {
        val alice = JobSession.newAccount(); val bob = JobSession.newAccount()
        val bobToken = token(bob)
        val dm = conv(bobToken, "direct", id(alice))
        startProcessLifecycle()
        JobSession.signedIn(alice).use { scenario ->
            scenario.onActivity { it.messagingConnectionManager.onLogin() }
            waitFor(20_000) { server.sockets.count { it.userId == id(alice) && it.kind == "messaging" } >= 2 } // the inbox's, not only support's
            say(bobToken, dm, "Lunch at one?")
            compose.waitUntil(15_000) { compose.onAllNodesWithText("Lunch at one?").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Lunch at one?").performClick()
            compose.waitUntil(15_000) { compose.onAllNodes(hasTestTag("input_inbox_message")).fetchSemanticsNodes().isNotEmpty() }
            waitFor { server.sockets.count { it.userId == id(alice) && it.kind == "messaging" } == 2 } // the login's forceReconnect leaves no second pair
            // The process lifecycle outlives the test: the app goes to the background, as a later test expects it.
            scenario.moveToState(Lifecycle.State.CREATED); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
    }
}
