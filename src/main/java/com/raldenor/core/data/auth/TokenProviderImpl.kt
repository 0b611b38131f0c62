package com.raldenor.core.data.auth

import android.util.Base64
import android.util.Log
import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.core.network.auth.TokenProvider
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

/**
 * Implementation of TokenProvider that delegates to SecurityPreferences.
 *
 * This class bridges the core:network module's TokenProvider interface
 * with the actual token storage handled by core:data's SecurityPreferences.
 */
@Singleton
class TokenProviderImpl @Inject constructor(
    private val securityPreferences: SecurityPreferences
) : TokenProvider {

    companion object {
        private const val TAG = "TokenProviderImpl"
    }

    /**
     * Storage failures are logged and reported as a missing token, so callers cannot tell an
     * unreadable store from a signed-out user.
     */
    override fun getAccessToken(): String? {
        return try {
            val token = securityPreferences.getAuthToken()
            // Only the token's length is logged here.
            Log.d(TAG, "getAccessToken: token=${if (token != null) "exists (${token.length} chars)" else "null"}")
            token
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "getAccessToken EXCEPTION", e)
            null
        }
    }

    override fun getRefreshToken(): String? {
        return try {
            val token = securityPreferences.getRefreshToken()
            Log.d(TAG, "getRefreshToken: token=${if (token != null) "exists (${token.length} chars)" else "null"}")
            token
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "getRefreshToken EXCEPTION", e)
            null
        }
    }

    override fun saveTokens(accessToken: String, refreshToken: String) {
        try {
            doSaveTokens(accessToken, refreshToken)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Only one reset-and-retry is attempted. A second failure propagates to the caller,
            // unlike the other methods here, which swallow errors.
            Log.e(TAG, "saveTokens EXCEPTION — attempting Keystore recovery", e)

            // Reset the SecurityPreferences storage and retry once.
            try {
                securityPreferences.resetAndRecreate()
                doSaveTokens(accessToken, refreshToken)
                Log.d(TAG, "saveTokens: recovery succeeded")
            } catch (e2: CancellationException) {
                throw e2
            } catch (e2: Exception) {
                Log.e(TAG, "saveTokens: recovery FAILED — throwing to caller", e2)
                throw e2 // let the caller handle it
            }
        }
    }

    /** Performs the actual token write. Caller wraps in try-catch for Keystore recovery. */
    private fun doSaveTokens(accessToken: String, refreshToken: String) {
        Log.d(TAG, "doSaveTokens: accessToken=(${accessToken.length} chars), refreshToken=(${refreshToken.length} chars)")
        // If a later write throws, the access token is already stored; the retry in saveTokens
        // rewrites both after the reset.
        securityPreferences.saveAuthToken(accessToken)
        Log.d(TAG, "doSaveTokens: accessToken saved successfully")

        // A null userId is only logged and does not abort the save.
        val userId = securityPreferences.syncUserIdFromAccessToken(accessToken)
        Log.d(TAG, "doSaveTokens: userId=${userId ?: "unavailable"}")

        securityPreferences.saveRefreshToken(refreshToken)
        Log.d(TAG, "doSaveTokens: refreshToken saved successfully")
    }

    override fun clearTokens() {
        try {
            Log.d(TAG, "clearTokens: clearing all tokens")
            securityPreferences.clearAuthData()
            Log.d(TAG, "clearTokens: cleared successfully")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The failure is swallowed, so stored tokens may remain after this returns.
            Log.e(TAG, "clearTokens EXCEPTION", e)
        }
    }

    override fun isAuthenticated(): Boolean {
        return try {
            val result = securityPreferences.isLoggedIn()
            Log.d(TAG, "isAuthenticated: $result")
            result
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "isAuthenticated EXCEPTION", e)
            false
        }
    }

    /**
     * Decode JWT access token and check if it's still valid (with 60s expiry buffer).
     * Returns false when there is no token, the token is not a three-part JWT,
     * or the payload shows `exp` within the buffer or in the past.
     * Returns true when the payload has no `exp` claim.
     *
     * The payload is decoded with android.util.Base64.URL_SAFE|NO_PADDING.
     */
    override fun isTokenLikelyValid(): Boolean {
        return try {
            val token = getAccessToken() ?: return false
            val parts = token.split(".")
            if (parts.size != 3) return false

            val payload = String(
                android.util.Base64.decode(parts[1], android.util.Base64.URL_SAFE or android.util.Base64.NO_PADDING),
                Charsets.UTF_8
            )
            val json = org.json.JSONObject(payload)
            // optLong yields 0 when exp is absent or not numeric, so an exp of 0 is treated as
            // having no expiry.
            val exp = json.optLong("exp", 0L)
            if (exp == 0L) return true // no expiry claim, assume valid
            // exp is in epoch seconds, so milliseconds are divided down. With exp = 1000, the
            // token counts as valid only while now is 939 or less.
            val now = System.currentTimeMillis() / 1000
            val bufferSeconds = 60L
            val valid = exp - bufferSeconds > now
            Log.d(TAG, "isTokenLikelyValid: exp=$exp, now=$now, valid=$valid")
            valid
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "isTokenLikelyValid: failed to decode JWT", e)
            // If we can't decode, fall back to the stored login state
            isAuthenticated()
        }
    }
}
