/*
 * Shows one in-app message at a time, taking the entry with the lowest priority value from the
 * given list and rendering it as a modal dialog, top banner, bottom sheet or fullscreen page
 * according to its display type. A local visibility flag turns true only after a message is first
 * composed, so each presentation can run its enter animation. The same flag also gates an optional
 * auto-close timer. Modal, banner and bottom sheet share one body layout of icon, title, body,
 * image and actions, and the fullscreen page builds a similar one. Colors and icons come from two
 * per-type lookup functions. User choices go back as callbacks carrying the message id and, for
 * actions, its URL; the shown message changes only when the caller passes a new list.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.geometry.Offset
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.raldenor.core.common.model.InAppMessage
import com.raldenor.core.common.model.InAppMessageDisplayType
import com.raldenor.core.common.model.InAppMessageType
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.theme.CyanGlow
import com.raldenor.core.designsystem.theme.GradientCyanIndigo
import com.raldenor.core.designsystem.theme.GradientGoldOrange
import com.raldenor.core.designsystem.theme.GradientGreenCyan
import com.raldenor.core.designsystem.theme.GradientPurplePink
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.OverlayDark
import com.raldenor.core.designsystem.theme.PNSuccessDark
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.ranges.coerceIn

/**
 * Nothing here removes a message, so onDismiss, onAutoClose and the action callbacks only report
 * ids, and the current message stays on screen until a different list arrives. onSecondaryAction
 * and onAutoClose default to no-ops. modifier reaches the modal, banner and fullscreen variants
 * but not the bottom sheet.
 */
@Composable
fun InAppMessageOverlay(
    messages: List<InAppMessage>,
    onDismiss: (messageId: String) -> Unit,
    onPrimaryAction: (messageId: String, actionUrl: String?) -> Unit,
    onSecondaryAction: (messageId: String, actionUrl: String?) -> Unit = { _, _ -> },
    onAutoClose: (messageId: String) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Recomputed only when messages changes by equality, so recomposing with the same list keeps
    // the same pick. sortedBy is stable, so among equal priorities the earlier entry wins:
    // priorities [3, 1, 1] select the second element. An empty list gives null.
    val currentMessage = remember(messages) {
        messages.sortedBy { it.priority }.firstOrNull()
    }

    // Starts false, so the first composition with a message renders every variant hidden; the
    // effect below then flips it to true, and that false-to-true change is what plays the enter
    // animations.
    var isVisible by remember { mutableStateOf(false) }

    LaunchedEffect(currentMessage) {
        // Turns false again when the list empties. If one message directly replaces another, the
        // value is already true, so the next message appears without a fresh enter animation.
        isVisible = currentMessage != null
    }

    // Keyed on id, timeout and visibility, so a change to any of them cancels a pending delay and
    // restarts the countdown, while an unrelated recomposition leaves it running. A message
    // without autoCloseSeconds never auto-closes.
    LaunchedEffect(currentMessage?.id, currentMessage?.autoCloseSeconds, isVisible) {
        val msg = currentMessage ?: return@LaunchedEffect
        val autoClose = msg.autoCloseSeconds ?: return@LaunchedEffect

        // Worked values for the clamp below: 1 becomes 3 s (3000 ms), 10 stays 10000 ms, 60
        // becomes 30000 ms. The Int is multiplied by a Long, so the delay is computed as a Long.
        if (isVisible) {
            // Auto-close timeout is clamped to 3..30 seconds
            delay(autoClose.coerceIn(3, 30) * 1000L)
            // Re-reads the state after the delay. A change to isVisible would already have
            // cancelled this coroutine through the effect key, so onAutoClose fires only for a
            // message that stayed visible the whole time. Nothing is hidden locally; only the id
            // is reported.
            if (isVisible) {
                onAutoClose(msg.id)
            }
        }
    }

    // With no message, none of the variants below is composed at all, so no exit animation of the
    // previous overlay runs from here.
    if (currentMessage == null) return

    // Each branch binds the caller's callbacks to this message's id and URLs, so the variants
    // receive parameterless lambdas and never handle ids themselves.
    when (currentMessage.displayType) {
        InAppMessageDisplayType.MODAL -> {
            ModalMessageOverlay(
                message = currentMessage,
                isVisible = isVisible,
                onDismiss = { onDismiss(currentMessage.id) },
                onPrimaryAction = { onPrimaryAction(currentMessage.id, currentMessage.primaryActionUrl) },
                onSecondaryAction = { onSecondaryAction(currentMessage.id, currentMessage.secondaryActionUrl) },
                modifier = modifier
            )
        }

        InAppMessageDisplayType.BANNER -> {
            BannerMessageOverlay(
                message = currentMessage,
                isVisible = isVisible,
                onDismiss = { onDismiss(currentMessage.id) },
                onPrimaryAction = { onPrimaryAction(currentMessage.id, currentMessage.primaryActionUrl) },
                modifier = modifier
            )
        }

        InAppMessageDisplayType.BOTTOM_SHEET -> {
            BottomSheetMessageOverlay(
                message = currentMessage,
                isVisible = isVisible,
                onDismiss = { onDismiss(currentMessage.id) },
                onPrimaryAction = { onPrimaryAction(currentMessage.id, currentMessage.primaryActionUrl) },
                onSecondaryAction = { onSecondaryAction(currentMessage.id, currentMessage.secondaryActionUrl) }
            )
        }

        InAppMessageDisplayType.FULLSCREEN -> {
            FullscreenMessageOverlay(
                message = currentMessage,
                isVisible = isVisible,
                onDismiss = { onDismiss(currentMessage.id) },
                onPrimaryAction = { onPrimaryAction(currentMessage.id, currentMessage.primaryActionUrl) },
                onSecondaryAction = { onSecondaryAction(currentMessage.id, currentMessage.secondaryActionUrl) },
                modifier = modifier
            )
        }
    }
}

