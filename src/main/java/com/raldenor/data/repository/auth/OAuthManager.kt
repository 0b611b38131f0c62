/*
 * Runs sign-in for three identity providers and returns raw credentials, either a Google ID token
 * or an authorization code, for the caller to exchange elsewhere. Google uses one suspend call to
 * Credential Manager, bounded by a timeout, and the response is unpacked into a token or turned
 * into an error result. Yandex and GitHub take two steps. First, getXAuthIntent builds a
 * browser-tab intent and stores a random state value in private SharedPreferences with a
 * ten-minute expiry. Later, handleXCallback must receive the redirect URI, compare its state with
 * the stored one, clear the stored value and pull out the code. Client IDs are read from string
 * resources by name, and an empty ID disables that provider.
 */
package com.raldenor.data.repository.auth

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import androidx.browser.customtabs.CustomTabsIntent
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.PasswordCredential
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.raldenor.core.common.result.AppError
import com.raldenor.core.common.result.Result
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * Manages OAuth flows for Google, Yandex, and GitHub.
 * Returns tokens/codes that the caller must exchange with the backend.
 */
@Singleton
class OAuthManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    companion object {
        private const val TAG = "OAuthManager"
        private const val GOOGLE_SIGNIN_TIMEOUT_MS = 300_000L  // 5 minutes
    }

    /**
     * Created once for this singleton and used only by the Google path.
     */
    private val credentialManager = CredentialManager.create(context)

    // Resolve client IDs from string resources
    private val googleWebClientId: String
        get() = context.getString(
            context.resources.getIdentifier("google_web_client_id", "string", context.packageName)
        ).let { if (it.isEmpty()) "" else it }
    /**
     * Like the Google ID, each access looks the resource up again, so nothing is cached between
     * calls.
     */
    private val yandexClientId: String
        get() = context.getString(
            context.resources.getIdentifier("yandex_client_id", "string", context.packageName)
        ).let { if (it.isEmpty()) "" else it }
    private val githubClientId: String
        get() = context.getString(
            context.resources.getIdentifier("github_client_id", "string", context.packageName)
        ).let { if (it.isEmpty()) "" else it }

    // GitHub redirect URI
    private val githubRedirectUri = "raldenor://oauth/github/callback"

    // State storage for CSRF protection of the redirect-based flows (Yandex, GitHub)
    private val oauthPrefs: SharedPreferences =
        context.getSharedPreferences("oauth_csrf", Context.MODE_PRIVATE)

    /**
     * Equals 600,000 ms, so a state stored at time T is still accepted at exactly T + 600,000
     * because the getters reject only when the current time is strictly greater.
     */
    private val STATE_TTL_MS = 10 * 60 * 1000L  // 10 minutes

    // Yandex-specific state (CSRF protection)
    private var pendingYandexState: String?
        get() = oauthPrefs.getString("yandex_state", null)?.let { state ->
            // Check TTL
            val expiry = oauthPrefs.getLong("yandex_state_expiry", 0)
            // A state saved without an expiry reads as 0 and is always treated as expired; reading
            // an expired state deletes it, so this getter writes to preferences as a side effect.
            if (System.currentTimeMillis() > expiry) {
                oauthPrefs.edit().remove("yandex_state").remove("yandex_state_expiry").apply()
                null
            } else {
                state
            }
        }
        set(value) {
            // Both keys are removed together so a state never remains without its expiry.
            if (value == null) {
                oauthPrefs.edit().remove("yandex_state").remove("yandex_state_expiry").apply()
            } else {
                // apply() updates the in-memory copy at once, so a read straight after this setter
                // already sees the new state.
                oauthPrefs.edit()
                    .putString("yandex_state", value)
                    .putLong("yandex_state_expiry", System.currentTimeMillis() + STATE_TTL_MS)
                    .apply()
            }
        }

    // GitHub-specific state (CSRF protection)
    private var pendingGitHubState: String?
        get() = oauthPrefs.getString("github_state", null)?.let { state ->
            // Check TTL
            val expiry = oauthPrefs.getLong("github_state_expiry", 0)
            // Same expiry rule as the Yandex state, kept under separate keys so the two flows
            // never overwrite each other.
            if (System.currentTimeMillis() > expiry) {
                oauthPrefs.edit().remove("github_state").remove("github_state_expiry").apply()
                null
            } else {
                state
            }
        }
        set(value) {
            if (value == null) {
                oauthPrefs.edit().remove("github_state").remove("github_state_expiry").apply()
            } else {
                oauthPrefs.edit()
                    .putString("github_state", value)
                    .putLong("github_state_expiry", System.currentTimeMillis() + STATE_TTL_MS)
                    .apply()
            }
        }

    // ==================== Google ====================

    /**
     * Sign in with Google using Credential Manager
     * Returns Google ID Token (JWT) that must be verified by backend
     */
    suspend fun signInWithGoogle(activityContext: Context): Result<OAuthResult.GoogleIdToken> {
        // Returns before Credential Manager is touched, so an unconfigured app never shows the
        // picker.
        if (googleWebClientId.isEmpty()) {
            return Result.Error(
                AppError(message = "Google Sign-In not configured")
            )
        }
        return try {
            val googleIdOption = GetSignInWithGoogleOption.Builder(googleWebClientId)
                .build()

            val request = GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build()

            // Bound the wait for the credential picker
            val response = withTimeout(GOOGLE_SIGNIN_TIMEOUT_MS) {
                // The picker is shown against the caller's activityContext rather than the
                // injected application context.
                credentialManager.getCredential(
                    context = activityContext,
                    request = request
                )
            }

            handleGoogleSignInResponse(response)
        } catch (e: TimeoutCancellationException) {
            // TimeoutCancellationException is a subtype of CancellationException, so this clause
            // must stay above the rethrow clause; otherwise a timeout would escape as cancellation
            // instead of becoming an error result.
            Log.e(TAG, "Google Sign-In timeout after ${GOOGLE_SIGNIN_TIMEOUT_MS}ms", e)
            Result.Error(
                AppError(
                    message = context.getString(com.raldenor.core.common.R.string.google_signin_timeout),
                    cause = e
                )
            )
        } catch (e: GetCredentialException) {
            // Maps the exception by substring of its message, and the first match wins. Because
            // contains() is case-sensitive, both spellings of cancel are checked. For example,
            // "User canceled the selector" gives the cancelled message, and a null message falls
            // through to the generic failure text.
            val message = when {
                e.message?.contains("No credentials available") == true ->
                    context.getString(com.raldenor.core.common.R.string.google_signin_not_available)
                e.message?.contains("canceled") == true ->
                    context.getString(com.raldenor.core.common.R.string.google_signin_cancelled)
                e.message?.contains("Cancelled") == true ->
                    context.getString(com.raldenor.core.common.R.string.google_signin_cancelled)
                e.message?.contains("network") == true ->
                    context.getString(com.raldenor.core.common.R.string.google_signin_network)
                else -> context.getString(com.raldenor.core.common.R.string.google_signin_failed)
            }
            Log.e(TAG, "GetCredentialException: ${e.message}", e)
            Result.Error(AppError(message = message, cause = e))
        } catch (e: CancellationException) {
            // Always rethrow CancellationException to preserve structured concurrency
            throw e
        } catch (e: Exception) {
            // Any other failure, including one thrown while parsing the response, becomes the
            // generic unavailable message.
            Log.e(TAG, "Google Sign-In error: ${e.message}", e)
            Result.Error(
                AppError(
                    message = context.getString(com.raldenor.core.common.R.string.google_signin_unavailable),
                    cause = e
                )
            )
        }
    }
    
    /**
     * Tries the Google token parse first, whatever the credential's class; only when that fails or
     * yields an empty token does it pick an error by credential type.
     */
    private fun handleGoogleSignInResponse(response: GetCredentialResponse): Result<OAuthResult.GoogleIdToken> {
        val credential = response.credential

        Log.d(TAG, "Credential class: ${credential.javaClass.name}, type: ${credential.type}")
        Log.d(TAG, "Bundle keys: ${credential.data.keySet()}")

        // Try to parse GoogleIdTokenCredential from the bundle
        try {
            // A parse exception or an empty idToken falls through to the type checks below rather
            // than returning.
            val googleCredential = GoogleIdTokenCredential.createFrom(credential.data)
            if (googleCredential.idToken.isNotEmpty()) {
                Log.d(TAG, "Successfully parsed Google ID Token from ${credential.javaClass.simpleName}")
                return Result.Success(OAuthResult.GoogleIdToken(googleCredential.idToken))
            }
        } catch (e: Exception) {
            Log.w(TAG, "Could not parse GoogleIdTokenCredential from data: ${e.message}")
        }

        // Log CustomCredential info if applicable
        if (credential is CustomCredential) {
            Log.w(TAG, "CustomCredential with type: ${credential.type}")
        }

        // Order of checks: saved password, then passkey, then anything else, which gets a detailed
        // error log.
        return if (credential is PasswordCredential) {
            Log.w(TAG, "Received PasswordCredential instead of Google Sign-In")
            Result.Error(
                AppError(
                    message = "Please use Google Sign-In button, not saved password"
                )
            )
        } else if (credential is PublicKeyCredential) {
            Log.w(TAG, "Received PublicKeyCredential (passkey)")
            Result.Error(
                AppError(
                    message = "Passkey authentication is not supported. Please use Google Sign-In."
                )
            )
        } else {
            val credentialType = credential.javaClass.simpleName
            val credentialClass = credential.javaClass.name
            val credentialTypeStr = credential.type
            // The bundle keys go only into the log; the user-facing message shows just the simple
            // class name.
            val credentialKeys = credential.data.keySet().toString()

            Log.e(TAG, "Unhandled credential: class=$credentialClass, type=$credentialTypeStr, keys=$credentialKeys")

            Result.Error(
                AppError(
                    message = "Unsupported authentication method ($credentialType). Please try Google Sign-In again."
                )
            )
        }
    }
    
    // ==================== Yandex ====================
    
    /**
     * Get Yandex OAuth authorization intent
     * Call this to start the OAuth flow
     */
    fun getYandexAuthIntent(): Intent? {
        if (yandexClientId.isEmpty()) {
            return null
        }
        // Each call makes a fresh UUID and replaces any pending state, so only the callback from
        // the latest intent can pass the state check.
        val state = UUID.randomUUID().toString()
        pendingYandexState = state

        // Values are appended without encoding; a UUID contains only hex digits and hyphens, so
        // the state needs none.
        val authUrl = buildString {
            append("https://oauth.yandex.ru/authorize")
            append("?response_type=code")
            append("&client_id=$yandexClientId")
            append("&redirect_uri=raldenor://oauth/yandex/callback")
            append("&state=$state")
        }

        val customTabsIntent = CustomTabsIntent.Builder().build()
        // The intent is returned rather than launched, so the caller starts the browser tab.
        customTabsIntent.intent.data = Uri.parse(authUrl)
        return customTabsIntent.intent
    }
    
    /**
     * Handle Yandex OAuth callback
     */
    fun handleYandexCallback(uri: Uri): Result<OAuthResult.YandexToken> {
        val returnedState = uri.getQueryParameter("state")
        val expectedState = pendingYandexState

        // The explicit null check is needed because if both values were null, the inequality alone
        // would pass. A stored state that has expired reads as null, so any returned state then
        // fails the check.
        if (returnedState == null || returnedState != expectedState) {
            // The state is cleared on failure too, so a rejected state cannot be retried.
            pendingYandexState = null
            return Result.Error(
                AppError(message = "Invalid OAuth state - possible CSRF attack")
            )
        }

        // Cleared before the code is read, which makes each state single-use even when the
        // provider returns an error.
        pendingYandexState = null

        val code = uri.getQueryParameter("code")
        // A code takes priority; only without one is the provider's error parameter reported, with
        // a fixed fallback text.
        return if (code != null) {
            Result.Success(OAuthResult.YandexToken(code))
        } else {
            val error = uri.getQueryParameter("error") ?: "Unknown error"
            Result.Error(
                AppError(message = "Yandex auth failed: $error")
            )
        }
    }
    
    // ==================== GitHub ====================
    
    /**
     * Get GitHub OAuth authorization intent
     * Call this to start the OAuth flow
     */
    fun getGitHubAuthIntent(): Intent? {
        if (githubClientId.isEmpty()) {
            return null
        }
        val state = UUID.randomUUID().toString()
        // Same single-pending-state rule as Yandex, stored under the GitHub keys.
        pendingGitHubState = state

        val authUrl = buildString {
            append("https://github.com/login/oauth/authorize")
            append("?client_id=$githubClientId")
            append("&redirect_uri=$githubRedirectUri")
            // The space between the two scopes is already percent-encoded because the URL is built
            // as a raw string.
            append("&scope=user:email%20read:user")
            append("&state=$state")
        }

        val customTabsIntent = CustomTabsIntent.Builder().build()
        customTabsIntent.intent.data = Uri.parse(authUrl)
        return customTabsIntent.intent
    }
    
    /**
     * Handle GitHub OAuth callback
     */
    fun handleGitHubCallback(uri: Uri): Result<OAuthResult.GitHubCode> {
        val returnedState = uri.getQueryParameter("state")
        val expectedState = pendingGitHubState

        // Same state validation as the Yandex callback, including rejection when the stored state
        // has expired.
        if (returnedState == null || returnedState != expectedState) {
            pendingGitHubState = null
            return Result.Error(
                AppError(message = "Invalid OAuth state - possible CSRF attack")
            )
        }

        // Single-use: a second delivery of the same redirect fails the state check.
        pendingGitHubState = null

        val code = uri.getQueryParameter("code")
        return if (code != null) {
            Result.Success(OAuthResult.GitHubCode(code))
        } else {
            val error = uri.getQueryParameter("error") ?: "Unknown error"
            Result.Error(
                AppError(message = "GitHub auth failed: $error")
            )
        }
    }
    
    /**
     * The when has no else branch because it covers all three enum constants, so adding a provider
     * forces a new branch here.
     */
    fun isProviderConfigured(provider: OAuthProvider): Boolean = when (provider) {
        OAuthProvider.GOOGLE -> googleWebClientId.isNotEmpty()
        OAuthProvider.YANDEX -> yandexClientId.isNotEmpty()
        OAuthProvider.GITHUB -> githubClientId.isNotEmpty()
    }
}
