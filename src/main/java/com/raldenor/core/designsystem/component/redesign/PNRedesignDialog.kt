/*
 * Provides a modal dialog for the redesigned design system as two overloads: a string-based one
 * that builds styled title, body and buttons, and a slot-based one that draws everything. The
 * string overload only wraps its strings in composables and forwards to the slot overload. The
 * slot overload opens a full-window Dialog with a blurred, dimmed backdrop that dismisses on tap,
 * then animates in a centred card stacking icon, title, text and a right-aligned button row.
 * Previews show the slot overload with and without the text slot.
 */
package com.raldenor.core.designsystem.component.redesign

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.NewReleases
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.raldenor.core.designsystem.modifier.glassBlur
import com.raldenor.core.designsystem.modifier.gradientBorder
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignShadowColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignElevation
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/**
 * Convenience overload: each string becomes a themed slot and the confirm button is always
 * present. The dismiss button exists only when dismissText is non-null; onDismiss is ignored
 * otherwise. isConfirmLoading reaches only the confirm button.
 */
@Composable
fun PNRedesignDialog(
    onDismissRequest: () -> Unit,
    title: String,
    text: String,
    confirmText: String,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    dismissText: String? = null,
    onDismiss: (() -> Unit)? = null,
    isConfirmLoading: Boolean = false,
    confirmVariant: PNRedesignButtonVariant = PNRedesignButtonVariant.Primary3D
) {
    // Read once here in composable scope and captured by the title and text lambdas below.
    val colors = LocalPNRedesignColors.current
    // Delegates to the slot overload; no icon is passed and strokeBrush keeps its default.
    PNRedesignDialog(
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        title = {
            Text(
                text = title,
                style = PNRedesignTypography.blockName,
                color = colors.textPrimary
            )
        },
        text = {
            Text(
                text = text,
                style = PNRedesignTypography.infoNote,
                color = colors.textNote
            )
        },
        confirmButton = {
            PNRedesignButton(
                text = confirmText,
                onClick = onConfirm,
                variant = confirmVariant,
                size = PNRedesignButtonSize.Sm,
                isLoading = isConfirmLoading
            )
        },
        dismissButton = if (dismissText != null) {
            {
                // When onDismiss is null the button falls back to onDismissRequest, so the button
                // and a backdrop tap then do the same thing.
                PNRedesignButton(
                    text = dismissText,
                    onClick = onDismiss ?: onDismissRequest,
                    variant = PNRedesignButtonVariant.Text,
                    size = PNRedesignButtonSize.Sm
                )
            }
        } else null
    )
}

/**
 * Slot-based dialog. Only onDismissRequest and confirmButton are required; each null slot is
 * skipped together with the spacer after it. The modifier is applied to the inner card, not to the
 * Dialog window.
 */