@Composable
private fun ModalMessageOverlay(
    message: InAppMessage,
    isVisible: Boolean,
    onDismiss: () -> Unit,
    onPrimaryAction: () -> Unit,
    onSecondaryAction: () -> Unit,
    modifier: Modifier = Modifier
) {
    // When hidden the Dialog leaves composition once the exit animation has finished.
    val visibleState = remember { MutableTransitionState(false) }
    // Assigned on every composition; the transition animates from its currentState toward this
    // target. Initially both are false, so nothing renders. Once isVisible turns true, the Dialog
    // enters composition and the card animates in.
    visibleState.targetState = isVisible
    // While hiding, targetState is already false but currentState stays true until the exit
    // animation ends, so the Dialog remains composed until then.
    if (!visibleState.currentState && !visibleState.targetState) return

    // For non-dismissible messages, back press and outside taps are turned off, and
    // onDismissRequest checks the flag again before reporting. usePlatformDefaultWidth = false
    // lets the card follow the caller's modifier instead of the platform dialog width.
    Dialog(
        onDismissRequest = { if (message.isDismissible) onDismiss() },
        properties = DialogProperties(
            dismissOnBackPress = message.isDismissible,
            dismissOnClickOutside = message.isDismissible,
            usePlatformDefaultWidth = false
        )
    ) {
        // A damping ratio of 0.5 lets the scale overshoot past 1 before settling; the exit uses
        // default specs without bounce.
        AnimatedVisibility(
            visibleState = visibleState,
            enter = fadeIn(initialAlpha = 0f) + scaleIn(
                initialScale = 0.8f,
                animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f)
            ),
            exit = fadeOut(targetAlpha = 0f) + scaleOut(targetScale = 0.8f)
        ) {
            MessageCard(
                message = message,
                onDismiss = onDismiss,
                onPrimaryAction = onPrimaryAction,
                onSecondaryAction = onSecondaryAction,
                modifier = modifier
            )
        }
    }
}

