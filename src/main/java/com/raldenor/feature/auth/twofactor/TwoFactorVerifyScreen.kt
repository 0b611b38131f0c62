/*
 * Runs the two-factor step of sign-in, where the user submits either a six-character authenticator
 * code or a nine-character backup code. Data flows one way. The screen reads state from the view
 * model, sends every user action back as an intent through onIntent, and reacts to one-off effects
 * that it collects once for as long as it stays in composition. A single flag in state chooses
 * which of the two input forms is shown. Theme and locale choices go straight out to the caller,
 * with the theme enum mapped between the data-layer and design-system types in both directions.
 */
package com.raldenor.feature.auth.twofactor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.platform.LocalContext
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
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.effect.PNParticleEffect
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

@Composable
fun TwoFactorVerifyScreen(
    onVerified: () -> Unit,
    onNavigateBack: () -> Unit,
    themeMode: ThemeMode = ThemeMode.SYSTEM,
    onThemeModeSelect: (ThemeMode) -> Unit = {},
    onLocaleSelected: (AppLocale) -> Unit = {},
    viewModel: TwoFactorVerifyViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, and each
    // new state value recomposes the parts of the screen that read it.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // remember keeps the same host across recompositions, so a snackbar that is already queued or
    // showing survives a state change.
    val snackbarHostState = remember { SnackbarHostState() }
    // The context is captured here because stringResource is composable and cannot be called
    // inside the effect coroutine below, where ShowSnackbar resource ids are resolved.
    val context = LocalContext.current

    // The Unit key starts collection once when the screen enters composition and cancels it when
    // the screen leaves. showSnackbar suspends until the snackbar is dismissed, so effects are
    // handled one after another and each waits for the snackbar before it.
    LaunchedEffect(Unit) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is TwoFactorVerifyEffect.VerificationSuccess -> onVerified()
                is TwoFactorVerifyEffect.NavigateBack -> onNavigateBack()
                is TwoFactorVerifyEffect.ShowError -> snackbarHostState.showSnackbar(effect.message)
                is TwoFactorVerifyEffect.ShowSnackbar -> snackbarHostState.showSnackbar(context.getString(effect.messageRes))
            }
        }
    }

    // Any value other than LIGHT or DARK falls to SYSTEM. For example, ThemeMode.SYSTEM becomes
    // PNThemeMode.SYSTEM.
    val pnThemeMode = when (themeMode) {
        ThemeMode.LIGHT -> PNThemeMode.LIGHT
        ThemeMode.DARK -> PNThemeMode.DARK
        else -> PNThemeMode.SYSTEM
    }

    PNRedesignScaffold(
        topBar = {
            PNTopBar(
                title = stringResource(R.string.two_factor_verify_title),
                onBackClick = onNavigateBack,
                actions = {
                    PNAuthQuickControls(
                        themeMode = pnThemeMode,
                        onThemeModeSelect = { pnMode ->
                            val domainMode = when (pnMode) {
                                // This is the reverse of the mapping above, so the caller always
                                // receives the data-layer ThemeMode and never the design-system
                                // type.
                                PNThemeMode.LIGHT -> ThemeMode.LIGHT
                                PNThemeMode.DARK -> ThemeMode.DARK
                                else -> ThemeMode.SYSTEM
                            }
                            onThemeModeSelect(domainMode)
                        },
                        onLocaleSelected = onLocaleSelected,
                    )
                },
            )
        },
        snackbarHost = {
            SnackbarHost(snackbarHostState)
        },
    ) { padding ->
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(padding.sanitizedPaddingValues()),
            contentAlignment = Alignment.TopStart,
        ) {
            // The colors are read from the composition local, so the particles and the title
            // follow the active theme.
            val colors = LocalPNRedesignColors.current
            // Box draws its children in order, so the particles are drawn first and sit behind the
            // form. That gives 20 particles in the primary and secondary colors at 30 percent
            // alpha.
            PNParticleEffect(
                particleCount = 20,
                colors = listOf(
                    colors.primaryCyan.copy(alpha = 0.3f),
                    colors.secondaryLime.copy(alpha = 0.3f),
                ),
                particleSpeed = 0.5f,
                fadeSpeed = 0.001f,
            )
            // This inner Box fills the same area as the particles but adds horizontal screen
            // padding and centers the column, so the background is not inset.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = stringResource(R.string.two_factor_verify_title),
                        color = colors.tintDeep,
                        style = PNRedesignTypography.number,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = stringResource(R.string.two_factor_verify_subtitle),
                        color = PNSemanticTheme.colors.textSecondary,
                        style = PNRedesignTypography.infoNote,
                    )
                    Spacer(modifier = Modifier.height(32.dp))

                    PNRedesignBlock {
                        // This flag is the only switch between the two forms. It changes only
                        // through the ShowBackupCodeInput and HideBackupCodeInput intents, and
                        // both forms share isVerifying.
                        if (!state.showBackupCodeInput) {
                            Text(
                                text = stringResource(R.string.two_factor_enter_code),
                                color = PNSemanticTheme.colors.textPrimary,
                                style = PNRedesignTypography.blockName,
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            // The field is controlled. It shows state.verificationCode, so each
                            // keystroke has an effect only once the view model puts it back into
                            // state. verificationError holds a string resource id that is resolved
                            // here, and a non-null id also turns on the error styling.
                            PNTextField(
                                value = state.verificationCode,
                                onValueChange = {
                                    viewModel.onIntent(
                                        TwoFactorVerifyIntent.VerificationCodeChanged(it),
                                    )
                                },
                                label = stringResource(R.string.two_factor_code_label),
                                isError = state.verificationError != null,
                                errorText = state.verificationError?.let { stringResource(it) },
                                keyboardType = KeyboardType.Number,
                                imeAction = ImeAction.Done,
                                onImeAction = {
                                    viewModel.onIntent(TwoFactorVerifyIntent.VerifyCode)
                                },
                            )
                            Spacer(modifier = Modifier.height(24.dp))
                            // The button is enabled only at exactly six characters. For example,
                            // "12345" leaves it disabled and "123456" enables it. The keyboard
                            // Done action above sends VerifyCode without this length check, so
                            // that intent can arrive with any length.
                            PNRedesignButton(
                                text = stringResource(R.string.two_factor_verify),
                                onClick = {
                                    viewModel.onIntent(TwoFactorVerifyIntent.VerifyCode)
                                },
                                enabled = state.verificationCode.length == 6,
                                isLoading = state.isVerifying,
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            // The text-style button only flips the flag through an intent. The
                            // typed verification code stays in state and is not cleared here.
                            PNRedesignButton(
                                text = stringResource(R.string.two_factor_use_backup_code),
                                onClick = {
                                    viewModel.onIntent(TwoFactorVerifyIntent.ShowBackupCodeInput)
                                },
                                variant = PNRedesignButtonVariant.Text,
                                modifier = Modifier.align(Alignment.CenterHorizontally),
                            )
                        } else {
                            // The backup form mirrors the code form above but reads backupCode and
                            // backupCodeError, and it sends the backup-specific intents.
                            Text(
                                text = stringResource(R.string.two_factor_backup_code_title),
                                color = PNSemanticTheme.colors.textPrimary,
                                style = PNRedesignTypography.blockName,
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(
                                text = stringResource(R.string.two_factor_backup_code_description),
                                color = PNSemanticTheme.colors.textSecondary,
                                style = PNRedesignTypography.hint,
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            // The keyboard is KeyboardType.Text because a backup code contains a
                            // hyphen. The placeholder shows the expected shape: four characters, a
                            // hyphen, then four more, which is nine characters in all.
                            PNTextField(
                                value = state.backupCode,
                                onValueChange = {
                                    viewModel.onIntent(
                                        TwoFactorVerifyIntent.BackupCodeChanged(it),
                                    )
                                },
                                label = stringResource(R.string.two_factor_backup_code_label),
                                isError = state.backupCodeError != null,
                                errorText = state.backupCodeError?.let { stringResource(it) },
                                keyboardType = KeyboardType.Text,
                                imeAction = ImeAction.Done,
                                onImeAction = {
                                    viewModel.onIntent(TwoFactorVerifyIntent.VerifyBackupCode)
                                },
                                placeholder = "XXXX-XXXX",
                            )
                            Spacer(modifier = Modifier.height(24.dp))
                            // The button is enabled only at a length of exactly nine, to match
                            // "XXXX-XXXX". Only the length is checked, so "ABCDEFGHI" also enables
                            // it. As in the other form, the keyboard Done action sends
                            // VerifyBackupCode at any length.
                            PNRedesignButton(
                                text = stringResource(R.string.two_factor_verify),
                                onClick = {
                                    viewModel.onIntent(TwoFactorVerifyIntent.VerifyBackupCode)
                                },
                                enabled = state.backupCode.length == 9,
                                isLoading = state.isVerifying,
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            // This returns to the code form by clearing the flag through the view
                            // model. What happens to the typed backup code is decided there, not
                            // here.
                            PNRedesignButton(
                                text = stringResource(R.string.two_factor_use_normal_code),
                                onClick = {
                                    viewModel.onIntent(TwoFactorVerifyIntent.HideBackupCodeInput)
                                },
                                variant = PNRedesignButtonVariant.Text,
                                modifier = Modifier.align(Alignment.CenterHorizontally),
                            )
                        }
                    }
                }
            }
        }
    }
}