@Composable
fun PNRedesignDialog(
    onDismissRequest: () -> Unit,
    confirmButton: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    dismissButton: @Composable (() -> Unit)? = null,
    title: @Composable (() -> Unit)? = null,
    text: @Composable (() -> Unit)? = null,
    icon: @Composable (() -> Unit)? = null,
    strokeBrush: Brush = LocalPNRedesignStrokes.current.basic,
) {
    // Theme values read from composition locals; colors drive the backdrop, card fill and dim.
    val colors = LocalPNRedesignColors.current
    // shadows.modal is used for both the ambient and spot colours of the card shadow.
    val shadows = LocalPNRedesignShadowColors.current
    // Only strokes.width is used below; the border brush comes from the strokeBrush parameter.
    val strokes = LocalPNRedesignStrokes.current
    // One shape shared by shadow, background and border so all three follow the same rounded
    // corners.
    val shape = RoundedCornerShape(PNRedesignRadius.block)
    // Starts false so the first frame composes the card hidden, giving AnimatedVisibility
    // something to animate from.
    var visible by remember { mutableStateOf(false) }

    // Runs once after the first composition and flips visible to true, which triggers the enter
    // animation. Nothing here sets it back to false, so closing depends on the caller removing the
    // dialog.
    LaunchedEffect(Unit) { visible = true }

    // With the default DialogProperties, a back press also calls onDismissRequest.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // usePlatformDefaultWidth = false lets this Box fill the whole window, so the backdrop
        // covers the screen; card width is capped separately by widthIn.
        Box(modifier = Modifier.fillMaxSize()) {
            // Blur + dim backdrop — clicking triggers dismiss
            val backdropInteraction = remember { MutableInteractionSource() }
            // matchParentSize sizes the backdrop to the full-window Box without taking part in its
            // measurement. indication = null removes any ripple from the backdrop tap.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .glassBlur(4.dp, colors.screenEnd)
                    .background(colors.overlayColor.copy(alpha = colors.overlayAlpha))
                    .clickable(
                        interactionSource = backdropInteraction,
                        indication = null,
                        onClick = onDismissRequest
                    )
            )

            // Enter animation fades in while scaling from 90% to full size. Centred alignment
            // places the card in the middle of the window.
            AnimatedVisibility(
                visible = visible,
                modifier = Modifier.align(Alignment.Center),
                enter = fadeIn() + scaleIn(initialScale = 0.9f)
            ) {
                // Dialog content; clicks are consumed so they don't reach the backdrop
                val contentInteraction = remember { MutableInteractionSource() }
                // Modifier order matters: clickable comes first so taps anywhere on the card are
                // consumed, shadow precedes background so it sits beneath the fill, and padding
                // comes last so fill and border surround the padded content.
                Column(
                    modifier = modifier
                        .widthIn(max = PNRedesignSpacing.dialogMaxWidth)
                        .clickable(
                            interactionSource = contentInteraction,
                            indication = null,
                            onClick = {}
                        )
                        // Modal shadow
                        .shadow(
                            elevation = PNRedesignElevation.high,
                            shape = shape,
                            ambientColor = shadows.modal,
                            spotColor = shadows.modal
                        )
                        // Background (block fill)
                        .background(
                            colors.blockFill.copy(alpha = colors.blockFillAlpha),
                            shape
                        )
                        // Gradient border
                        .gradientBorder(strokes.width, strokeBrush, shape)
                        .padding(
                            horizontal = PNRedesignSpacing.blockPaddingSides,
                            vertical = PNRedesignSpacing.blockPaddingVertical
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The icon alone is centred horizontally; the column otherwise aligns children
                    // to the start.
                    if (icon != null) {
                        // The Box exists to apply CenterHorizontally to whatever the icon slot
                        // draws.
                        Box(
                            modifier = Modifier.align(Alignment.CenterHorizontally)
                        ) { icon() }
                        // Each spacer follows its own slot, so omitted slots leave no gap. With
                        // only a title the layout is title, gapSmall, buttons.
                        Spacer(Modifier.height(PNRedesignSpacing.gapSmall))
                    }

                    // Title is start-aligned unless the slot fills the width and centres itself,
                    // as the second preview does.
                    if (title != null) {
                        title()
                        Spacer(Modifier.height(PNRedesignSpacing.gapSmall))
                    }

                    // The body gets a larger gap (gapMedium) before the buttons than the icon and
                    // title get.
                    if (text != null) {
                        text()
                        Spacer(Modifier.height(PNRedesignSpacing.gapMedium))
                    }

                    // Buttons
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(
                            PNRedesignSpacing.gapSmall,
                            Alignment.End
                        ),
                        verticalAlignment = Alignment.Top
                    ) {
                        // spacedBy(gapSmall, Alignment.End) packs the buttons to the right with
                        // gapSmall between them, so the dismiss button sits left of confirm. When
                        // it is null, confirm alone sits at the end.
                        dismissButton?.invoke()
                        // Always composed; this is the one required action.
                        confirmButton()
                    }
                }
            }
        }
    }
}

// --- Preview ---

@Preview(name = "About ChevronDialog", showBackground = true)
@Composable
private fun PreviewPNRedesignDialog() {
    // Uses the theme locals' own values, because only MaterialTheme is provided here.
    MaterialTheme {
        // Shows every slot: icon, styled title, plain body text and both buttons in Sm size.
        PNRedesignDialog(
            icon = {
                GradientIcon(
                    imageVector = Icons.Rounded.NewReleases,
                )
            },
            onDismissRequest = { },
            title = {
                Text(
                    text = "About ChevronDialog",
                    style = PNRedesignTypography.blockName,
                    color = LocalPNRedesignColors.current.textPrimary
                )
            },
            text = {
                Text("This is a customizable dialog. You can define a custom confirm button, an optional dismiss button, and provide custom title and text content.")
            },
            confirmButton = {
                PNRedesignButton(
                    text = "Understood",
                    onClick = {},
                    variant = PNRedesignButtonVariant.Primary3D,
                    size = PNRedesignButtonSize.Sm
                )
            },
            dismissButton = {
                PNRedesignButton(
                    text = "Dismiss",
                    onClick = {},
                    variant = PNRedesignButtonVariant.Text,
                    size = PNRedesignButtonSize.Sm,
                )
            }
        )
    }
}

/**
 * Preview without the text slot, showing the title followed directly by the button row.
 */
@Preview(name = "Title + Action Buttons", showBackground = true)
@Composable
private fun PreviewPNRedesignDialogSlot() {
    // Same theme setup as the first preview.
    MaterialTheme {
        // Title is centred with fillMaxWidth plus TextAlign.Center. Buttons use Md size and a
        // Secondary dismiss variant instead of Text.
        PNRedesignDialog(
            icon = {
                GradientIcon(
                    imageVector = Icons.Rounded.NewReleases
                )
            },
            onDismissRequest = { },
            title = {
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = "Title + Action Buttons",
                    style = PNRedesignTypography.blockName,
                    textAlign = TextAlign.Center,
                    color = LocalPNRedesignColors.current.textPrimary,

                    )
            },
            confirmButton = {
                PNRedesignButton(
                    text = "Confirm",
                    onClick = {},
                    variant = PNRedesignButtonVariant.Primary3D,
                    size = PNRedesignButtonSize.Md
                )
            },
            dismissButton = {
                PNRedesignButton(
                    text = "Dismiss",
                    onClick = {},
                    variant = PNRedesignButtonVariant.Secondary,
                    size = PNRedesignButtonSize.Md,
                )
            }
        )
    }
}
