/*
 * Builds the validator cabinet's top bar in Jetpack Compose. It has one row with an optional back
 * button, the logo, a title block, an online status pill, icon buttons and an overflow menu, plus
 * an optional centred row below it for a user ID hint. The current configuration's screen width
 * and font scale are checked against two thresholds, and these hide or shrink parts of the row.
 * Colours come from the passed Palette, and the icon and menu actions call the caller's lambdas.
 * The only local state is the overflow menu's expanded flag.
 */
package com.raldenor.feature.validatorcabinet

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNGlobalTopControlsActions
import com.raldenor.core.designsystem.component.UserIdHint
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/**
 * The back button is hidden and the ID row is left out unless canNavigateBack is true or
 * selfUserId is given. The notification action defaults to a no-op.
 */
@Composable
fun TopBar(
    t: Palette,
    canNavigateBack: Boolean = false,
    onBack: () -> Unit,
    onRoleSelection: () -> Unit,
    onInbox: () -> Unit,
    onSettings: () -> Unit,
    onProfile: () -> Unit,
    onNavigateToSupport: () -> Unit,
    onNavigateToNotificationCenter: () -> Unit = {},
    onToggleTheme: () -> Unit,
    selfUserId: String? = null,
) {
    val cfg = LocalConfiguration.current
    // The bar is compact when the width is at most 430 dp or the font scale is above 1.10. For
    // example, 400 dp at scale 1.0 is compact, and so is 480 dp at scale 1.15.
    val compact = cfg.screenWidthDp <= 430 || cfg.fontScale > 1.10f
    // This is a stricter threshold. Every ultra-compact setup is also compact, because 360 is at
    // most 430 and 1.25 is above 1.10. A 360 dp phone at scale 1.0 loses both the title block and
    // the status pill.
    val ultraCompact = cfg.screenWidthDp <= 360 || cfg.fontScale > 1.25f

    Column(
        modifier = Modifier.fillMaxWidth().background(t.bgAccent),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (canNavigateBack) {
                IconButton(onClick = onBack) {
                    Icon(
                        Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                        contentDescription = stringResource(R.string.action_back),
                        tint = t.text,
                    )
                }
            }
            // The logo shrinks from 36 dp to 30 dp in compact mode to free width for the icons.
            Image(
                painter = painterResource(R.drawable.ic_pn_logo),
                contentDescription = "RaldeNor",
                modifier = Modifier
                    .size(if (compact) 30.dp else 36.dp)
                    .clip(RoundedCornerShape(8.dp)),
            )
            Spacer(Modifier.width(8.dp))
            // The title column takes weight 1f, so it fills the leftover width and pushes the pill
            // and icons to the right edge. Single-line ellipsis truncates the title rather than
            // squeezing the icons.
            if (!ultraCompact) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        "RaldeNor",
                        color = t.text,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    // The subtitle is shown only when the bar is not compact, so a compact bar
                    // keeps just the bold name.
                    if (!compact) {
                        Text(
                            "Validator Node",
                            color = t.textMuted,
                            style = PNRedesignTypography.hint,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                }
            } else {
                // When the title is dropped, this weighted spacer takes its place so the icons
                // stay right-aligned.
                Spacer(Modifier.weight(1f))
            }
            // The status pill and its trailing gap are removed together in ultra-compact mode.
            if (!ultraCompact) {
                StatusPill(t)
                Spacer(Modifier.width(8.dp))
            }
            TopIcon(t, Icons.Outlined.Notifications, stringResource(R.string.cd_notifications), onNavigateToNotificationCenter)
            // These shared design-system controls sit between the notification and profile icons
            // and are tinted with the palette's text colour.
            PNGlobalTopControlsActions(themeIconTint = t.text)
            TopIcon(t, Icons.Default.Person, stringResource(R.string.cd_profile), onProfile)
            TopOverflowMenu(t, onInbox, onNavigateToSupport, onSettings)
        }
        // The second row is added only when an ID is present, so without one the bar is a single
        // row high.
        if (selfUserId != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 4.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                UserIdHint(selfUserId)
            }
        }
    }
}

