/*
 * Lays out the login form as children of an enclosing column: email and password fields, a
 * forgot-password link, an optional general error, the sign-in button, an "or continue with"
 * divider, an OAuth-only notice and the social sign-in buttons. Every user action is turned into a
 * LoginIntent and sent to viewModel.onIntent. The layout reads everything it shows from the
 * LoginState holder, so a new state from the view model redraws it. Spacing, button size and
 * colors come in through the constructor, so the caller decides the measurements while this class
 * fixes the order.
 */
package com.raldenor.feature.auth.login

import android.content.Context
import android.view.View
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNSocialButton
import com.raldenor.core.designsystem.component.PNTextField
import com.raldenor.core.designsystem.component.SocialProvider
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignGradientDivider
import com.raldenor.core.designsystem.haptic.HapticUtils
import com.raldenor.core.designsystem.haptic.hapticClickable
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/**
 * Renders the credential fields and OAuth provider buttons inside the login block column.
 */
internal class LoginScreenColumnContent(
    private val viewModel: LoginViewModel,
    private val fieldGap: Dp,
    private val forgotTopGap: Dp,
    private val signInTopGap: Dp,
    private val view: View,
    private val hapticFeedback: HapticFeedback,
    private val primaryButtonSize: PNRedesignButtonSize,
    private val dividerTopGap: Dp,
    private val oauthTopGap: Dp,
    private val socialButtonGap: Dp,
    private val state: State<LoginState>,
    private val colors: PNRedesignColorScheme,
    private val onNavigateToForgotPassword: () -> Unit,
    private val oauthProviders: List<String>,
    private val context: Context,
) {
    /**
     * Because invoke is an operator extension on ColumnScope, the caller must run it with a column
     * receiver. The children go straight into that column, which stacks them vertically so the
     * Spacers act as vertical gaps.
     */
    @Composable
    operator fun ColumnScope.invoke(
    ) {
    // isError is true exactly when emailError is non-null. The error is a string resource id,
    // turned into text here. The remember(viewModel) call keeps one callback instance across
    // recompositions and builds a new one only if the view model changes.
    PNTextField(
        value = state.value.email,
        onValueChange = remember(viewModel) { { viewModel.onIntent(LoginIntent.EmailChanged(it)) } },
        label = stringResource(R.string.login_email_label),
        modifier = Modifier.testTag("input_email"),
        isPassword = false,
        isError = state.value.emailError != null,
        supportingText = state.value.emailError?.let { stringResource(it) },
        keyboardType = KeyboardType.Email,
        imeAction = ImeAction.Next,
        )

    // The password field below sends LoginClicked from the keyboard's Done action. That is the
    // same intent the sign-in button sends, so both ways of submitting reach one view model path.
    Spacer(modifier = Modifier.height(fieldGap))

    // Password field
    PNTextField(
        value = state.value.password,
        onValueChange = remember(viewModel) { { viewModel.onIntent(LoginIntent.PasswordChanged(it)) } },
        label = stringResource(R.string.login_password_label),
        modifier = Modifier.testTag("input_password"),
        isPassword = true,
        isError = state.value.passwordError != null,
        supportingText = state.value.passwordError?.let { stringResource(it) },
        imeAction = ImeAction.Done,
        onDoneAction = remember(viewModel) { { viewModel.onIntent(LoginIntent.LoginClicked) } },
        )

    // fieldGap separates the two inputs, while forgotTopGap sets the space above the link.
    Spacer(modifier = Modifier.height(forgotTopGap))

    // Forgot password — right-aligned
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        ) {
        // While isOauthOnly is set, the link turns bold and underlined to point the user at
        // password recovery.
        Text(
            text = stringResource(R.string.login_forgot_password),
            modifier = Modifier.hapticClickable { onNavigateToForgotPassword() },
            style = if (state.value.isOauthOnly) {
                // Copying the hint style changes only the weight and decoration. Size and the
                // other attributes stay as in the normal state, so the link does not shift when
                // isOauthOnly toggles.
                PNRedesignTypography.hint.copy(
                    fontWeight = FontWeight.Bold,
                    textDecoration = TextDecoration.Underline,
                )
            } else {
                // In the normal state the link uses the unchanged hint style.
                PNRedesignTypography.hint
            },
            color = colors.primaryCyan,
            )
    }

    // Generic error banner (non-field-level errors)
    state.value.generalError?.let { error ->
        Spacer(modifier = Modifier.height(8.dp))
        // generalError is shown as text as it is, unlike the field errors, which are resource ids.
        // The 8 dp spacer is emitted only together with this banner. With no error, the button
        // sits exactly signInTopGap below the link.
        Text(
            text = error,
            color = colors.error,
            style = PNRedesignTypography.hint,
            )
    }

    Spacer(modifier = Modifier.height(signInTopGap))

    // Sign In button
    PNRedesignButton(
        text = stringResource(R.string.login_button),
        onClick = remember(view, hapticFeedback, viewModel) {
            {
                // The haptic click runs before the intent is sent. The remember keys are view,
                // hapticFeedback and viewModel, so a change to any of them rebuilds the callback
                // with the current values.
                HapticUtils.performClick(view, hapticFeedback)
                viewModel.onIntent(LoginIntent.LoginClicked)
            }
        },
        isLoading = state.value.isLoading,
        size = primaryButtonSize,
        modifier = Modifier
            .fillMaxWidth()
            .testTag("btn_login"),
        )

    // dividerTopGap separates the sign-in button from the divider row.
    Spacer(modifier = Modifier.height(dividerTopGap))

    // "Or continue with" divider
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        ) {
        // Each divider has weight 1f, so the two split the width left after the padded label
        // equally. This keeps the label centred in the row.
        PNRedesignGradientDivider(modifier = Modifier.weight(1f))
        Text(
            text = stringResource(R.string.login_or_continue_with),
            modifier = Modifier.padding(horizontal = 16.dp,),
            color = colors.textNote,
            style = PNRedesignTypography.hint,
            )
        PNRedesignGradientDivider(modifier = Modifier.weight(1f))
    }

    // oauthTopGap is applied whether or not the OAuth-only notice is visible.
    Spacer(modifier = Modifier.height(oauthTopGap))

    // OAuth error content — shown while isOauthOnly is set
    AnimatedVisibility(
        visible = state.value.isOauthOnly,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // The notice fades in and out. Once the exit fade finishes, AnimatedVisibility removes it
        // from the layout, so it takes no space while hidden.
        OauthOnlyErrorContent(colors = colors)
    }

    // Social sign-in buttons
    // Only show providers listed in oauthProviders
    Column(
        verticalArrangement = Arrangement.spacedBy(socialButtonGap),
        horizontalAlignment = Alignment.Start,
        ) {
        // Provider names are matched exactly, including case. The buttons always appear in the
        // order Google, Yandex, GitHub, whatever order oauthProviders has. A duplicate name still
        // yields one button, and an empty list leaves the column empty.
        if ("google" in oauthProviders) {
            PNSocialButton(
                provider = SocialProvider.Google,
                onClick = remember(view, hapticFeedback, viewModel, context) {
                    {
                        HapticUtils.performClick(view, hapticFeedback)
                        // Only the Google intent carries the Context. For that reason context is
                        // also a remember key, so the callback never holds an outdated one.
                        viewModel.onIntent(LoginIntent.GoogleSignIn(context))
                    }
                },
                isLoading = state.value.isGoogleLoading,
                )
        }
        // The Yandex intent carries no data, so its callback is keyed only on the haptic inputs
        // and the view model.
        if ("yandex" in oauthProviders) {
            PNSocialButton(
                provider = SocialProvider.Yandex,
                onClick = remember(view, hapticFeedback, viewModel) {
                    {
                        HapticUtils.performClick(view, hapticFeedback)
                        viewModel.onIntent(LoginIntent.YandexSignInClicked)
                    }
                },
                isLoading = state.value.isYandexLoading,
                )
        }
        // Each social button reads its own loading flag from the state, so a spinner appears only
        // on the provider whose flag is set.
        if ("github" in oauthProviders) {
            PNSocialButton(
                provider = SocialProvider.GitHub,
                onClick = remember(view, hapticFeedback, viewModel) {
                    {
                        HapticUtils.performClick(view, hapticFeedback)
                        viewModel.onIntent(LoginIntent.GitHubSignInClicked)
                    }
                },
                isLoading = state.value.isGitHubLoading,
                )
        }
    }
    }
}
