/*
 * Renders a chat message composer inside a Compose Surface: an optional row showing how many
 * attachments are pending, then a row with optional image and voice attach buttons, a text field
 * that grows with its content, and a circular send button. The caller owns the text and the
 * attachment count and receives every edit, send and attachment action through callbacks, so the
 * composable itself keeps only a focus flag. A single send-eligibility flag, computed on each
 * recomposition, drives the send button's colour, whether it can be clicked, and whether the
 * keyboard's send action does anything. A private preview shows one interactive instance and one
 * loading instance.
 */
package com.raldenor.feature.support.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.KeyboardVoice
import androidx.compose.material.icons.rounded.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.designsystem.theme.RaldeNorTheme

/**
 * The message text is not stored here: value comes from the caller and every keystroke is
 * forwarded through onValueChange, so the field only changes if the caller writes the new text
 * back. Each attach button and the clear button is drawn only when its callback is non-null, and
 * the attachment row only when pendingAttachmentCount is above zero.
 */
@Composable
fun ChatInputBar(
    value: String,
    onValueChange: (String) -> Unit,
    onSend: () -> Unit,
    modifier: Modifier = Modifier,
    isLoading: Boolean = false,
    enabled: Boolean = true,
    placeholder: String? = null,
    /** Optionnel — ne s'affiche que si fourni */
    onAttachClick: (() -> Unit)? = null,
    /** Optionnel — ne s'affiche que si fourni */
    onAttachVoiceClick: (() -> Unit)? = null,
    /** Nombre de pièces jointes en attente à afficher comme chip */
    pendingAttachmentCount: Int = 0,
    /** Callback pour retirer toutes les pièces jointes avant envoi */
    onClearAttachments: (() -> Unit)? = null,
    /** Override explicite de [canSend] — par défaut `enabled && value.isNotBlank() && !isLoading`.
     *  Quand false, le bouton envoyer est grisé même si `value.isNotBlank()`. */
    canSendOverride: Boolean? = null,
) {
    // Set by the text field's onFocusChanged and read by the border colour animation; remember
    // keeps it across recompositions, but it starts again at false if the bar leaves the
    // composition.
    var isFocused by remember { mutableStateOf(false) }

    // A caller-supplied placeholder always wins; the string resource is used only when placeholder
    // is null.
    val inputPlaceholder = placeholder ?: stringResource(R.string.support_message_input_hint)
    val inputDescription = stringResource(R.string.support_message_input_cd)
    val sendDescription = stringResource(R.string.support_send_message)
    val attachImageDescription = stringResource(R.string.support_attach_image)
    val attachVoiceDescription = stringResource(R.string.support_attach_voice)
    val clearAttachmentsDescription = stringResource(R.string.support_clear_attachments)

    // Border color animation
    val borderColor by animateColorAsState(
        targetValue = when {
            // The accent border needs both focus and enabled, so a disabled field that still
            // reports focus keeps the note colour; either change animates over 200 ms.
            isFocused && enabled -> PNSemanticTheme.colors.accent
            else -> LocalPNRedesignColors.current.textNote
        },
        animationSpec = tween(200),
        label = "borderColor",
    )

    // The override replaces the whole default expression rather than adding to it: with
    // canSendOverride = true the button is active even while isLoading is true or enabled is
    // false. Without an override, value "  " gives isNotBlank false and so canSend false, while
    // value "Hi" with enabled true and isLoading false gives true.
    val canSend = canSendOverride ?: (enabled && value.isNotBlank() && !isLoading)

    Surface(
        modifier = modifier,
        color = PNSemanticTheme.colors.surface,
        tonalElevation = 3.dp,
    ) {
        // Stacks the attachment row above the input row, both sharing the 12dp horizontal and 8dp
        // vertical padding.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Chip des pièces jointes en attente
            if (pendingAttachmentCount > 0) {
                // Shown for any count above zero; a count of zero or below hides the whole row.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // The count is passed as the format argument of the label resource.
                    Text(
                        text = stringResource(R.string.support_attachments_label, pendingAttachmentCount),
                        color = PNSemanticTheme.colors.textSecondary,
                        style = com.raldenor.core.designsystem.theme.PNRedesignTypography.hint,
                    )
                    // The weighted spacer takes all remaining width, pushing the clear button to
                    // the trailing edge.
                    Spacer(Modifier.weight(1f))
                    // Without a clear callback the row is read-only text with no way to drop the
                    // attachments.
                    if (onClearAttachments != null) {
                        IconButton(
                            onClick = onClearAttachments,
                            modifier = Modifier
                                .size(24.dp)
                                .testTag("btn_support_clear_attachments"),
                        ) {
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = clearAttachmentsDescription,
                                tint = PNSemanticTheme.colors.textSecondary,
                                modifier = Modifier.size(18.dp),
                            )
                        }
                    }
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Bouton joindre image
                if (onAttachClick != null) {
                    IconButton(
                        onClick = onAttachClick,
                        modifier = Modifier
                            .size(40.dp)
                            .testTag("btn_support_attach_image"),
                    ) {
                        Icon(
                            imageVector = Icons.Default.Image,
                            contentDescription = attachImageDescription,
                            tint = PNSemanticTheme.colors.textSecondary,
                            modifier = Modifier.size(20.dp),
                        )
                    }
                    // The 4dp gap is added only together with its button, so no stray space is
                    // left when the button is absent.
                    Spacer(Modifier.width(4.dp))
                }

                // Bouton joindre voix
                if (onAttachVoiceClick != null) {
                    IconButton(
                        onClick = onAttachVoiceClick,
                        modifier = Modifier
                            .size(40.dp)
                            .testTag("btn_support_attach_voice"),
                    ) {
                        Icon(
                            imageVector = Icons.Default.KeyboardVoice,
                            contentDescription = attachVoiceDescription,
                            tint = PNSemanticTheme.colors.textSecondary,
                            modifier = Modifier.size(20.dp),
                        )
                    }
                    // Same rule as the image button: the gap exists only when the voice button
                    // does.
                    Spacer(Modifier.width(4.dp))
                }

                // Input field avec fond "recessed"
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 44.dp, max = 120.dp)
                        .clip(RoundedCornerShape(22.dp))
                        .border(1.dp, borderColor, RoundedCornerShape(22.dp))
                        .background(PNSemanticTheme.colors.surfaceHover.copy(alpha = 0.3f))
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The enclosing Box lets the field grow from 44dp up to 120dp tall. Edits are
                    // dropped while disabled both by the enabled parameter and by the guard in
                    // onValueChange. The keyboard send action checks canSend, so pressing send on
                    // the keyboard follows the same rule as tapping the button, including any
                    // override.
                    BasicTextField(
                        value = value,
                        onValueChange = { if (enabled) onValueChange(it) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("input_support_message")
                            .semantics { contentDescription = inputDescription }
                            .onFocusChanged { isFocused = it.isFocused },
                        enabled = enabled,
                        textStyle = PNRedesignTypography.infoNote.copy(
                            color = PNSemanticTheme.colors.textPrimary,
                        ),
                        keyboardOptions = KeyboardOptions(
                            capitalization = KeyboardCapitalization.Sentences,
                            imeAction = ImeAction.Send,
                        ),
                        keyboardActions = KeyboardActions(
                            onSend = { if (canSend) onSend() },
                        ),
                        cursorBrush = SolidColor(PNSemanticTheme.colors.accent),
                        decorationBox = { innerTextField ->
                            Box {
                                // The check is isEmpty, not isBlank: a value of only spaces hides
                                // the placeholder even though the default canSend still treats
                                // that text as unsendable.
                                if (value.isEmpty()) {
                                    Text(
                                        text = inputPlaceholder,
                                        color = PNSemanticTheme.colors.textSecondary,
                                        style = PNRedesignTypography.infoNote,
                                    )
                                }
                                // The inner field is drawn after the placeholder in the same Box,
                                // so the cursor and typed text sit on top of it.
                                innerTextField()
                            }
                        },
                    )
                }

                // Fixed 8dp gap between the weighted field and the send button; the field's weight
                // absorbs the rest of the row.
                Spacer(Modifier.width(8.dp))

                // Send button avec animation scaleIn
                AnimatedVisibility(
                    visible = true,
                    enter = scaleIn() + fadeIn(),
                    exit = scaleOut() + fadeOut(),
                ) {
                    // The send control is a clickable Box with Role.Button and the send
                    // description in its semantics. clickable is disabled when canSend is false,
                    // so taps do nothing and the background switches from accent to surfaceHover.
                    Box(
                        modifier = Modifier
                            .size(44.dp)
                            .clip(CircleShape)
                            .background(
                                if (canSend) PNSemanticTheme.colors.accent
                                else PNSemanticTheme.colors.surfaceHover,
                            )
                            .semantics { contentDescription = sendDescription }
                            .clickable(
                                enabled = canSend,
                                role = Role.Button,
                                onClick = onSend,
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // While loading, a spinner replaces the icon; clickability still follows
                        // canSend, which by default is false during loading.
                        if (isLoading) {
                            androidx.compose.material3.CircularProgressIndicator(
                                modifier = Modifier.size(20.dp),
                                color = PNSemanticTheme.colors.textPrimary,
                                strokeWidth = 2.dp,
                            )
                        } else {
                            // The icon's content description is null; the enclosing Box already
                            // carries the send description. The tint follows canSend like the
                            // background.
                            Icon(
                                Icons.Rounded.Send,
                                null,
                                tint = if (canSend) PNSemanticTheme.colors.textPrimary
                                else PNSemanticTheme.colors.textMuted,
                                modifier = Modifier.size(20.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * The preview background is given as a packed ARGB long literal.
 */
@Preview(showBackground = true, backgroundColor = 0xFF0F1419)
@Composable
private fun ChatInputBarPreview() {
    RaldeNorTheme(darkTheme = false) {
        // Holding the text in remembered state lets typing in the interactive preview round-trip
        // through onValueChange.
        var value by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf("") }
        // Each tap on the image button increments the count, which makes the attachment row
        // appear; the clear button sets it back to 0 and hides the row.
        var attachCount by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(0) }
        androidx.compose.foundation.layout.Column(
            modifier = Modifier.background(PNSemanticTheme.colors.canvas).padding(16.dp),
        ) {
            // Interactive instance with both attach buttons and the clear callback wired,
            // exercising the attachment row.
            ChatInputBar(
                value = value,
                onValueChange = { value = it },
                onSend = {},
                onAttachClick = { attachCount++ },
                onAttachVoiceClick = {},
                pendingAttachmentCount = attachCount,
                onClearAttachments = { attachCount = 0 },
            )
            Spacer(Modifier.height(8.dp))
            // Fixed text with isLoading true: canSend evaluates false, so the button shows the
            // spinner on the surfaceHover background and ignores taps. Its onValueChange discards
            // input, so the text stays "Hello world".
            ChatInputBar(
                value = "Hello world",
                onValueChange = {},
                onSend = {},
                isLoading = true,
            )
        }
    }
}