@Composable
private fun BannerMessageOverlay(
    message: InAppMessage,
    isVisible: Boolean,
    onDismiss: () -> Unit,
    onPrimaryAction: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Fills the area only to pin the card to the top center; the card's 48 dp vertical padding
    // keeps it off the top edge.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
        // An offset of -it equals the card's full height, so it slides in from just above its
        // resting place and leaves the same way.
        AnimatedVisibility(
            visible = isVisible,
            enter = slideInVertically(initialOffsetY = { -it }) + fadeIn(initialAlpha = 0f),
            exit = slideOutVertically(targetOffsetY = { -it }) + fadeOut(targetAlpha = 0f)
        ) {
            val colors = getMessageColors(message.type)

            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 48.dp)
                    .shadow(
                        elevation = 8.dp,
                        shape = RoundedCornerShape(16.dp),
                        ambientColor = colors.glowColor,
                        spotColor = colors.glowColor
                    ),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surface
                )
            ) {
                // The banner reports no secondary action: a secondary button shown for a message
                // with secondaryActionText invokes this empty lambda.
                MessageContent(
                    message = message,
                    onDismiss = onDismiss,
                    onPrimaryAction = onPrimaryAction,
                    onSecondaryAction = {},
                    modifier = Modifier.padding(16.dp)
                )
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BottomSheetMessageOverlay(
    message: InAppMessage,
    isVisible: Boolean,
    onDismiss: () -> Unit,
    onPrimaryAction: () -> Unit,
    onSecondaryAction: () -> Unit
) {
    // The confirmValueChange lambda below is remembered once, so it reads the flag through this
    // updated state to see the current message's value rather than the first one captured.
    val isDismissible by rememberUpdatedState(message.isDismissible)
    // skipPartiallyExpanded opens the sheet straight to full height. Refusing the Hidden value for
    // non-dismissible messages keeps the sheet from being moved to Hidden, so a swipe down cannot
    // close it.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = remember { { value: SheetValue -> value != SheetValue.Hidden || isDismissible } }
    )
    // Needed because sheetState.hide() suspends, while the close button's callback is a plain
    // function.
    val scope = rememberCoroutineScope()

    // The sheet state and scope are created above this return, so they are kept across periods
    // when the sheet is not shown.
    if (!isVisible) return

    // This request comes from the sheet itself, for example after a swipe, a scrim tap or back
    // press, and is forwarded only for dismissible messages.
    ModalBottomSheet(
        onDismissRequest = {
            if (message.isDismissible) onDismiss()
        },
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surface,
        dragHandle = { BottomSheetDefaults.DragHandle() }
    ) {
        MessageContent(
            message = message,
            onDismiss = {
                scope.launch {
                    // Animates the sheet out before reporting. The close button exists only for
                    // dismissible messages, so confirmValueChange allows this hide. Reporting
                    // first could let the caller swap the list and remove the sheet from
                    // composition before it finishes sliding away.
                    sheetState.hide()
                    onDismiss()
                }
            },
            onPrimaryAction = onPrimaryAction,
            onSecondaryAction = onSecondaryAction,
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp)
        )
    }
}

