/*
 * Turns one-off login effects into UI actions: navigation callbacks, snackbar messages, OAuth
 * activity launches and opening a download link. Because it is a FlowCollector, collecting an
 * effect flow with it runs emit once per effect, in arrival order.
 */
package com.raldenor.feature.auth.login

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.material3.SnackbarHostState

import com.raldenor.core.common.R

import kotlinx.coroutines.flow.FlowCollector

internal class LoginScreenEffectCollector(
    private val onLoginSuccess: () -> Unit,
    private val onNavigateToRegister: () -> Unit,
    private val onNavigateTo2FA: (String) -> Unit,
    private val snackbarHostState: SnackbarHostState,
    private val oauthLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val context: Context,
) : FlowCollector<LoginEffect> {

    /**
     * showSnackbar suspends until the snackbar is dismissed or times out, so the effects after an
     * error wait until its message is gone.
     */
    override suspend fun emit(value: LoginEffect) {
        when (value) {
            is LoginEffect.LoginSuccess -> onLoginSuccess()
            is LoginEffect.NavigateToRegister -> onNavigateToRegister()
            is LoginEffect.Navigate2FA -> onNavigateTo2FA(value.userId)
            is LoginEffect.ShowError -> snackbarHostState.showSnackbar(value.message)
            is LoginEffect.OpenYandexAuth -> {
                // Yandex and GitHub share this launcher, so its result callback has to tell the
                // two providers apart on its own.
                oauthLauncher.launch(value.intent)
            }
            is LoginEffect.OpenGitHubAuth -> {
                oauthLauncher.launch(value.intent)
            }
            is LoginEffect.UpdateAvailable -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(value.downloadUrl))
                // Opens the download URL in whichever app handles it; startActivity throws
                // ActivityNotFoundException if no app can.
                context.startActivity(intent)
            }
            is LoginEffect.NoUpdateAvailable -> {
                snackbarHostState.showSnackbar(context.getString(R.string.settings_latest_version))
            }
        }
    }
}
