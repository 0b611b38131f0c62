package com.raldenor.core.designsystem.component.redesign

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.modifier.gradientBorder
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.gradientMinus17

/**
 * Redesign text field: optional label above, a rounded glass box whose border follows
 * TextFieldState, and one line below for errorMessage or, when there is none, hint.
 * backdrop is another name for leadingIcon; trailingContent and suffix for trailingIcon.
 */
@Composable
fun PNRedesignTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    placeholder: String? = null,
    hint: String? = null,
    enabled: Boolean = true,
    isError: Boolean = false,
    errorMessage: String? = null,
    singleLine: Boolean = false,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    minLines: Int = 1,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    backdrop: (@Composable () -> Unit)? = null,
    trailingContent: (@Composable () -> Unit)? = null,
    suffix: (@Composable () -> Unit)? = null,
) {
    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    // Disabled wins over error, and error over focus.
    val state = when {
        !enabled -> TextFieldState.Disabled
        isError -> TextFieldState.Error
        isFocused -> TextFieldState.Focused
        else -> TextFieldState.Default
    }
    val border = when (state) {
        TextFieldState.Disabled -> strokes.disabled
        TextFieldState.Error -> gradientMinus17(colors.error, colors.dangerStrokeEnd)
        TextFieldState.Focused -> strokes.accent
        TextFieldState.Default -> strokes.light
    }
    val leading = leadingIcon ?: backdrop
    val trailing = trailingIcon ?: trailingContent ?: suffix
    val shape = RoundedCornerShape(PNRedesignRadius.textField)
    val supporting = errorMessage ?: hint

    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        if (label != null) {
            Text(text = label, color = if (enabled) colors.textNote else colors.textDisabledDark, style = PNRedesignTypography.label)
        }
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            textStyle = PNRedesignTypography.hint.copy(color = if (enabled) colors.textPrimary else colors.textDisabledDark),
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = singleLine,
            maxLines = maxLines,
            minLines = minLines,
            visualTransformation = visualTransformation,
            interactionSource = interactionSource,
            cursorBrush = SolidColor(colors.primaryCyan),
            decorationBox = { innerTextField ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colors.blockFill.copy(alpha = colors.blockFillAlpha), shape)
                        .gradientBorder(strokes.width, border, shape)
                        .padding(
                            horizontal = PNRedesignSpacing.inputPaddingHorizontal,
                            vertical = PNRedesignSpacing.inputPaddingVertical,
                        ),
                    horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    leading?.invoke()
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                        // The placeholder shows only while the field is empty.
                        if (value.isEmpty() && placeholder != null) {
                            Text(text = placeholder, color = colors.textNote.copy(alpha = 0.6f), style = PNRedesignTypography.hint)
                        }
                        innerTextField()
                    }
                    trailing?.invoke()
                }
            },
        )
        if (supporting != null) {
            Text(
                text = supporting,
                color = if (errorMessage != null) colors.textError else colors.textNote,
                style = PNRedesignTypography.label,
            )
        }
    }
}
