/*
 * Renders the login screen, feeding LoginViewModel's state into a scaffold with theme and locale
 * quick controls on top and LoginScreenContent below. One-shot effects from the view model go to
 * LoginScreenEffectCollector along with the navigation callbacks, the snackbar host and the OAuth
 * launcher. OAuth results come back through a shared-preferences handoff named "oauth_callback".
 * That handoff is checked both when the launched activity returns and on every ON_RESUME, and
 * whichever check runs first clears the entry. A code is forwarded as an intent only after the
 * per-provider state stored in "oauth_csrf" matches and has been removed, so each state value
 * works once.
 */
package com.raldenor.feature.auth.login

import android.view.ViewTreeObserver
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.common.locale.AppLocale
import com.raldenor.core.data.datastore.ThemeMode
import com.raldenor.core.designsystem.component.PNAuthQuickControls
import com.raldenor.core.designsystem.component.PNThemeMode
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.haptic.rememberHapticFeedback
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTheme

/**
 * Экран входа в аккаунт.
 */
@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    onNavigateToRegister: () -> Unit,
    onNavigateToForgotPassword: () -> Unit = {},
    onNavigateTo2FA: (String) -> Unit = {},
    themeMode: ThemeMode = ThemeMode.SYSTEM,
    onThemeModeSelect: (ThemeMode) -> Unit = {},
    onLocaleSelected: (AppLocale) -> Unit = {},
    viewModel: LoginViewModel = hiltViewModel(),
) {
    // Collected with lifecycle awareness, so updates stop while the screen is below STARTED.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Remembered so the snackbar queue survives recomposition; the effect collector and
    // SnackbarHost share this one instance.
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current
    val (view, haptic) = rememberHapticFeedback()
    val focusManager = LocalFocusManager.current
    val colors = PNRedesignTheme.colors
    val strokes = LocalPNRedesignStrokes.current

    // Keyed on Unit, so it runs once when the screen enters composition and leaves no text field
    // focused at start.
    LaunchedEffect(Unit) {
        focusManager.clearFocus()
    }

    // Keyed on view, so if the view changes, the old listener is removed before a new one is
    // added.
    DisposableEffect(view) {
        val listener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
            if (!hasFocus) {
                // Clears focus whenever another window or activity takes window focus, such as
                // during an OAuth round trip.
                focusManager.clearFocus()
            }
        }
        view.viewTreeObserver.addOnWindowFocusChangeListener(listener)
        onDispose {
            view.viewTreeObserver.removeOnWindowFocusChangeListener(listener)
        }
    }

    val serverProviders = state.oauthProviders
    // An empty server list falls back to three fixed providers; a non-empty list is used as it is,
    // so a server reply of ["github"] shows only github.
    val oauthProviders = serverProviders.ifEmpty { listOf("google", "yandex", "github") }
    // Without Play Services, "google" is dropped, so the fallback list becomes ["yandex",
    // "github"].
    val usableOAuthProviders = if (state.isGooglePlayServicesAvailable) {
        oauthProviders
    } else {
        oauthProviders.filterNot { it == "google" }
    }
    // Код из OAuth-callback принимается, только если он свежий (до 60 с) и state совпал с сохранённым.
    val oauthLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) {
        // The ActivityResult is ignored; the data is read from these preferences whatever result
        // code the activity returned.
        val prefs = context.getSharedPreferences("oauth_callback", android.content.Context.MODE_PRIVATE)
        val provider = prefs.getString("provider", null)
        val code = prefs.getString("code", null)
        val callbackState = prefs.getString("state", null)
        // A missing timestamp defaults to 0, so the age is huge and the check fails. Stored at
        // 10_000 ms: a read at 69_999 is accepted (59_999 < 60_000), a read at 70_000 is not.
        val ts = prefs.getLong("timestamp", 0L)
        if (provider != null && code != null && (System.currentTimeMillis() - ts) < 60_000) {
            // Cleared before the state check, so a mismatched callback is also consumed and cannot
            // be replayed on the next resume; stale or incomplete entries are not cleared here.
            prefs.edit().clear().apply()
            val csrfPrefs = context.getSharedPreferences("oauth_csrf", android.content.Context.MODE_PRIVATE)
            // The state key is built per provider, for example "github_state".
            val storedState = csrfPrefs.getString("${provider}_state", null)
            // A null callback state never passes, even when no state is stored.
            if (callbackState != null && callbackState == storedState) {
                // Removing the stored state makes it single-use; the expiry key is only removed
                // here, never read.
                csrfPrefs.edit()
                    .remove("${provider}_state")
                    .remove("${provider}_state_expiry")
                    .apply()
                // Only "yandex" and "github" produce intents; a callback for any other provider is
                // consumed without one.
                when (provider) {
                    "yandex" -> viewModel.onIntent(LoginIntent.YandexCodeReceived(code))
                    "github" -> viewModel.onIntent(LoginIntent.GitHubCodeReceived(code))
                }
            }
        }
    }

    // При возврате на экран (ON_RESUME) проверяем, не пришёл ли OAuth-callback.
    val lifecycleOwner = androidx.lifecycle.compose.LocalLifecycleOwner.current
    // Repeats the launcher's check on every ON_RESUME, so a callback written while the screen was
    // paused is picked up even if no activity result arrives.
    DisposableEffect(lifecycleOwner) {
        val observer =
            androidx.lifecycle.LifecycleEventObserver { _, event ->
                if (event == androidx.lifecycle.Lifecycle.Event.ON_RESUME) {
                    val prefs =
                        context.getSharedPreferences(
                            "oauth_callback",
                            android.content.Context.MODE_PRIVATE,
                        )
                    val provider = prefs.getString("provider", null)
                    val code = prefs.getString("code", null)
                    val callbackState = prefs.getString("state", null)
                    val ts = prefs.getLong("timestamp", 0L)
                    if (provider != null && code != null && (System.currentTimeMillis() - ts) < 60_000) {
                        prefs.edit().clear().apply()
                        val csrfPrefs = context.getSharedPreferences("oauth_csrf", android.content.Context.MODE_PRIVATE)
                        val storedState = csrfPrefs.getString("${provider}_state", null)
                        if (callbackState != null && callbackState == storedState) {
                            csrfPrefs.edit()
                                .remove("${provider}_state")
                                .remove("${provider}_state_expiry")
                                .apply()
                            when (provider) {
                                "yandex" -> viewModel.onIntent(LoginIntent.YandexCodeReceived(code))
                                "github" -> viewModel.onIntent(LoginIntent.GitHubCodeReceived(code))
                            }
                        }
                    }
                }
            }
        // A newly added observer is brought up to the current lifecycle state, so the check also
        // runs at once if the owner is already resumed.
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose stops it from reading preferences or sending intents
        // after the screen leaves composition.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Keyed on Unit, so the collector is built once and keeps the callbacks captured at first
    // composition, even if later recompositions pass different ones.
    LaunchedEffect(Unit) {
        viewModel.effect.collect(
            LoginScreenEffectCollector(
                onLoginSuccess = onLoginSuccess,
                onNavigateToRegister = onNavigateToRegister,
                onNavigateTo2FA = onNavigateTo2FA,
                snackbarHostState = snackbarHostState,
                oauthLauncher = oauthLauncher,
                context = context,
            )
        )
    }

    PNRedesignScaffold(
        topBar = {
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                contentAlignment = Alignment.CenterEnd,
            ) {
                // Converts between the data-layer ThemeMode and the design-system PNThemeMode; in
                // both directions, anything other than LIGHT or DARK becomes SYSTEM.
                PNAuthQuickControls(
                    themeMode = when (themeMode) {
                        ThemeMode.LIGHT -> PNThemeMode.LIGHT
                        ThemeMode.DARK -> PNThemeMode.DARK
                        else -> PNThemeMode.SYSTEM
                    },
                    onThemeModeSelect = { mode ->
                        onThemeModeSelect(when (mode) {
                            PNThemeMode.LIGHT -> ThemeMode.LIGHT
                            PNThemeMode.DARK -> ThemeMode.DARK
                            else -> ThemeMode.SYSTEM
                        })
                    },
                    onLocaleSelected = onLocaleSelected,
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding: PaddingValues ->
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(padding.sanitizedPaddingValues()),
            contentAlignment = Alignment.TopStart,
        ) {
            // The sanitized scaffold padding is applied first, then the shared horizontal screen
            // padding inside it.
            Box(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
            ) {
                BoxWithConstraints(
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // Gets the view model itself, so the content can send intents directly, plus
                    // the provider list already filtered for Play Services.
                    LoginScreenContent(
                        colors = colors,
                        strokes = strokes,
                        view = view,
                        haptic = haptic,
                        viewModel = viewModel,
                        state = state,
                        onNavigateToForgotPassword = onNavigateToForgotPassword,
                        usableOAuthProviders = usableOAuthProviders,
                        context = context,
                    )
                }
            }
        }
    }
}