@Composable
private fun FullscreenMessageOverlay(
    message: InAppMessage,
    isVisible: Boolean,
    onDismiss: () -> Unit,
    onPrimaryAction: () -> Unit,
    onSecondaryAction: () -> Unit,
    modifier: Modifier = Modifier
) {
    // A fade only: the backdrop, gradient page and content appear and disappear together.
    AnimatedVisibility(
        visible = isVisible,
        enter = fadeIn(initialAlpha = 0f),
        exit = fadeOut(targetAlpha = 0f)
    ) {
        val colors = getMessageColors(message.type)
        val interactionSource = remember { MutableInteractionSource() }

        // The backdrop handles taps only for dismissible messages; indication = null shows no
        // ripple.
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(OverlayDark)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    enabled = message.isDismissible,
                    onClick = onDismiss
                ),
            contentAlignment = Alignment.Center
        ) {
            // The gradient reads the first two entries of gradientColors, so every type's gradient
            // list needs at least two colors.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                colors.gradientColors[0].copy(alpha = 0.3f),
                                MaterialTheme.colorScheme.background,
                                colors.gradientColors[1].copy(alpha = 0.2f)
                            )
                        )
                    )
                    .padding(32.dp)
                    // Consumes clicks so they don't reach the dismissing backdrop
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = {}
                    ),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // The close button is repeated here because this page does not use MessageContent.
                if (message.isDismissible) {
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.TopEnd
                    ) {
                        IconButton(onClick = onDismiss) {
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = null
                            )
                        }
                    }
                }

                // The three weighted spacers split the column's leftover height 2:3:1. With 600 dp
                // left they get 200, 300 and 100 dp, which places the icon and text above center
                // and the actions below it.
                Spacer(modifier = Modifier.weight(0.2f))

                Box(
                    modifier = Modifier
                        .size(80.dp)
                        .clip(CircleShape)
                        .background(
                            Brush.linearGradient(colors = colors.gradientColors)
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = getMessageIcon(message.type),
                        contentDescription = null,
                        modifier = Modifier.size(40.dp),
                        tint = Color.White
                    )
                }

                Spacer(modifier = Modifier.height(24.dp))

                // Fit keeps the whole image visible inside the 200 dp box, letterboxing when
                // aspect ratios differ, unlike the cropped image in MessageContent. The spacer
                // sits inside let, so no gap remains without an image.
                message.imageUrl?.let { imageUrl ->
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(imageUrl)
                            .crossfade(true)
                            .build(),
                        contentDescription = null,
                        contentScale = ContentScale.Fit,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(200.dp)
                            .clip(RoundedCornerShape(16.dp))
                    )
                    Spacer(modifier = Modifier.height(24.dp))
                }

                Text(
                    text = message.title,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(16.dp))

                Text(
                    text = message.body,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.weight(0.3f))

                // Each button appears only when its text is set; whether a URL exists is not
                // checked here.
                message.primaryActionText?.let { actionText ->
                    PNRedesignButton(
                        text = actionText,
                        onClick = onPrimaryAction,
                        modifier = Modifier.fillMaxWidth()
                    )
                }

                // The 12 dp gap lives inside let, so it appears only together with the secondary
                // button.
                message.secondaryActionText?.let { actionText ->
                    Spacer(modifier = Modifier.height(12.dp))
                    TextButton(
                        onClick = onSecondaryAction,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(
                            text = actionText,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelLarge
                        )
                    }
                }

                Spacer(modifier = Modifier.weight(0.1f))
            }
        }
    }
}

/**
 * Used only by the modal. The caller's modifier goes on the card, whose glow shadow takes the
 * type's glow color and uses the same 24 dp corner radius as the card shape.
 */
@Composable
private fun MessageCard(
    message: InAppMessage,
    onDismiss: () -> Unit,
    onPrimaryAction: () -> Unit,
    onSecondaryAction: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = getMessageColors(message.type)

    Card(
        modifier = modifier
            .shadow(
                elevation = 16.dp,
                shape = RoundedCornerShape(24.dp),
                ambientColor = colors.glowColor,
                spotColor = colors.glowColor
            ),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        )
    ) {
        MessageContent(
            message = message,
            onDismiss = onDismiss,
            onPrimaryAction = onPrimaryAction,
            onSecondaryAction = onSecondaryAction,
            modifier = Modifier.padding(24.dp)
        )
    }
}

/**
 * Shared body for the modal, banner and bottom sheet; each caller supplies its own outer padding
 * through modifier. The close button, image and action buttons appear only when the message
 * provides them, so a message with just a title and body shows only the icon and text.
 */
