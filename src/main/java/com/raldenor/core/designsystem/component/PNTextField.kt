package com.raldenor.core.designsystem.component

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField

/**
 * Form field built on PNRedesignTextField. errorText and supportingText are other names for
 * errorMessage, secret for isPassword and onDoneAction for onImeAction; the IME action runs
 * onImeAction when one is given. prefix is drawn before the text.
 */
@Composable
fun PNTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    isError: Boolean = false,
    errorMessage: String? = null,
    errorText: String? = null,
    supportingText: String? = null,
    isPassword: Boolean = false,
    secret: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Default,
    onImeAction: (() -> Unit)? = null,
    onDoneAction: (() -> Unit)? = null,
    singleLine: Boolean = true,
    minLines: Int = 1,
    prefix: (@Composable () -> Unit)? = null,
) {
    val action = onImeAction ?: onDoneAction
    PNRedesignTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = label,
        placeholder = placeholder,
        isError = isError,
        errorMessage = errorMessage ?: errorText ?: supportingText,
        singleLine = singleLine,
        minLines = minLines,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
        keyboardActions = if (action != null) KeyboardActions(onAny = { action() }) else KeyboardActions.Default,
        visualTransformation = if (isPassword || secret) PasswordVisualTransformation() else VisualTransformation.None,
        leadingIcon = prefix,
    )
}
