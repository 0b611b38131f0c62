/*
 * Shows a notification inbox driven by one state object from NotificationCenterViewModel, and
 * sends every user action back to it as a NotifIntent. A row of filter chips sits on top. Below it
 * the screen shows a spinner, an error with a retry button, an empty message, or a pull-to-refresh
 * list, checked in that order. Each list row can be removed by swiping right-to-left or by tapping
 * its close button, and tapping an unread row marks it read. When the view model reports more
 * pages, a footer item at the end of the list asks for the next page. The private helpers choose
 * each card's icon and tint from its message type and priority.
 */
package com.raldenor.feature.inbox

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignGradientDivider
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignLogoH
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.network.api.InboxMessageDto

// ════════════════════════════════════════════════════════════════════════════════
//  Notification Center screen
// ════════════════════════════════════════════════════════════════════════════════

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationCenterScreen(
    onBackClick: () -> Unit,
    viewModel: NotificationCenterViewModel = hiltViewModel()
) {
    // Every branch below reads this one snapshot. With collectAsStateWithLifecycle, collection
    // pauses while the lifecycle is below STARTED, so no updates are drawn in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    PNRedesignScaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { PNRedesignLogoH(height = 18.dp) },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(Icons.Default.Close, null)
                    }
                },
                actions = {
                    if (state.items.any { !it.is_read }) {
                        // The mark-all button is shown only while at least one item has is_read
                        // false. The check runs again on each recomposition, so the button
                        // disappears once everything is read.
                        IconButton(onClick = { viewModel.onIntent(NotifIntent.MarkAllRead) }) {
                            Icon(Icons.Default.DoneAll, null)
                        }
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = PNSemanticTheme.colors.canvas,
                ),
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            horizontalAlignment = Alignment.Start,
        ) {
            // This state belongs to the filter row only. The message list keeps its own state
            // further down.
            val notifFilterListState = androidx.compose.foundation.lazy.rememberLazyListState()
            // derivedStateOf makes readers recompose only when canScrollForward flips between true
            // and false, not on every scroll frame.
            val canScrollFilterForward by androidx.compose.runtime.remember {
                androidx.compose.runtime.derivedStateOf { notifFilterListState.canScrollForward }
            }
            Box(modifier = Modifier.fillMaxWidth()) {
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    state = notifFilterListState,
                    contentPadding = PaddingValues(
                        horizontal = PNRedesignSpacing.gapSmall,
                        vertical = PNRedesignSpacing.gapXSmall,
                    ),
                    horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                ) {
                    // There is one chip per NotifFilter entry, shown in the enum's declaration
                    // order.
                    items(NotifFilter.entries) { filter ->
                        NotifFilterChip(filter = filter, viewModel = viewModel, state = state)
                    }
                }
                // Fade at the trailing edge while more filters can be scrolled in
                if (canScrollFilterForward) {
                    // matchParentSize sizes the overlay to the Box as set by the LazyRow, without
                    // making the Box any larger. The weighted Spacer pushes the 40dp gradient
                    // against the trailing edge.
                    Row(modifier = Modifier.matchParentSize()) {
                        Spacer(Modifier.weight(1f))
                        Box(
                            modifier = Modifier
                                .fillMaxHeight()
                                .width(40.dp)
                                .background(
                                    Brush.horizontalGradient(
                                        listOf(Color.Transparent, PNSemanticTheme.colors.canvas)
                                    )
                                )
                        )
                    }
                }
            }
            // This divider separates the filters from the content and stays visible in all four
            // content states.
            PNRedesignGradientDivider()

            // The branch order decides which state wins. For example, isLoading true together with
            // a non-null error shows the spinner, and an error with no items shows the error
            // rather than the empty message.
            when {
                state.isLoading -> Box(
                    Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) { PNRedesignLoadingIndicator(size = PNRedesignLoadingSize.Md) }

                // Retry sends the same Refresh intent as pulling the list down, so both paths go
                // through one reload route.
                state.error != null -> Box(
                    Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            stringResource(R.string.notif_center_error_load),
                            color = PNSemanticTheme.colors.textSecondary,
                            style = PNRedesignTypography.infoNote
                        )
                        Spacer(Modifier.height(8.dp))
                        PNRedesignButton(
                            text = stringResource(R.string.inbox_retry),
                            onClick = { viewModel.onIntent(NotifIntent.Refresh) },
                            variant = PNRedesignButtonVariant.Secondary,
                            size = PNRedesignButtonSize.Sm,
                        )
                    }
                }

                // The empty state is reached only when not loading and with no error. It has no
                // retry button and no pull-to-refresh, because PullToRefreshBox wraps only the
                // non-empty list.
                state.items.isEmpty() -> Box(
                    Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            Icons.Default.Notifications,
                            "Notification",
                            modifier = Modifier.size(48.dp),
                            tint = PNSemanticTheme.colors.textMuted
                        )
                        Spacer(Modifier.height(12.dp))
                        Text(
                            stringResource(R.string.notif_center_empty_title),
                            color = PNSemanticTheme.colors.textPrimary,
                            fontWeight = FontWeight.SemiBold,
                            style = PNRedesignTypography.blockName
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(
                            stringResource(R.string.notif_center_empty_subtitle),
                            color = PNSemanticTheme.colors.textSecondary,
                            style = PNRedesignTypography.infoNote
                        )
                    }
                }

                else -> PullToRefreshBox(
                    isRefreshing = state.isRefreshing,
                    onRefresh = { viewModel.onIntent(NotifIntent.Refresh) },
                    modifier = Modifier.fillMaxSize()
                ) {
                    // This list state is created inside the list branch, so it lives only while
                    // that branch is being composed.
                    val listState = rememberLazyListState()
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                    ) {
                        // Each message gets its own item keyed by message.id. Keys must be unique
                        // in a LazyColumn, and a repeated id throws. The key also keeps each row's
                        // swipe state tied to its message when rows are removed or reordered.
                        state.items.forEachIndexed { index, message ->
                            item(key = message.id) {
                                // Only an EndToStart target is accepted. It sends Dismiss and
                                // returns true, so the row settles off-screen. Any other target
                                // returns false and the row snaps back. The threshold is 40% of
                                // the swipe distance, so a 1000px distance needs a 400px drag.
                                val dismissState = rememberSwipeToDismissBoxState(
                                    confirmValueChange = { value ->
                                        if (value == SwipeToDismissBoxValue.EndToStart) {
                                            viewModel.onIntent(NotifIntent.Dismiss(message.id))
                                            true
                                        } else false
                                    },
                                    positionalThreshold = { it * 0.4f },
                                )
                                // Start-to-end swiping is turned off here, so the background
                                // content only ever appears from the trailing side.
                                SwipeToDismissBox(
                                    state = dismissState,
                                    enableDismissFromStartToEnd = false,
                                    enableDismissFromEndToStart = true,
                                    backgroundContent = {
                                        Box(
                                            Modifier
                                                .fillMaxSize()
                                                .background(PNSemanticTheme.colors.error.copy(alpha = 0.18f)),
                                            contentAlignment = Alignment.CenterEnd,
                                        ) {
                                            Row(
                                                modifier = Modifier.padding(end = PNRedesignSpacing.gapSmall),
                                                verticalAlignment = Alignment.CenterVertically,
                                            ) {
                                                // The background shows a close icon and a remove
                                                // label against an error tint at 18% alpha. It is
                                                // revealed only while the row is being dragged.
                                                Icon(
                                                    Icons.Default.Close,
                                                    contentDescription = null,
                                                    tint = PNSemanticTheme.colors.textPrimary,
                                                    modifier = Modifier.size(20.dp),
                                                )
                                                Spacer(Modifier.width(8.dp))
                                                Text(
                                                    stringResource(R.string.inbox_action_remove),
                                                    color = PNSemanticTheme.colors.textPrimary,
                                                    fontWeight = FontWeight.SemiBold,
                                                    style = PNRedesignTypography.label
                                                )
                                            }
                                        }
                                    },
                                ) {
                                    // The tap sends MarkRead only for unread messages, so tapping
                                    // a read row does nothing. The card's close button sends the
                                    // same Dismiss intent as the swipe.
                                    NotificationCard(
                                        item = message,
                                        onTap = {
                                            if (!message.is_read) viewModel.onIntent(NotifIntent.MarkRead(message.id))
                                        },
                                        onDismiss = {
                                            viewModel.onIntent(NotifIntent.Dismiss(message.id))
                                        },
                                    )
                                }
                                // Dividers go between rows, not after the last one. With 3 items,
                                // lastIndex is 2, so dividers follow indexes 0 and 1.
                                if (index < state.items.lastIndex) {
                                    PNRedesignGradientDivider()
                                }
                            }
                        }

                        // Pagination trigger
                        if (state.hasMore) {
                            // The footer uses a fixed string key, so it stays a single, stable
                            // item after the message rows.
                            item(key = "_loadmore") {
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(PNRedesignSpacing.gapSmall),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // While a page is loading, the footer shows a small spinner in
                                    // place of the trigger.
                                    if (state.isLoadingMore) {
                                        PNRedesignLoadingIndicator(size = PNRedesignLoadingSize.Sm)
                                    } else {
                                        // LazyColumn composes the footer only when it comes near
                                        // the viewport, so this effect fires LoadMore once the
                                        // user scrolls to the end. When isLoadingMore turns true,
                                        // the effect leaves composition. If it turns false again
                                        // while hasMore is still true and the footer is still
                                        // composed, a new effect starts and requests another page.
                                        LaunchedEffect(Unit) {
                                            viewModel.onIntent(NotifIntent.LoadMore)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

// ── Notification card ─────────────────────────────────────────────────────────

@Composable
private fun NotificationCard(
    item: InboxMessageDto,
    onTap: () -> Unit,
    onDismiss: () -> Unit,
    onActionClick: (() -> Unit)? = null
) {
    // The card is drawn entirely from the DTO fields plus the theme colors read here. It keeps no
    // state of its own.
    val colors = PNSemanticTheme.colors

    // A null message_type is replaced with a string that matches none of the named types, so the
    // icon and tint helpers fall through to their default branches unless priority decides the
    // tint.
    val messageType = item.message_type ?: ""
    val icon = notifIcon(messageType)
    val iconTint = notifIconTint(priority = item.priority, type = messageType)

    // Unread rows get a 5% accent wash, and read rows use the plain canvas. clickable comes before
    // padding, so the padded area also counts as part of the tap target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                if (!item.is_read) colors.accent.copy(alpha = 0.05f)
                else colors.canvas
            )
            .clickable(onClick = onTap)
            .padding(horizontal = PNRedesignSpacing.gapSmall, vertical = 10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // This is a 40dp circle filled with the row's tint at 15% alpha, with the icon in the same
        // tint at full strength.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(iconTint.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(icon, "Notification", modifier = Modifier.size(20.dp), tint = iconTint)
        }

        Spacer(Modifier.width(12.dp))

        // The text column takes all width left after the 40dp icon circle and the 12dp spacer.
        Column(Modifier.weight(1f)) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The title's weight lets the unread dot and the dismiss button keep their space,
                // and long titles are cut to two lines with an ellipsis.
                Text(
                    item.title,
                    color = colors.textPrimary,
                    fontWeight = if (!item.is_read) FontWeight.SemiBold else FontWeight.Normal,
                    style = PNRedesignTypography.blockName,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
                // The 8dp accent dot is added only for unread items, so read rows give its width
                // to the title.
                if (!item.is_read) {
                    Spacer(Modifier.width(8.dp))
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .clip(CircleShape)
                            .background(colors.accent),
                    )
                }
                // Per-row dismiss
                IconButton(
                    onClick = onDismiss,
                    modifier = Modifier.size(32.dp),
                ) {
                    // This button has its own click handler, separate from the row's onTap. It is
                    // also the only element here with a spoken description.
                    Icon(
                        Icons.Default.Close,
                        contentDescription = stringResource(R.string.notif_center_cd_dismiss),
                        modifier = Modifier.size(16.dp),
                        tint = colors.textMuted,
                    )
                }
            }

            Spacer(Modifier.height(2.dp))

            // The body is cut to two lines with an ellipsis, whatever its length.
            Text(
                item.body,
                color = colors.textSecondary,
                style = PNRedesignTypography.infoNote,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )

            // Optional action button
            val actionText = item.action_text
            // The action button appears only when the caller passes onActionClick and the message
            // has a non-null action_text. If either is missing, the card ends after the body.
            if (onActionClick != null && actionText != null) {
                Spacer(Modifier.height(8.dp))
                PNRedesignButton(
                    text = actionText,
                    onClick = onActionClick,
                    modifier = Modifier.fillMaxWidth(),
                    variant = PNRedesignButtonVariant.Primary3D,
                    size = PNRedesignButtonSize.Sm,
                )
            }
        }
    }
}

// ── Helpers ───────────────────────────────────────────────────────────────────

private fun notifIcon(type: String): ImageVector = when (type) {
    "alert"             -> Icons.Default.Warning
    "task"              -> Icons.Default.Group
    "announcement"      -> Icons.Default.Campaign
    "system"            -> Icons.Default.Security
    "referral"          -> Icons.Default.Group
    "marketplace"       -> Icons.Default.CheckCircle
    "provider_balance"  -> Icons.Default.Warning
    "reward"            -> Icons.Default.AttachMoney
    "transaction"       -> Icons.Default.AttachMoney
    "investor_lifecycle"-> Icons.Default.AttachMoney
    else                -> Icons.Default.Info
}

/**
 * Branches are checked top to bottom, so priority and type can override each other. Priority
 * "high" with type "alert" gives error, because the first branch matches. Type "transaction" with
 * priority "high" gives warning, not success. A message that matches none of them gets the accent
 * color.
 */
@Composable
private fun notifIconTint(priority: String?, type: String): Color {
    val colors = PNSemanticTheme.colors
    return when {
        priority == "urgent" || type == "alert"   -> colors.error
        priority == "high" || type == "provider_balance" -> colors.warning
        type in listOf("transaction", "reward", "investor_lifecycle") -> colors.success
        else                                       -> colors.accent
    }
}

/** Filter chip for one [NotifFilter]; selecting it reloads the list with that filter. */
@Composable
private fun NotifFilterChip(
    filter: NotifFilter,
    viewModel: NotificationCenterViewModel,
    state: NotifCenterState,
) {
    // This when is exhaustive over NotifFilter, so adding a new filter entry stops compilation
    // here until it has a label.
    val label = when (filter) {
        NotifFilter.ALL -> R.string.notif_center_all
        NotifFilter.FINANCE -> R.string.notif_center_finance
        NotifFilter.SECURITY -> R.string.notif_center_security
        NotifFilter.REFERRAL -> R.string.notif_center_referral
        NotifFilter.SYSTEM -> R.string.notif_center_system
    }
    // Tapping the chip that is already selected sends nothing. SetFilter goes out only when the
    // selection actually changes.
    PNRedesignChip(
        text = stringResource(label),
        selected = state.filter == filter,
        onClick = {
            if (state.filter != filter) viewModel.onIntent(NotifIntent.SetFilter(filter))
        },
    )
}
