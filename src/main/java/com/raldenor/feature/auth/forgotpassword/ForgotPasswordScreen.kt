/*
 * Renders a screen for requesting a password reset, driven by state collected from
 * ForgotPasswordViewModel. While the state's isSent flag is false it shows an email field and a
 * submit button; once it is true both are replaced by a success message. Text edits and
 * submissions go to the view model through onEmailChanged and submit, and the state flow it
 * exposes feeds email, error, isLoading and isSent back into the layout. Theme and locale choices
 * are not applied here: they are converted between ThemeMode and PNThemeMode and handed to the
 * caller's callbacks, as is back navigation.
 */
package com.raldenor.feature.auth.forgotpassword

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.raldenor.core.common.R
import com.raldenor.core.common.locale.AppLocale
import com.raldenor.core.data.datastore.ThemeMode
import com.raldenor.core.designsystem.component.PNAuthQuickControls
import com.raldenor.core.designsystem.component.PNThemeMode
import com.raldenor.core.designsystem.component.PNTopBar
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.haptic.hapticClickable
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * The caller owns themeMode and must apply any selection it receives. With the defaults, the quick
 * controls show SYSTEM and selecting a theme or locale has no effect. The view model comes from
 * hiltViewModel() unless one is passed in.
 */
@Composable
fun ForgotPasswordScreen(
    onBack: () -> Unit,
    themeMode: ThemeMode = ThemeMode.SYSTEM,
    onThemeModeSelect: (ThemeMode) -> Unit = {},
    onLocaleSelected: (AppLocale) -> Unit = {},
    viewModel: ForgotPasswordViewModel = hiltViewModel(),
) {
    val colors = PNSemanticTheme.colors
    // Collection pauses while the lifecycle is below STARTED, and each new state emission
    // recomposes the screen.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // Map the stored theme mode to the design system's theme mode
    val pnThemeMode = when (themeMode) {
        // Only LIGHT and DARK keep their own value; every other ThemeMode falls to SYSTEM.
        ThemeMode.LIGHT -> PNThemeMode.LIGHT
        ThemeMode.DARK -> PNThemeMode.DARK
        else -> PNThemeMode.SYSTEM
    }

    // The top bar has an empty title and only a back action plus the theme and locale controls.
    PNRedesignScaffold(
        topBar = {
            PNTopBar(
                title = "",
                onBackClick = onBack,
                actions = {
                    PNAuthQuickControls(
                        themeMode = pnThemeMode,
                        onThemeModeSelect = { pnMode ->
                            onThemeModeSelect(
                                when (pnMode) {
                                    // This is the inverse of the mapping above, so LIGHT and DARK
                                    // round-trip unchanged and any other design-system mode is
                                    // reported as SYSTEM.
                                    PNThemeMode.LIGHT -> ThemeMode.LIGHT
                                    PNThemeMode.DARK -> ThemeMode.DARK
                                    else -> ThemeMode.SYSTEM
                                }
                            )
                        },
                        onLocaleSelected = onLocaleSelected,
                        modifier = Modifier.padding(end = 8.dp),
                    )
                },
            )
        },
    ) { innerPadding ->
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // The scaffold's innerPadding is applied before the 24dp side margin so that content
            // clears the bars. Because the column fills the Box and centres its children
            // vertically, the Box's TopStart alignment does not move it.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(horizontal = 24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(R.string.forgot_password_title),
                    style = PNRedesignTypography.sectionTitle,
                    color = colors.textPrimary,
                    textAlign = TextAlign.Center,
                )

                Spacer(modifier = Modifier.height(8.dp))

                Text(
                    text = stringResource(R.string.forgot_password_subtitle),
                    style = PNRedesignTypography.infoNote,
                    color = colors.textSecondary,
                    textAlign = TextAlign.Center,
                )

                Spacer(modifier = Modifier.height(32.dp))

                // After a successful send, the field and button leave the composition, so the
                // address cannot be edited or resent from this screen.
                if (!state.isSent) {
                    // The field shows an error exactly when state.error is non-null, and it uses
                    // that same string as the message. The keyboard's Done action calls the same
                    // submit as the button below.
                    PNRedesignTextField(
                        value = state.email,
                        onValueChange = { viewModel.onEmailChanged(it) },
                        modifier = Modifier.fillMaxWidth(),
                        label = stringResource(R.string.login_email_label),
                        isError = state.error != null,
                        errorMessage = state.error,
                        keyboardOptions = KeyboardOptions(
                            imeAction = ImeAction.Done,
                        ),
                        keyboardActions = KeyboardActions(
                            onDone = { viewModel.submit() },
                        ),
                    )

                    Spacer(modifier = Modifier.height(24.dp))

                    // The button's loading indicator follows state.isLoading, which the view model
                    // controls.
                    PNRedesignButton(
                        text = stringResource(R.string.forgot_password_submit),
                        onClick = { viewModel.submit() },
                        modifier = Modifier.fillMaxWidth(),
                        isLoading = state.isLoading,
                    )
                } else {
                    // This uses the semantic success colour instead of textSecondary so that the
                    // confirmation stands apart from the subtitle.
                    Text(
                        text = stringResource(R.string.forgot_password_success),
                        style = PNRedesignTypography.infoNote,
                        color = colors.success,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(horizontal = 16.dp),
                    )
                }

                Spacer(modifier = Modifier.height(24.dp))

                // This link is shown in both states and calls the same onBack as the top bar's
                // back arrow, with haptic feedback on tap.
                Text(
                    text = stringResource(R.string.forgot_password_back),
                    style = PNRedesignTypography.hint,
                    color = colors.accent,
                    modifier = Modifier.hapticClickable { onBack() },
                )
            }
        }
    }
}
