/*
 * Shows a searchable, filterable, paged list of directory users and lets the user start a chat
 * with any of them. ContactDirectoryScreen reads one state object from ContactDirectoryViewModel
 * and sends every input back to it: query text, filter chips, load-more and each row's write
 * button. When the state carries an openChatId, an effect hands that id to onOpenChat.
 * DirectoryUserItem draws a single row from a DirectoryUserUi and reports its button press through
 * onWrite.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class, androidx.compose.foundation.ExperimentalFoundationApi::class, androidx.compose.foundation.layout.ExperimentalLayoutApi::class)

package com.raldenor.feature.inbox

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import com.raldenor.core.designsystem.component.redesign.PNRedesignIconButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.icon.RaldeNorIcons
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

@Composable
fun ContactDirectoryScreen(
    onBack: () -> Unit,
    onOpenChat: (String) -> Unit,
    viewModel: ContactDirectoryViewModel = hiltViewModel(),
) {
    // By default, collection pauses while the lifecycle is below STARTED, so the screen reads no
    // new state in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val semantic = PNSemanticTheme.colors

    // The effect reruns whenever openChatId changes. consumeOpenChat is called before navigating.
    // If the view model then clears the id, the key becomes null and the rerun does nothing, so
    // the same chat is not opened a second time.
    LaunchedEffect(state.openChatId) {
        state.openChatId?.let { chatId ->
            viewModel.consumeOpenChat()
            onOpenChat(chatId)
        }
    }

    PNRedesignScaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.contact_directory_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(RaldeNorIcons.ArrowBack, contentDescription = stringResource(R.string.contact_directory_back))
                    }
                },
                actions = {
                    // Invisible, disabled placeholder that keeps the title centred against the back button.
                    IconButton(onClick = {}, enabled = false, modifier = Modifier.alpha(0f)) {
                        // No description is given because the icon is invisible and disabled, so
                        // it has nothing to announce.
                        Icon(RaldeNorIcons.Contacts, contentDescription = null)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = semantic.canvas),
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = PNRedesignSpacing.gapSmall),
        ) {
            // The field holds no text of its own. What it shows is state.query, so typing only
            // appears once setQuery has updated the state.
            PNRedesignTextField(
                value = state.query,
                onValueChange = viewModel::setQuery,
                placeholder = stringResource(R.string.contact_directory_search_hint),
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // There is one chip per DirectoryFilter entry, in declaration order, and a chip is
                // selected when it equals state.filter. The when below is used as a value, so
                // adding an enum entry will not compile until a label branch is added.
                DirectoryFilter.entries.forEach { f ->
                    PNRedesignChip(
                        selected = state.filter == f,
                        onClick = { viewModel.setFilter(f) },
                        text = when (f) {
                            DirectoryFilter.ALL -> stringResource(R.string.contact_directory_filter_all)
                            DirectoryFilter.MY_NETWORK -> stringResource(R.string.contact_directory_filter_network)
                            DirectoryFilter.ONLINE -> stringResource(R.string.contact_directory_filter_online)
                        },
                    )
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            // The branches are checked in order. The spinner appears only while loading with no
            // users yet. If a reload starts while users are already listed, the list stays on
            // screen and falls through to the else branch.
            when {
                state.isLoading && state.users.isEmpty() -> Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) { PNRedesignLoadingIndicator() }
                // This branch is reached whenever loading has finished with no users, for example
                // when a query or filter matches nobody.
                state.users.isEmpty() -> Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(stringResource(R.string.contact_directory_empty), style = PNRedesignTypography.hint, color = semantic.textMuted)
                        Spacer(modifier = Modifier.height(16.dp))
                        // The empty state offers a way out that reuses the back label and the same
                        // onBack callback as the top bar.
                        PNRedesignButton(
                            text = stringResource(R.string.contact_directory_back),
                            onClick = onBack,
                            variant = PNRedesignButtonVariant.Ghost,
                            size = PNRedesignButtonSize.Sm,
                        )
                    }
                }
                else -> LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    contentPadding = PaddingValues(vertical = 4.dp),
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // Keying by id keeps each row's identity stable when the list reloads or
                    // grows. Two users with the same id would break the list, because lazy list
                    // keys must be unique.
                    items(state.users, key = { it.id }) { user ->
                        val isCreating = user.id == state.creatingChatForUserId
                        // Only the row whose id equals creatingChatForUserId shows a spinner on
                        // its button. When that field holds no matching id, every row stays idle.
                        DirectoryUserItem(
                            user = user,
                            isCreating = isCreating,
                            onWrite = { viewModel.startChat(user.id) },
                        )
                    }
                    // Paging is manual. The load-more button is added as the last item only while
                    // hasMore is true, and nothing loads on scroll alone.
                    if (state.hasMore) {
                        item {
                            PNRedesignButton(
                                text = stringResource(R.string.contact_directory_load_more),
                                onClick = viewModel::loadMore,
                                variant = PNRedesignButtonVariant.Secondary,
                                size = PNRedesignButtonSize.Sm,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 8.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one directory row: an initial avatar with an optional online dot, the name with a relation
 * chip, the handle, and a write button. The row has no state of its own, and the button's spinner
 * comes from isCreating.
 */
@Composable
private fun DirectoryUserItem(
    user: DirectoryUserUi,
    isCreating: Boolean,
    onWrite: () -> Unit,
) {
    val semantic = PNSemanticTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp, horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The outer box is not clipped. The dot is drawn after the avatar, so it sits on top of
        // the circle's lower-right edge.
        Box(modifier = Modifier.size(40.dp)) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(semantic.surface),
            ) {
                // The avatar shows the first character of the name in upper case, so "anna" shows
                // "A". An empty name leaves the circle blank.
                Text(
                    text = user.displayName.take(1).uppercase(),
                    modifier = Modifier.align(Alignment.Center),
                    style = PNRedesignTypography.sectionTitle,
                    color = semantic.accent,
                )
            }
            if (user.isOnline) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .size(10.dp)
                        .clip(CircleShape)
                        .background(semantic.success),
                )
            }
        }
        // The weight makes this column take whatever width the avatar and button leave, which
        // keeps the write button pinned at the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // With fill = false, the name takes only the width it needs, but it can shrink and
                // ellipsize. A long name is cut off rather than pushing the relation chip out of
                // the row.
                Text(
                    text = user.displayName,
                    style = PNRedesignTypography.blockName,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false),
                )
                // The relation is matched against exact strings. A sponsor chip is drawn selected
                // and a referral chip unselected. Any other value, including a different letter
                // case, shows no chip.
                when (user.relation) {
                    "sponsor" -> PNRedesignChip(
                        selected = true,
                        text = stringResource(R.string.contact_directory_sponsor),
                    )
                    "referral" -> PNRedesignChip(
                        selected = false,
                        text = stringResource(R.string.contact_directory_referral),
                    )
                }
            }
            // The handle line appears only when the handle has visible text, so "  " hides it. It
            // is prefixed with @, so "anna" shows as "@anna".
            if (user.messengerHandle.isNotBlank()) {
                Text(
                    text = "@${user.messengerHandle}",
                    style = PNRedesignTypography.hint,
                    color = semantic.textMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The button press is passed up as onWrite, which the list turns into startChat for this
        // user's id. isCreating switches the button to its loading look for the row being
        // processed.
        PNRedesignButton(
            text = stringResource(R.string.contact_directory_write),
            onClick = onWrite,
            variant = PNRedesignButtonVariant.Secondary,
            size = PNRedesignButtonSize.Sm,
            loading = isCreating,
        )
    }
}
