/*
 * Renders a circular user avatar whose ring gradient and optional corner badge are both chosen
 * from the level using the same thresholds of 76, 51, 26 and 11. Inside the ring it shows a
 * Coil-loaded image when a URL is given, and falls back to text initials when the URL is null or
 * the load fails. A remembered flag links the two branches: the image's error callback sets it,
 * which recomposes the inner box into the initials text.
 */
package com.raldenor.core.designsystem.component.gamification

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.raldenor.core.designsystem.theme.LevelBronze
import com.raldenor.core.designsystem.theme.LevelDiamond
import com.raldenor.core.designsystem.theme.LevelGold
import com.raldenor.core.designsystem.theme.LevelPlatinum
import com.raldenor.core.designsystem.theme.LevelSilver
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.XPGoldDark

/**
 * Reusable avatar component with border ring, showing the user's image or initials
 * and an optional level badge.
 *
 * Displays the user's avatar image from [avatarUrl] if available, with fallback to
 * initials. Includes a colored border ring and optional level badge in bottom-right corner.
 *
 * @param avatarUrl URL of the user's avatar image, or null for initials fallback
 * @param displayName User's display name (used for initials fallback)
 * @param level User's current level (used for color tier and badge)
 * @param modifier Modifier to be applied to the avatar
 * @param size Size of the avatar
 * @param showLevelBadge Whether to show the level badge
 */
@Composable
fun PNAvatar(
    avatarUrl: String?,
    displayName: String?,
    level: Int,
    modifier: Modifier = Modifier,
    size: Dp = 80.dp,
    showLevelBadge: Boolean = true,
) {
    val colors = LocalPNRedesignColors.current

    // Checks run from the highest tier down and the first match wins, so level 30 fails 76 and 51,
    // passes 26, and gets a gold-to-dark-gold ring. Levels below 11, including zero or negative
    // ones, use the theme's aqua-to-cyan pair.
    val borderGradient = when {
        level >= 76 -> Brush.linearGradient(listOf(LevelDiamond, LevelPlatinum))
        level >= 51 -> Brush.linearGradient(listOf(LevelPlatinum, LevelGold))
        level >= 26 -> Brush.linearGradient(listOf(LevelGold, XPGoldDark))
        level >= 11 -> Brush.linearGradient(listOf(LevelSilver, Color.White))
        else -> Brush.linearGradient(listOf(colors.tintAqua, colors.primaryCyan))
    }

    Box(modifier = modifier) {
        // The first clip keeps the 3.dp border circular. Padding by the same 3.dp insets the
        // content inside the ring, and the second clip keeps the image and background circular
        // within that inset.
        Box(
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .border(3.dp, borderGradient, CircleShape)
                .padding(3.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            // Takes the first two characters of the trimmed name, not the first letter of each
            // word, so "  anna lee" gives "AN". Null, empty or blank names give "U".
            val initials = remember(displayName) {
                displayName?.trim()?.take(2)?.uppercase()?.takeIf { it.isNotBlank() } ?: "U"
            }
            // Starts false and is set only by AsyncImage's onError; after that this box shows
            // initials instead of the image.
            var imageLoadFailed by remember { mutableStateOf(false) }

            when {
                // A null URL goes straight to the initials branch without building a request.
                avatarUrl != null && !imageLoadFailed -> {
                    val context = LocalContext.current
                    val imageRequest = ImageRequest.Builder(context)
                        .data(avatarUrl)
                        .diskCachePolicy(CachePolicy.ENABLED)
                        .memoryCachePolicy(CachePolicy.ENABLED)
                        .crossfade(true)
                        .build()
                    AsyncImage(
                        model = imageRequest,
                        contentDescription = "Avatar",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                        onError = {
                            imageLoadFailed = true
                        },
                    )
                }
                else -> {
                    // Avatars of 60.dp or more, such as the default 80.dp, use headlineMedium;
                    // smaller ones use titleMedium.
                    Text(
                        text = initials,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = FontWeight.Bold,
                        style = if (size >= 60.dp) {
                            MaterialTheme.typography.headlineMedium
                        } else {
                            MaterialTheme.typography.titleMedium
                        },
                    )
                }
            }
        }

        if (showLevelBadge) {
            // The badge is aligned to the outer box's bottom-end corner and offset 4.dp right and
            // down, so it overhangs the avatar edge. The surface-colored border separates it from
            // the ring.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .offset(x = 4.dp, y = 4.dp)
                    .size(28.dp)
                    .clip(CircleShape)
                    .background(
                        when {
                            // The thresholds match the ring's, but levels below 11 get LevelBronze
                            // here while the ring uses aqua and cyan. A level 5 avatar therefore
                            // has a cyan ring and a bronze badge.
                            level >= 76 -> LevelDiamond
                            level >= 51 -> LevelPlatinum
                            level >= 26 -> LevelGold
                            level >= 11 -> LevelSilver
                            else -> LevelBronze
                        },
                    )
                    .border(2.dp, MaterialTheme.colorScheme.surface, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // Shows the raw level number in black whatever the tier color.
                Text(
                    text = level.toString(),
                    color = Color.Black,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}