@Composable
private fun StatusPill(t: Palette) {
    // IntrinsicSize.Max sizes the box to its content's widest intrinsic width, so the pill wraps
    // the dot and label instead of stretching.
    Box(modifier = Modifier.width(IntrinsicSize.Max)) {
        PNRedesignBlock {
            Row(
                modifier = Modifier
                    .padding(horizontal = 8.dp, vertical = 5.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                PulseDot(t.green)
                Text(
                    text = stringResource(R.string.status_online),
                    color = t.green,
                    fontFamily = Mono,
                    style = PNRedesignTypography.hint,
                )
            }
        }
    }
}

@Composable
private fun TopOverflowMenu(t: Palette, onInbox: () -> Unit, onSupport: () -> Unit, onSettings: () -> Unit) {
    // remember keeps the flag across recompositions. It is reset by dismissal and by every item
    // click.
    var expanded by remember { mutableStateOf(false) }
    Box {
        // The icon and the menu share this Box, so the dropdown opens anchored to the icon.
        // Tapping the icon only sets expanded.
        TopIcon(t, Icons.Default.MoreVert, stringResource(R.string.cd_more_actions)) { expanded = true }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Each item closes the menu before calling its callback, so the menu is already
            // dismissed if the callback navigates away.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.menu_inbox)) },
                onClick = { expanded = false; onInbox() },
                leadingIcon = { Icon(Icons.Outlined.Inbox, null, modifier = Modifier.size(16.dp)) },
            )
            DropdownMenuItem(
                text = { Text(stringResource(R.string.support_nav_label)) },
                onClick = { expanded = false; onSupport() },
                leadingIcon = { Icon(Icons.AutoMirrored.Filled.Chat, null, modifier = Modifier.size(16.dp)) },
            )
            DropdownMenuItem(
                text = { Text(stringResource(R.string.menu_settings)) },
                onClick = { expanded = false; onSettings() },
                leadingIcon = { Icon(Icons.Outlined.Settings, null, modifier = Modifier.size(16.dp)) },
            )
        }
    }
}

/**
 * Shows a text pill in a redesign block, using the status pill's padding and mono hint style but
 * with a caller-chosen colour and no pulsing dot.
 */
@Composable
private fun QuickPill(t: Palette, text: String, color: Color) {
    PNRedesignBlock {
        Text(
            text,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
            color = color,
            fontFamily = Mono,
            style = PNRedesignTypography.hint,
        )
    }
}

/**
 * Gives every bar icon the same 34 dp tappable square with 8 dp rounded corners. It is filled with
 * bgAccent, the bar's own background, so the button shape blends in.
 */
@Composable
private fun TopIcon(t: Palette, icon: androidx.compose.ui.graphics.vector.ImageVector, cd: String, onClick: () -> Unit) {
    IconButton(
        onClick = onClick,
        modifier = Modifier
            .size(34.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(t.bgAccent),
    ) {
        // The caller-supplied content description labels the icon for accessibility, and it is
        // tinted with the palette's text colour.
        Icon(imageVector = icon, contentDescription = cd, tint = t.text)
    }
}

@Composable
private fun PulseDot(color: androidx.compose.ui.graphics.Color) {
    val transition = rememberInfiniteTransition(label = "validator_pulse")
    // Alpha runs linearly from 0.9 to 0.2 over 900 ms and then reverses, so one fade out and back
    // takes 1800 ms and repeats for as long as the dot is shown.
    val alpha by transition.animateFloat(
        initialValue = 0.9f,
        targetValue = 0.2f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 900, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "validator_pulse_alpha",
    )
    // The dot is an 8 dp circle. clip comes before background so the fill is drawn circular, and
    // the animated alpha is applied to the passed colour.
    Box(
        modifier = Modifier
            .size(8.dp)
            .clip(CircleShape)
            .background(color.copy(alpha = alpha)),
    )
}
