@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.raldenor.feature.inbox

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * Bottom sheet listing what was shared in a conversation: media in a grid, files as rows and
 * link previews as cards. It is shown while [SharedMediaState.conversationId] is set; dismissing
 * sends CloseSharedMedia.
 */
@Composable
fun SharedMediaSheet(
    state: SharedMediaState,
    onIntent: (InboxIntent) -> Unit,
) {
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val tabs = listOf(
        SharedMediaTab.MEDIA to stringResource(R.string.inbox_shared_media_tab_media),
        SharedMediaTab.FILES to stringResource(R.string.inbox_shared_media_tab_files),
        SharedMediaTab.LINKS to stringResource(R.string.inbox_shared_media_tab_links),
    )
    val selectedIndex = tabs.indexOfFirst { it.first == state.tab }.coerceAtLeast(0)
    ModalBottomSheet(
        onDismissRequest = { onIntent(InboxIntent.CloseSharedMedia) },
        sheetState = sheetState,
        containerColor = PNSemanticTheme.colors.elevated,
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
            Text(
                text = stringResource(R.string.inbox_shared_media_title),
                style = PNRedesignTypography.blockName,
                fontWeight = FontWeight.Bold,
                color = PNSemanticTheme.colors.textPrimary,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            )
            TabRow(
                selectedTabIndex = selectedIndex,
                containerColor = PNSemanticTheme.colors.elevated,
                contentColor = PNSemanticTheme.colors.accent,
            ) {
                SharedMediaTabs(tabs = tabs, selectedIndex = selectedIndex, onIntent = onIntent)
            }
            Box(
                modifier = Modifier.fillMaxWidth().heightIn(min = 200.dp, max = 480.dp),
                contentAlignment = Alignment.TopCenter,
            ) {
                when {
                    state.isLoading -> PNRedesignLoadingIndicator(modifier = Modifier.padding(32.dp))
                    state.tab == SharedMediaTab.MEDIA -> MediaGrid(state.mediaItems)
                    state.tab == SharedMediaTab.FILES -> FileList(state.fileItems)
                    else -> LinkList(state.linkItems)
                }
            }
        }
    }
}

@Composable
private fun MediaGrid(items: List<AttachmentUi>) {
    if (items.isEmpty()) {
        EmptyTabText(stringResource(R.string.inbox_shared_media_empty_media))
        return
    }
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        contentPadding = PaddingValues(8.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        items(items) { attachment ->
            MessageImagePreview(attachment = attachment)
        }
    }
}

@Composable
private fun FileList(items: List<AttachmentUi>) {
    if (items.isEmpty()) {
        EmptyTabText(stringResource(R.string.inbox_shared_media_empty_files))
        return
    }
    val uriHandler = LocalUriHandler.current
    LazyColumn(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)) {
        items(items) { attachment ->
            if (attachment.kind == "audio" || attachment.mimeType.startsWith("audio/")) {
                VoiceAttachmentRow(attachment)
            } else {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { runCatching { uriHandler.openUri(attachment.url) } }
                        .padding(vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Icon(
                        Icons.Default.InsertDriveFile,
                        contentDescription = null,
                        tint = PNSemanticTheme.colors.accent,
                        modifier = Modifier.size(24.dp),
                    )
                    Text(
                        text = attachment.url.substringAfterLast('/').substringBefore('?').ifBlank { attachment.url },
                        style = PNRedesignTypography.infoNote,
                        color = PNSemanticTheme.colors.textPrimary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

@Composable
private fun LinkList(items: List<LinkPreviewUi>) {
    if (items.isEmpty()) {
        EmptyTabText(stringResource(R.string.inbox_shared_media_empty_links))
        return
    }
    LazyColumn(
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        items(items) { preview -> LinkPreviewCard(preview) }
    }
}

@Composable
private fun EmptyTabText(text: String) {
    Text(
        text = text,
        style = PNRedesignTypography.infoNote,
        color = PNSemanticTheme.colors.textMuted,
        modifier = Modifier.padding(32.dp),
    )
}
