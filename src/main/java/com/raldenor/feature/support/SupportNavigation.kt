/*
 * Declares the support feature's route strings, `NavController` shortcuts that navigate to them,
 * and a `NavGraphBuilder` extension that registers a composable screen for each route. Screens
 * never call `navigate` directly; their callbacks, wired in `supportGraph`, call the shortcuts.
 * For chat and article, the shortcuts build a concrete path by inserting the id into the route
 * pattern, and the destination reads that id back from its back-stack arguments.
 */
package com.raldenor.feature.support

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.navOptions
import com.raldenor.feature.support.article.ArticleScreen
import com.raldenor.feature.support.helpcenter.HelpCenterScreen
import com.raldenor.feature.support.newticket.NewTicketScreen
import com.raldenor.feature.support.ticketlist.TicketListScreen

/** Routes of the support feature. */
const val SUPPORT_GRAPH_ROUTE = "support_graph"
const val SUPPORT_ROUTE = "support"
const val SUPPORT_TICKETS_ROUTE = "support/tickets"
const val SUPPORT_NEW_TICKET_ROUTE = "support/new_ticket"
/**
 * The `{ticketId}` placeholder must match the `navArgument` name in `supportGraph` and the path
 * that `navigateToChat` builds.
 */
const val SUPPORT_CHAT_ROUTE = "support/chat/{ticketId}"
const val SUPPORT_HELP_CENTER_ROUTE = "support/help"
const val SUPPORT_ARTICLE_ROUTE = "support/article/{articleId}"

fun NavController.navigateToSupport(navOptions: NavOptions? = null) =
    navigate(SUPPORT_ROUTE, navOptions)

fun NavController.navigateToTicketList(navOptions: NavOptions? = null) =
    navigate(SUPPORT_TICKETS_ROUTE, navOptions)

fun NavController.navigateToNewTicket(navOptions: NavOptions? = null) =
    navigate(SUPPORT_NEW_TICKET_ROUTE, navOptions)

/**
 * For example, ticketId "42" becomes "support/chat/42", which matches `SUPPORT_CHAT_ROUTE` and
 * yields "42" as the argument.
 */
fun NavController.navigateToChat(ticketId: String, navOptions: NavOptions? = null) =
    navigate("support/chat/$ticketId", navOptions)

fun NavController.navigateToHelpCenter(navOptions: NavOptions? = null) =
    navigate(SUPPORT_HELP_CENTER_ROUTE, navOptions)

fun NavController.navigateToArticle(articleId: String, navOptions: NavOptions? = null) =
    navigate("support/article/$articleId", navOptions)

/**
 * Support navigation graph. Entry is [SupportScreen] (the hub), which opens
 * the new-ticket form, the ticket list and the help center; tapping
 * a ticket opens the chat view.
 */
fun NavGraphBuilder.supportGraph(
    navController: NavController,
    onBackClick: () -> Unit,
    selfUserId: String? = null,
) {
    // The hub's back action goes to the caller's `onBackClick`, while every other destination here
    // pops its own entry.
    composable(SUPPORT_ROUTE) {
        SupportScreen(
            // "Start chat" opens the new-ticket form: a chat needs a ticket id in this graph.
            onNavigateToChat = { navController.navigateToNewTicket() },
            onNavigateToTickets = { navController.navigateToTicketList() },
            onNavigateToHelpCenter = { navController.navigateToHelpCenter() },
            onNavigateBack = onBackClick,
        )
    }
    composable(SUPPORT_TICKETS_ROUTE) {
        TicketListScreen(
            onNavigateBack = { navController.popBackStack() },
            onNavigateToTicket = { ticketId -> navController.navigateToChat(ticketId) },
            onNavigateToNewTicket = { navController.navigateToNewTicket() },
        )
    }
    composable(SUPPORT_NEW_TICKET_ROUTE) {
        NewTicketScreen(
            onNavigateBack = { navController.popBackStack() },
            onTicketCreated = { ticketId ->
                navController.navigateToChat(
                    ticketId,
                    navOptions {
                        // Without `inclusive`, this keeps the hub but drops everything above it.
                        // For example, hub, tickets, new ticket becomes hub, chat, so back from
                        // the chat skips the submitted form.
                        popUpTo(SUPPORT_ROUTE)
                    },
                )
            },
        )
    }
    composable(
        route = SUPPORT_CHAT_ROUTE,
        arguments = listOf(navArgument("ticketId") { type = NavType.StringType }),
    ) { backStackEntry ->
        val ticketId = backStackEntry.arguments?.getString("ticketId") ?: return@composable
        ChatScreen(
            _ticketId = ticketId,
            onNavigateBack = { navController.popBackStack() },
            selfUserId = selfUserId,
        )
    }
    composable(SUPPORT_HELP_CENTER_ROUTE) {
        HelpCenterScreen(
            onNavigateBack = { navController.popBackStack() },
            onNavigateToArticle = { articleId -> navController.navigateToArticle(articleId) },
        )
    }
    composable(
        route = SUPPORT_ARTICLE_ROUTE,
        arguments = listOf(navArgument("articleId") { type = NavType.StringType }),
    ) { backStackEntry ->
        val articleId = backStackEntry.arguments?.getString("articleId") ?: return@composable
        ArticleScreen(
            articleId = articleId,
            onNavigateBack = { navController.popBackStack() },
            onNavigateToRelatedArticle = { relatedId -> navController.navigateToArticle(relatedId) },
        )
    }
}
