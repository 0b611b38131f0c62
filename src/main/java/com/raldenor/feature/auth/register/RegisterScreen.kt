/*
 * Renders the account registration form as a Compose screen driven by RegisterViewModel. The
 * screen reads one state snapshot for field values, per-field errors, loading and referral info,
 * and sends each user action back as a RegisterIntent through onIntent instead of changing
 * anything locally. One-off outcomes arrive separately on the view model's effect flow and become
 * navigation callbacks or snackbar messages. Theme and locale choices are not stored here: they
 * are converted between ThemeMode and PNThemeMode and handed up to the caller.
 */
package com.raldenor.feature.auth.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.common.R
import com.raldenor.core.common.locale.AppLocale
import com.raldenor.core.data.datastore.ThemeMode
import com.raldenor.core.designsystem.component.PNAuthQuickControls
import com.raldenor.core.designsystem.component.PNTextField
import com.raldenor.core.designsystem.component.PNThemeMode
import com.raldenor.core.designsystem.component.PNTopBar
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignOutlinedButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.haptic.HapticUtils
import com.raldenor.core.designsystem.haptic.rememberHapticFeedback
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/**
 * The theme, locale and view model parameters have defaults, so a caller only has to supply the
 * two navigation callbacks; a null themeMode is accepted and shown the same way as SYSTEM.
 */
