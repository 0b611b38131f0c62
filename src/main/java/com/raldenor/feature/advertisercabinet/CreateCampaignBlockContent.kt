/*
 * Renders the summary of the creative attached while setting up a campaign: a thumbnail, the
 * creative's name and type, status pills and a remove button, with a platform preview below them.
 * All content is read from CreateCampaignState and the optional AdFormatInfo. The only action
 * leaving this code is the RemoveCreative intent, sent through onIntent.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignStrokeScheme
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/**
 * As an extension on ColumnScope, this composable can only be called from inside a Column's
 * content.
 */
@Suppress("LongParameterList")
@Composable
private fun ColumnScope.CreateCampaignBlockContent(
    strokes: PNRedesignStrokeScheme,
    palette: AdvertiserPalette,
    onIntent: (AdvertiserCabinetIntent) -> Unit,
    state: CreateCampaignState,
    formatInfo: AdFormatInfo?,
) {
    // The same horizontal chip padding is applied on every side, and gapXSmall separates the
    // header row from the preview block.
    Column(
        modifier = Modifier.fillMaxWidth().padding(PNRedesignSpacing.chipPaddingHorizontal),
        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Thumbnail: the uploaded image itself, otherwise an icon for the creative type.
            Box(
                modifier = Modifier
                    .size(80.dp, 54.dp)
                    .clip(RoundedCornerShape(PNRedesignRadius.small))
                    .background(palette.blueBg),
                contentAlignment = Alignment.Center,
            ) {
                // The real image is loaded only when both conditions hold. An IMAGE creative with
                // a blank URI falls through to the icon branch and shows the outlined image icon.
                // Crop fills the 80 by 54 dp box and cuts off any overflow.
                if (state.creativeType == CreativeType.IMAGE && state.creativeUri.isNotBlank()) {
                    AsyncImage(
                        model = state.creativeUri,
                        contentDescription = "Creative thumbnail",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    // VIDEO gets the play icon. Every other type, including an IMAGE with no URI,
                    // gets the outlined image icon.
                    Icon(
                        imageVector = if (state.creativeType == CreativeType.VIDEO) {
                            Icons.Default.PlayArrow
                        } else {
                            Icons.Outlined.Image
                        },
                        contentDescription = "Create campaign",
                        modifier = Modifier.size(24.dp),
                        tint = palette.textMuted,
                    )
                }
            }
            Spacer(Modifier.width(PNRedesignSpacing.gapXSmall))
            // weight(1f) gives this column all the width left after the 80 dp thumbnail, the
            // spacer and the 32 dp button. This keeps the close button pinned to the right edge
            // however long the name is.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = state.creativeName,
                    color = palette.text,
                    fontWeight = FontWeight.SemiBold,
                    style = PNRedesignTypography.hint,
                )
                // The subtitle follows the same two-way split as the icon: VIDEO maps to the
                // adv_video_30sec string, and any other type maps to adv_image.
                Text(
                    text = if (state.creativeType == CreativeType.VIDEO) {
                        stringResource(R.string.adv_video_30sec)
                    } else {
                        stringResource(R.string.adv_image)
                    },
                    color = palette.textMuted,
                    style = PNRedesignTypography.hint,
                )
                // The uploaded pill is always shown. The size pill appears only when formatInfo is
                // non-null.
                Row(horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.chipPaddingVertical)) {
                    Pill(stringResource(R.string.adv_uploaded), palette.greenBg, palette.green)
                    formatInfo?.let {
                        Pill(it.size, palette.blueBg, palette.blue)
                    }
                }
            }
            // The button only emits RemoveCreative. Clearing the creative from state is up to
            // whatever handles the intent.
            IconButton(
                onClick = { onIntent(AdvertiserCabinetIntent.RemoveCreative) },
                modifier = Modifier.size(32.dp),
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = null,
                    tint = palette.textMuted,
                )
            }
        }
        // The preview sits inside a block with a blue stroke and receives the same state and
        // palette as the header.
        PNRedesignBlock(strokeBrush = strokes.blue) {
            PlatformPreviewCard(state = state, palette = palette)
        }
    }
}
