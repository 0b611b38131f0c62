package com.raldenor.feature.referral.components

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.domain.referral.model.LeaderboardEntry
import com.raldenor.feature.referral.R
import com.raldenor.feature.referral.components.skeletons.MiniLeaderboardSectionSkeleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Dashboard banner asking the user to invite friends. */
@Composable
fun InviteBanner(
    onInviteClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    PNRedesignBlock(modifier = modifier, title = stringResource(R.string.referral_invite_banner_title)) {
        Text(
            text = stringResource(R.string.referral_invite_banner_subtitle),
            style = PNRedesignTypography.infoNote,
            color = PNSemanticTheme.colors.textSecondary,
        )
        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))
        PNRedesignButton(
            text = stringResource(R.string.referral_invite_banner_action),
            onClick = onInviteClick,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Top entries plus the user's own row when the user is not among them. "View all" is left to the
 * caller, which switches to the leaderboard tab.
 */
@Composable
fun MiniLeaderboardSection(
    topEntries: List<LeaderboardEntry>,
    userPosition: Int?,
    userEntry: LeaderboardEntry?,
    onViewAllClick: () -> Unit,
    isLoading: Boolean,
    modifier: Modifier = Modifier,
) {
    if (isLoading) {
        MiniLeaderboardSectionSkeleton(modifier = modifier)
        return
    }
    PNRedesignBlock(modifier = modifier, title = stringResource(R.string.referral_leaderboard_title)) {
        Column(verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
            if (topEntries.isEmpty()) {
                Text(
                    text = stringResource(R.string.referral_no_leaderboard),
                    style = PNRedesignTypography.infoNote,
                    color = PNSemanticTheme.colors.textSecondary,
                )
            }
            topEntries.forEach { entry -> LeaderboardRow(position = entry.rank, entry = entry) }
            if (userEntry != null && userPosition != null && topEntries.none { it.userId == userEntry.userId }) {
                LeaderboardRow(position = userPosition, entry = userEntry, highlighted = true)
            }
        }
        PNRedesignButton(
            text = stringResource(R.string.referral_view_full_leaderboard),
            onClick = onViewAllClick,
            modifier = Modifier.align(Alignment.CenterHorizontally),
            variant = PNRedesignButtonVariant.Text,
            size = PNRedesignButtonSize.Sm,
        )
    }
}

/** Position, name and rank, then referral count and earnings on the right. */
@Composable
internal fun LeaderboardRow(
    position: Int,
    entry: LeaderboardEntry,
    highlighted: Boolean = false,
) {
    val colors = PNSemanticTheme.colors
    val decimalFormat = rememberUsDecimalFormat("#,##0.##")
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(if (highlighted) colors.accent.copy(alpha = 0.12f) else Color.Transparent)
            .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "#$position",
            modifier = Modifier.width(40.dp),
            style = PNRedesignTypography.blockName,
            fontWeight = FontWeight.Bold,
            color = if (position in 1..3) LocalPNRedesignColors.current.xpGold else colors.textSecondary,
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = entry.username ?: stringResource(R.string.referral_anonymous),
                style = PNRedesignTypography.infoNote,
                color = colors.textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            (entry.rankName ?: entry.currentRank?.name)?.let { rank ->
                Text(text = rank, style = PNRedesignTypography.hint, color = colors.textSecondary)
            }
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(
                text = stringResource(R.string.referral_level_referrals, entry.totalReferrals),
                style = PNRedesignTypography.hint,
                color = colors.textSecondary,
            )
            Text(
                text = "${decimalFormat.format(entry.totalEarnings)} USDT",
                style = PNRedesignTypography.infoNote,
                fontWeight = FontWeight.SemiBold,
                color = colors.textPrimary,
            )
        }
    }
}

/**
 * QR code of the link in the theme's text colour on the surface colour. Encoding runs off the main
 * thread; nothing is drawn until it finishes or if it fails.
 */
@Composable
fun ThemedQRCode(
    link: String,
    size: Dp,
    modifier: Modifier = Modifier,
) {
    val foreground = PNSemanticTheme.colors.textPrimary.toArgb()
    val background = PNSemanticTheme.colors.surface.toArgb()
    val bitmap by produceState<Bitmap?>(initialValue = null, link, foreground, background) {
        value = withContext(Dispatchers.Default) {
            runCatching {
                val px = 320
                val matrix = QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, px, px)
                Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888).apply {
                    for (x in 0 until px) for (y in 0 until px) setPixel(x, y, if (matrix[x, y]) foreground else background)
                }
            }.getOrNull()
        }
    }
    bitmap?.let {
        Image(
            bitmap = it.asImageBitmap(),
            contentDescription = link,
            modifier = modifier.size(size).clip(RoundedCornerShape(16.dp)),
        )
    }
}