@Composable
fun RegisterScreen(
    onRegisterSuccess: () -> Unit,
    onNavigateBack: () -> Unit,
    themeMode: ThemeMode? = ThemeMode.SYSTEM,
    onThemeModeSelect: (ThemeMode) -> Unit = {},
    onLocaleSelected: (AppLocale) -> Unit = {},
    viewModel: RegisterViewModel = hiltViewModel(),
) {
    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current
    // Collection runs only while the lifecycle is at least STARTED, and each new state value
    // recomposes the fields, errors and button below.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Remembered so the same host survives recomposition; a fresh instance on every pass would no
    // longer be the one attached to SnackbarHost, and queued messages would be lost.
    val snackbarHostState = remember { SnackbarHostState() }
    val (view, hapticFeedback) = rememberHapticFeedback()

    // Keyed on Unit, so the collector starts once when the screen enters composition and is
    // cancelled when it leaves. Because showSnackbar suspends until the message is dismissed, any
    // effect emitted meanwhile waits its turn, including a success navigation.
    LaunchedEffect(Unit) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is RegisterEffect.RegisterSuccess -> onRegisterSuccess()
                is RegisterEffect.NavigateBack -> onNavigateBack()
                is RegisterEffect.ShowError -> snackbarHostState.showSnackbar(effect.message)
            }
        }
    }

    // Example: themeMode = null falls to the else branch and the quick controls show SYSTEM,
    // exactly as for ThemeMode.SYSTEM.
    val mode = when (themeMode) {
        ThemeMode.LIGHT -> PNThemeMode.LIGHT
        ThemeMode.DARK -> PNThemeMode.DARK
        else -> PNThemeMode.SYSTEM
    }

    // The top bar back arrow does not call onNavigateBack directly; it sends an intent, and
    // navigation happens only when the view model answers with a NavigateBack effect.
    PNRedesignScaffold(
        topBar = {
            PNTopBar(
                title = stringResource(R.string.register_topbar_title),
                onBackClick = { viewModel.onIntent(RegisterIntent.NavigateBack) },
                actions = {
                    PNAuthQuickControls(
                        themeMode = mode,
                        onThemeModeSelect = { pnMode ->
                            onThemeModeSelect(
                                when (pnMode) {
                                    // Reverse of the mapping above, so a selection made in the
                                    // quick controls reaches the caller as a ThemeMode; any value
                                    // other than LIGHT or DARK becomes SYSTEM.
                                    PNThemeMode.LIGHT -> ThemeMode.LIGHT
                                    PNThemeMode.DARK -> ThemeMode.DARK
                                    else -> ThemeMode.SYSTEM
                                },
                            )
                        },
                        onLocaleSelected = onLocaleSelected,
                        modifier = Modifier.padding(end = 8.dp),
                    )
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // The scaffold's inner padding is cleaned by sanitizedPaddingValues and applied before
            // the horizontal screen padding, so content clears the top bar and is then inset at
            // the sides; Arrangement.Center centers the whole form vertically.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding.sanitizedPaddingValues())
                    .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(R.string.register_title),
                    color = colors.primaryCyan,
                    style = PNRedesignTypography.sectionTitle,
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = stringResource(R.string.register_subtitle),
                    color = colors.textNote,
                    style = PNRedesignTypography.hint,
                )
                Spacer(modifier = Modifier.height(32.dp))

                PNRedesignBlock(
                    modifier = Modifier.fillMaxWidth(),
                    strokeBrush = strokes.basic,
                ) {
                    // Field errors are string resource ids held in state and resolved here with
                    // stringResource; isError is simply whether that id is non-null, so clearing
                    // the id in the view model clears both the red state and the message.
                    PNTextField(
                        value = state.email,
                        onValueChange = { viewModel.onIntent(RegisterIntent.EmailChanged(it)) },
                        label = stringResource(R.string.login_email_label),
                        isError = state.emailError != null,
                        errorMessage = state.emailError?.let { stringResource(it) },
                        keyboardType = KeyboardType.Email,
                        imeAction = ImeAction.Next,
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    PNTextField(
                        value = state.username,
                        onValueChange = { viewModel.onIntent(RegisterIntent.UsernameChanged(it)) },
                        label = stringResource(R.string.register_username_hint),
                        isError = state.usernameError != null,
                        errorMessage = state.usernameError?.let { stringResource(it) },
                        imeAction = ImeAction.Next,
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // isPassword masks the typed text; the value itself is still kept in plain
                    // form in state.password.
                    PNTextField(
                        value = state.password,
                        onValueChange = { viewModel.onIntent(RegisterIntent.PasswordChanged(it)) },
                        label = stringResource(R.string.login_password_label),
                        isPassword = true,
                        isError = state.passwordError != null,
                        errorMessage = state.passwordError?.let { stringResource(it) },
                        imeAction = ImeAction.Next,
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // Comparing this value with the password is left to the view model, which
                    // reports a mismatch through confirmPasswordError.
                    PNTextField(
                        value = state.confirmPassword,
                        onValueChange = { viewModel.onIntent(RegisterIntent.ConfirmPasswordChanged(it)) },
                        label = stringResource(R.string.register_confirm_password_label),
                        isPassword = true,
                        isError = state.confirmPasswordError != null,
                        errorMessage = state.confirmPasswordError?.let { stringResource(it) },
                        imeAction = ImeAction.Next,
                    )

                    // isNullOrEmpty hides the notice both when no referral code exists and when it
                    // is an empty string, so only a non-blank code length above zero shows it.
                    if (!state.referralCode.isNullOrEmpty()) {
                        Spacer(modifier = Modifier.height(16.dp))
                        Text(
                            text = stringResource(R.string.register_referral_code_applied),
                            color = colors.primaryCyan,
                            style = PNRedesignTypography.hint,
                            modifier = Modifier.padding(top = 8.dp),
                        )
                    }

                    // Unlike the field errors, generalError is already a display string and is
                    // shown as is, without resource lookup; null removes the line and its spacer.
                    state.generalError?.let { error ->
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = error,
                            color = colors.error,
                            style = PNRedesignTypography.hint,
                        )
                    }

                    Spacer(modifier = Modifier.height(24.dp))

                    // The haptic tick fires before the intent is sent, so the user feels the press
                    // even if the view model rejects the form; isLoading lets the button show
                    // progress while the request runs.
                    PNRedesignButton(
                        text = stringResource(R.string.register_button),
                        onClick = {
                            HapticUtils.performClick(view, hapticFeedback)
                            viewModel.onIntent(RegisterIntent.RegisterClicked)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        isLoading = state.isLoading,
                    )
                }

                Spacer(modifier = Modifier.height(12.dp))
                // Sends the same NavigateBack intent as the top bar arrow, so both exits take the
                // same path through the view model and its effect.
                PNRedesignOutlinedButton(
                    text = stringResource(R.string.register_back),
                    onClick = {
                        HapticUtils.performClick(view, hapticFeedback)
                        viewModel.onIntent(RegisterIntent.NavigateBack)
                    },
                )
            }
        }
    }
}
