/*
 * Defines the inbox navigation route and the helpers that build its query-string URLs, and
 * registers one composable destination that reads an optional filter, conversation id and
 * direct-message user id and hands them to InboxScreen. Navigation strings must use the same query
 * keys as the registered pattern; any key left out takes its argument default. The raw filter text
 * is normalised by parseInboxFilter, so absent or unknown values become ALL.
 */
package com.raldenor.feature.inbox

import android.net.Uri
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import java.util.Locale

const val INBOX_ROUTE = "inbox"
private const val FILTER_ARG = "filter"
private const val CONVERSATION_ARG = "conversation_id"
private const val START_DM_USER_ARG = "startDmUserId"
private const val REQUESTS_FILTER = "requests"

/**
 * Navigates to the inbox with the given [navOptions].
 */
fun NavController.navigateToInbox(navOptions: NavOptions? = null) {
    navigate(INBOX_ROUTE, navOptions)
}

/**
 * Navigates to the inbox with the support filter pre-selected.
 */
fun NavController.navigateToInboxSupport(navOptions: NavOptions? = null) {
    // Only the filter is supplied, so the conversation and direct-message user arguments fall back
    // to their null defaults.
    navigate("$INBOX_ROUTE?$FILTER_ARG=support", navOptions)
}

/**
 * Registers the inbox route with its optional filter, conversation and direct-message user arguments.
 */
fun NavGraphBuilder.inboxScreen(
    onBackClick: () -> Unit,
    onOpenSupport: (() -> Unit)? = null,
    onNavigateToDirectory: (() -> Unit)? = null,
    showRootBackButton: Boolean = true
) {
    // Every argument is an optional query parameter, so a bare "inbox" route still matches this
    // destination.
    composable(
        route = "$INBOX_ROUTE?$FILTER_ARG={$FILTER_ARG}&$CONVERSATION_ARG={$CONVERSATION_ARG}&$START_DM_USER_ARG={$START_DM_USER_ARG}",
        arguments = listOf(
            navArgument(FILTER_ARG) {
                type = NavType.StringType
                // "all" has no branch of its own in parseInboxFilter and reaches ALL through the
                // else branch.
                defaultValue = "all"
            },
            navArgument(CONVERSATION_ARG) {
                type = NavType.StringType
                nullable = true
                defaultValue = null
            },
            navArgument(START_DM_USER_ARG) {
                type = NavType.StringType
                nullable = true
                defaultValue = null
            }
        )
    ) { backStackEntry: NavBackStackEntry ->
        val filter = parseInboxFilter(backStackEntry.arguments?.getString(FILTER_ARG))
        val initialConversationId = backStackEntry.arguments?.getString(CONVERSATION_ARG)
        val startDmUserId = backStackEntry.arguments?.getString(START_DM_USER_ARG)
        InboxScreen(
            onBackClick = onBackClick,
            showRootBackButton = showRootBackButton,
            initialFilter = filter,
            initialConversationId = initialConversationId,
            startDmUserId = startDmUserId,
            onOpenSupport = onOpenSupport,
            onNavigateToDirectory = onNavigateToDirectory
        )
    }
}

/**
 * Opens the inbox with a specific conversation selected.
 */
fun NavController.navigateToInboxChat(
    conversationId: String,
    navOptions: NavOptions? = null
) {
    // Encoding stops ids that contain characters such as & or = from splitting the query; for
    // example, "a&b" is sent as "a%26b".
    val encoded = Uri.encode(conversationId)
    navigate(
        "$INBOX_ROUTE?$FILTER_ARG=all&$CONVERSATION_ARG=$encoded",
        navOptions
    )
}

fun parseInboxFilter(raw: String?): ConversationFilter {
    // Trimming and lower-casing with Locale.ROOT let " Support " match "support"; null, blank or
    // unrecognised input yields ALL.
    return when (raw?.trim()?.lowercase(Locale.ROOT)) {
        "support" -> ConversationFilter.SUPPORT
        "direct" -> ConversationFilter.DIRECT
        REQUESTS_FILTER -> ConversationFilter.REQUESTS
        "group" -> ConversationFilter.GROUP
        else -> ConversationFilter.ALL
    }
}