@Composable
private fun MessageContent(
    message: InAppMessage,
    onDismiss: () -> Unit,
    onPrimaryAction: () -> Unit,
    onSecondaryAction: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = getMessageColors(message.type)

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (message.isDismissible) {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopEnd
            ) {
                IconButton(
                    onClick = onDismiss,
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = null
                    )
                }
            }
        }

        // linearGradient resolves an infinite end offset to the box's size, so the gradient runs
        // diagonally from the top-left to the bottom-right of the 64 dp circle.
        Box(
            modifier = Modifier
                .size(64.dp)
                .clip(CircleShape)
                .background(
                    Brush.linearGradient(
                        colors = colors.gradientColors,
                        start = Offset(0f, 0f),
                        end = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)
                    )
                ),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = getMessageIcon(message.type),
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = Color.White
            )
        }

        Spacer(modifier = Modifier.height(20.dp))

        Text(
            text = message.title,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(12.dp))

        Text(
            text = message.body,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center
        )

        // Crop fills the full width at 160 dp high and cuts off whatever overflows that box.
        message.imageUrl?.let { imageUrl ->
            Spacer(modifier = Modifier.height(16.dp))
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(imageUrl)
                    .crossfade(true)
                    .build(),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(160.dp)
                    .clip(RoundedCornerShape(12.dp))
            )
        }

        // Always present, so the 24 dp gap remains even when the message has no action buttons.
        Spacer(modifier = Modifier.height(24.dp))

        message.primaryActionText?.let { actionText ->
            PNRedesignButton(
                text = actionText,
                onClick = onPrimaryAction,
                modifier = Modifier.fillMaxWidth()
            )
        }

        message.secondaryActionText?.let { actionText ->
            Spacer(modifier = Modifier.height(8.dp))
            TextButton(
                onClick = onSecondaryAction,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(
                    text = actionText,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }
    }
}

/**
 * Composable only because it reads LocalPNRedesignColors. The when is an expression over the enum,
 * so a new InAppMessageType fails to compile here until it gets a branch. INFO and UPDATE produce
 * identical colors, and PROMO shares their glow color.
 */
@Composable
internal fun getMessageColors(type: InAppMessageType): MessageColors {
    val colorScheme = LocalPNRedesignColors.current
    return when (type) {
        InAppMessageType.INFO -> MessageColors(
            gradientColors = GradientCyanIndigo,
            glowColor = CyanGlow,
            accentColor = colorScheme.primaryCyan
        )
        InAppMessageType.WARNING -> MessageColors(
            gradientColors = GradientGoldOrange,
            glowColor = Color(0x40E9C27A),
            accentColor = colorScheme.warning
        )
        InAppMessageType.SUCCESS -> MessageColors(
            gradientColors = GradientGreenCyan,
            glowColor = Color(0x409FD2A8),
            accentColor = PNSuccessDark
        )
        InAppMessageType.PROMO -> MessageColors(
            gradientColors = GradientPurplePink,
            glowColor = CyanGlow,
            accentColor = colorScheme.primaryCyan
        )
        InAppMessageType.UPDATE -> MessageColors(
            gradientColors = GradientCyanIndigo,
            glowColor = CyanGlow,
            accentColor = colorScheme.primaryCyan
        )
    }
}

/**
 * A plain function with no theme access, so it can be called outside composition; like
 * getMessageColors, it needs a branch for every new message type.
 */
internal fun getMessageIcon(type: InAppMessageType): ImageVector {
    return when (type) {
        InAppMessageType.INFO -> Icons.Default.Info
        InAppMessageType.WARNING -> Icons.Default.Warning
        InAppMessageType.SUCCESS -> Icons.Default.Notifications
        InAppMessageType.PROMO -> Icons.Default.Star
        InAppMessageType.UPDATE -> Icons.Default.SystemUpdate
    }
}
