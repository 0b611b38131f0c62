/*
 * Renders the media and link parts of a chat message with Compose: an image thumbnail sized by the
 * attachment's aspect ratio, a voice row with a play icon, a bar and a formatted duration, and a
 * link preview card. Each function reads only its argument, composition locals (context, URI
 * handler) and theme values, and they share no state. Images load through Coil's AsyncImage from a
 * crossfading request built during composition. Image clicks go to an optional caller callback,
 * while the link card opens its URL through the platform URI handler.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class, androidx.compose.foundation.ExperimentalFoundationApi::class, androidx.compose.foundation.layout.ExperimentalLayoutApi::class)

package com.raldenor.feature.inbox

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

@Composable
internal fun MessageImagePreview(
    attachment: AttachmentUi,
    onPhotoClick: ((AttachmentUi) -> Unit)? = null,
) {
    val context = LocalContext.current
    // Loads the thumbnail when one is present and falls back to the full URL, so a list of
    // messages avoids fetching full-size images where a thumbnail exists.
    val imageRequest = ImageRequest.Builder(context)
        .data(attachment.thumbnailUrl ?: attachment.url)
        .crossfade(true)
        .build()

    // Falls back to 16:9 when the dimensions are unknown or the height is not positive.
    val ratio = attachment.width
        ?.let { width ->
            val height = attachment.height
            // For example, width 1200 and height 800 give 1.5, while a null or zero height gives
            // the fallback of about 1.78.
            if (height != null && height > 0) width.toFloat() / height.toFloat() else 16f / 9f
        }
        ?: (16f / 9f)

    // Crop scales the image to fill the clipped box and trims the overflow instead of letterboxing
    // it, so the displayed area follows the modifier sizes rather than the bitmap.
    AsyncImage(
        model = imageRequest,
        contentDescription = stringResource(R.string.inbox_cd_image_attachment),
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 240.dp)
            .aspectRatio(ratio)
            .clip(RoundedCornerShape(8.dp))
            .then(
                if (onPhotoClick != null) {
                    // Only a single tap is wired; the callback receives the same attachment this
                    // preview was built from.
                    Modifier.combinedClickable(onClick = { onPhotoClick(attachment) })
                } else {
                    // The empty Modifier leaves the chain unchanged, so without a callback the
                    // image gets no click handling or ripple.
                    Modifier
                },
            ),
        contentScale = ContentScale.Crop,
    )
}


@Composable
internal fun VoiceAttachmentRow(attachment: AttachmentUi) {
    // A null duration shows "0:00", and integer division truncates partial seconds: 125999 ms
    // gives 125 s, then 2 minutes and 5 seconds, formatted as "2:05".
    val seconds = (attachment.durationMs ?: 0) / 1000
    val minutes = seconds / 60
    val remainder = seconds % 60
    val durationText = "%d:%02d".format(minutes, remainder)

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The icon has no click handler here, so tapping the row does nothing by itself.
        Icon(
            imageVector = Icons.Default.PlayArrow,
            contentDescription = stringResource(R.string.inbox_cd_play_audio),
            tint = PNSemanticTheme.colors.accent,
            modifier = Modifier.size(28.dp),
        )
        Spacer(modifier = Modifier.width(6.dp))
        // weight(1f) gives the bar all width left between the icon and the duration text; it is a
        // fixed track and does not show playback progress.
        Box(
            modifier = Modifier
                .weight(1f)
                .height(3.dp)
                .background(
                    PNSemanticTheme.colors.accent.copy(alpha = 0.3f),
                    RoundedCornerShape(2.dp),
                ),
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = durationText,
            style = PNRedesignTypography.hint,
            color = PNSemanticTheme.colors.textSecondary,
        )
    }
}


// =============================================================================
// LINK PREVIEW COMPONENTS
// =============================================================================

/**
 * Compact link preview card that opens the previewed link when clicked.
 */
@Composable
internal fun LinkPreviewCard(preview: LinkPreviewUi) {
    val uriHandler = LocalUriHandler.current
    PNRedesignBlock(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(onClick = {
                runCatching {
                    // runCatching drops any exception from opening the URI, so a malformed URL or
                    // one no app can handle leaves the card doing nothing instead of crashing.
                    uriHandler.openUri(preview.url)
                }
            }),
    ) {
        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The image and its 6 dp spacer are added together, so a missing or blank image URL
            // leaves no gap above the text.
            if (preview.imageUrl != null && preview.imageUrl.isNotBlank()) {
                val context = LocalContext.current
                val imageRequest = ImageRequest.Builder(context)
                    .data(preview.imageUrl)
                    .crossfade(true)
                    .build()
                AsyncImage(
                    model = imageRequest,
                    contentDescription = "Media",
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 160.dp)
                        .clip(RoundedCornerShape(6.dp)),
                    contentScale = androidx.compose.ui.layout.ContentScale.Crop,
                )
                Spacer(modifier = Modifier.height(6.dp))
            }
            // Each text field is skipped when null or blank, and the line limits grow from site
            // name (1) to title (2) to description (3) before ellipsizing.
            if (preview.siteName != null && preview.siteName.isNotBlank()) {
                Text(
                    text = preview.siteName,
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            if (preview.title != null && preview.title.isNotBlank()) {
                Text(
                    text = preview.title,
                    style = PNRedesignTypography.infoNote,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            if (preview.description != null && preview.description.isNotBlank()) {
                Text(
                    text = preview.description,
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            val domain = runCatching { java.net.URI(preview.url).host?.removePrefix("www.") }
                .getOrNull()
            if (!domain.isNullOrBlank()) {
                Text(
                    text = domain,
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.accent,
                    maxLines = 1,
                )
            }
        }
    }
}
