/*
 * Keeps the session and device values (access and refresh tokens, account id, node API key, admin
 * flag, display name, email, device id and name) in one SharedPreferences held in a volatile
 * field. That instance is normally an EncryptedSharedPreferences; if building it fails, the file
 * is deleted and the build retried, and after a second failure a plain private file is used.
 * Almost every accessor catches exceptions, logs them and returns null or false, and every write
 * uses commit(), which writes synchronously. The account id comes from the cache or, if that is
 * blank, from the access token's JWT payload, which is then cached. clearAuthData drops only the
 * session keys. resetAndRecreate replaces the whole store.
 */
package com.raldenor.core.data.datastore

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import android.util.Log

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import com.raldenor.core.common.referral.PendingReferralStore
import com.raldenor.domain.server.repository.SecurityRepository

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.File
import java.util.concurrent.CancellationException

import javax.inject.Inject
import javax.inject.Singleton

import org.json.JSONObject

/**
 * Security preferences using EncryptedSharedPreferences for secure storage.
 */
@Singleton
class SecurityPreferences(
    private val context: Context,
    preferences: SharedPreferences?,
) : SecurityRepository {

    /**
     * Passes null so the field initializer builds the encrypted store; a non-null preferences
     * argument to the primary constructor is used as is and skips all encryption setup.
     */
    @Inject
    constructor(@ApplicationContext context: Context) : this(
        context = context,
        preferences = null,
    )

    /**
     * Volatile so that an instance swapped in by resetAndRecreate is seen by other threads; the
     * readers and writers themselves are not synchronized.
     */
    @Volatile
    private var prefs: SharedPreferences = preferences ?: createEncryptedPrefs()

    /**
     * Only one retry is made. If the second build also fails (no Android keystore), plain private
     * prefs under their own file name are used, so the data stays readable.
     */
    private fun createEncryptedPrefs(): SharedPreferences = try {
        // First attempt; any exception, such as a file the current master key cannot decrypt,
        // leads to the delete-and-retry path below.
        buildEncryptedPrefs()
    } catch (e: Exception) {
        // The encrypted prefs could not be opened: delete the file and recreate it.
        Log.e(TAG, "EncryptedSharedPreferences corrupted, recreating", e)
        try {
            // Resolves to <app data dir>/shared_prefs/raldenor_secure_prefs.xml, the backing file
            // that SharedPreferences uses for PREFS_NAME.
            val prefsFile = File(
                context.filesDir.parentFile,
                "shared_prefs/$PREFS_NAME.xml",
            )
            if (prefsFile.exists()) prefsFile.delete()
        } catch (deleteErr: Exception) {
            // Delete errors are only logged so that the retry below still runs.
            Log.e(TAG, "Failed to delete corrupted prefs file", deleteErr)
        }
        try {
            buildEncryptedPrefs()
        } catch (retryErr: Exception) {
            Log.e(TAG, "EncryptedSharedPreferences unavailable, using private prefs", retryErr)
            // A separate, unencrypted file; values written to the encrypted store earlier are not
            // visible through it.
            context.getSharedPreferences("${PREFS_NAME}_fallback", Context.MODE_PRIVATE)
        }
    }

    private fun buildEncryptedPrefs(): SharedPreferences {
        // Builds or loads the master key with an AES-256-GCM scheme; each call returns a key for
        // the same store, so existing values stay decryptable.
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        // Key names are encrypted with deterministic AES-SIV so that lookups by name work, and
        // values are encrypted with AES-GCM.
        return EncryptedSharedPreferences.create(
            context,
            PREFS_NAME,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    /**
     * Save authentication token with error logging.
     */
    fun saveAuthToken(token: String) {
        try {
            // Only the length is logged, never the token itself.
            Log.d(TAG, "saveAuthToken: saving token (${token.length} chars)")
            // commit() blocks until the write finishes and returns false if it failed. Exceptions
            // are rethrown, unlike in most other setters here.
            val result = prefs.edit().putString(KEY_AUTH_TOKEN, token).commit()
            if (result) {
                Log.d(TAG, "saveAuthToken: token saved successfully (commit returned true)")
            } else {
                Log.e(TAG, "saveAuthToken: commit() returned false - write may have failed")
            }
        } catch (e: Exception) {
            Log.e(TAG, "saveAuthToken EXCEPTION", e)
            throw e
        }
    }

    /**
     * Get authentication token.
     */
    fun getAuthToken(): String? {
        return try {
            // Logs only whether a token exists and its length.
            prefs.getString(KEY_AUTH_TOKEN, null).also {
                Log.d(TAG, "getAuthToken: token=${if (it != null) "exists (${it.length} chars)" else "null"}")
            }
        } catch (e: Exception) {
            Log.e(TAG, "getAuthToken EXCEPTION", e)
            null
        }
    }

    /**
     * Save refresh token with error logging.
     */
    fun saveRefreshToken(token: String) {
        try {
            Log.d(TAG, "saveRefreshToken: saving token (${token.length} chars)")
            // Same contract as saveAuthToken: a false commit is only logged, and exceptions reach
            // the caller.
            val result = prefs.edit().putString(KEY_REFRESH_TOKEN, token).commit()
            if (result) {
                Log.d(TAG, "saveRefreshToken: token saved successfully")
            } else {
                Log.e(TAG, "saveRefreshToken: commit() returned false — refresh token may not be persisted")
            }
        } catch (e: Exception) {
            Log.e(TAG, "saveRefreshToken EXCEPTION", e)
            throw e
        }
    }

    /**
     * Get refresh token.
     */
    fun getRefreshToken(): String? {
        return try {
            prefs.getString(KEY_REFRESH_TOKEN, null)
        } catch (e: Exception) {
            Log.e(TAG, "getRefreshToken EXCEPTION", e)
            null
        }
    }

    /**
     * Saves the account id.
     */
    fun saveUserId(userId: String) {
        try {
            // The commit result is ignored, so a failed write goes unnoticed.
            prefs.edit().putString(KEY_USER_ID, userId).commit()
        } catch (e: Exception) {
            Log.e(TAG, "saveUserId EXCEPTION", e)
        }
    }

    /**
     * Returns the currently authenticated account id.
     */
    fun getUserId(): String? {
        return try {
            // A blank cached id counts as missing. Example: cached "" with a token whose payload
            // has sub "42" returns "42" and caches it.
            prefs.getString(KEY_USER_ID, null)?.takeIf(String::isNotBlank)
                ?: syncUserIdFromAccessToken()
        } catch (e: Exception) {
            Log.e(TAG, "getUserId EXCEPTION", e)
            null
        }
    }

    /**
     * Materializes the authenticated account id embedded in the access token
     * and caches it.
     */
    fun syncUserIdFromAccessToken(accessToken: String? = getAuthToken()): String? {
        return try {
            // A missing token or id returns null without writing anything. Malformed Base64 or
            // JSON throws inside the decoder and ends in the catch below.
            val userId = decodeUserIdFromJwt(accessToken) ?: return null
            // The commit result is ignored, so the id is returned even if it was not persisted,
            // unlike in signedInUserId.
            prefs.edit().putString(KEY_USER_ID, userId).commit()
            userId
        } catch (e: Exception) {
            Log.e(TAG, "syncUserIdFromAccessToken EXCEPTION", e)
            null
        }
    }

    /**
     * Returns an account id only after the cache contains the same identity.
     */
    fun signedInUserId(accessToken: String? = getAuthToken()): String? {
        return try {
            // Same decoding as syncUserIdFromAccessToken, but the id is returned only when
            // storeUserId confirms that it was written.
            val userId = decodeUserIdFromJwt(accessToken) ?: return null
            storeUserId(userId)
        } catch (e: Exception) {
            Log.e(TAG, "signedInUserId EXCEPTION", e)
            null
        }
    }

    internal fun storeUserId(userId: String): String? =
        try {
            // Both checks must pass: the commit must succeed, and reading the key back must return
            // the same id. Because && short-circuits, a failed commit skips the read-back.
            val persisted = prefs.edit().putString(KEY_USER_ID, userId).commit() &&
                prefs.getString(KEY_USER_ID, null) == userId
            userId.takeIf { persisted }
        } catch (e: Exception) {
            Log.e(TAG, "storeUserId EXCEPTION", e)
            null
        }

    /**
     * Check if user is logged in.
     */
    fun isLoggedIn(): Boolean {
        // Checks only that an access token is stored; its expiry and validity are not checked.
        return getAuthToken() != null
    }

    /**
     * Clear all authentication data and the signed-out user's pending referral.
     */
    fun clearAuthData() {
        // Read before the keys are removed, because afterwards the id is gone. A blank id counts
        // as none, so no referral clear is attempted.
        val previousUserId = try {
            prefs.getString(KEY_USER_ID, null)?.takeIf(String::isNotBlank)
        } catch (e: Exception) {
            null
        }
        try {
            Log.d(TAG, "clearAuthData: clearing auth data")
            // Removes five session keys. Display name, email, device id and device name are kept.
            val result = prefs.edit()
                .remove(KEY_AUTH_TOKEN)
                .remove(KEY_REFRESH_TOKEN)
                .remove(KEY_USER_ID)
                .remove(KEY_NODE_API_KEY)
                .remove(KEY_IS_ADMIN)
                .commit()
            if (result) {
                Log.d(TAG, "clearAuthData: cleared successfully")
            } else {
                Log.e(TAG, "clearAuthData: commit() returned false")
            }
        } catch (e: Exception) {
            Log.e(TAG, "clearAuthData EXCEPTION", e)
        }
        // Runs even when the commit above failed or threw. getOrThrow turns a returned failure
        // into an exception, so both returned and thrown failures reach onFailure and are only
        // logged.
        if (previousUserId != null) {
            runCatching {
                PendingReferralStore.from(context).clearForActor(previousUserId).getOrThrow()
            }.onFailure {
                Log.w(TAG, "clearAuthData: pending referral of the signed-out user was not cleared")
            }
        }
    }

    /**
     * Full factory reset — clears all stored secure preferences.
     */
    fun factoryReset() {
        try {
            Log.d(TAG, "factoryReset: clearing all preferences")
            // Removes every key, including the device values. The file and the current instance
            // stay in use, and no pending referral is cleared.
            val result = prefs.edit().clear().commit()
            if (result) {
                Log.d(TAG, "factoryReset: cleared successfully")
            } else {
                Log.e(TAG, "factoryReset: commit() returned false")
            }
        } catch (e: Exception) {
            Log.e(TAG, "factoryReset EXCEPTION", e)
        }
    }

    /**
     * Resets and recreates the encrypted prefs during Keystore recovery.
     * Must NOT attempt to read existing values since the key may be lost.
     */
    @Synchronized
    fun resetAndRecreate() {
        // @Synchronized serializes concurrent recoveries on this instance only. Other methods can
        // still use the old prefs until the new instance is assigned.
        Log.w(TAG, "resetAndRecreate: Keystore recovery triggered — deleting and recreating encrypted prefs")
        // Clear whatever we can read before deleting
        try {
            // Clears through the old instance first. If the key is already invalidated this
            // throws, and the error is logged and ignored.
            prefs.edit().clear().commit()
        } catch (e: Exception) {
            Log.e(TAG, "resetAndRecreate: clear() failed (expected if key invalidated), proceeding", e)
        }
        // Delete the corrupt prefs file
        try {
            // The same backing-file path that createEncryptedPrefs deletes.
            val prefsFile = File(
                context.filesDir.parentFile,
                "shared_prefs/$PREFS_NAME.xml",
            )
            if (prefsFile.exists()) {
                // delete() reports failure by returning false rather than by throwing, so the
                // result is only logged.
                val deleted = prefsFile.delete()
                Log.d(TAG, "resetAndRecreate: prefs file deleted=$deleted")
            }
        } catch (e: Exception) {
            Log.e(TAG, "resetAndRecreate: failed to delete prefs file", e)
        }
        // Recreate the encrypted prefs
        prefs = createEncryptedPrefs()
        // createEncryptedPrefs never propagates an Exception, so this message is logged even when
        // it fell back to the plain file.
        Log.d(TAG, "resetAndRecreate: prefs recreated successfully")
    }

    // ==========================================================================
    // SecurityRepository implementation
    // ==========================================================================

    override suspend fun saveNodeApiKey(apiKey: String) {
        // This is a suspend function, but the commit blocks the calling dispatcher.
        // CancellationException is rethrown so that cancellation is not swallowed with the logged
        // errors.
        try {
            prefs.edit().putString(KEY_NODE_API_KEY, apiKey).commit()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "saveNodeApiKey EXCEPTION", e)
        }
    }

    override suspend fun getNodeApiKey(): String? {
        return try {
            // Reads the same key as getNodeApiKeySync and hasNodeApiKey.
            prefs.getString(KEY_NODE_API_KEY, null)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "getNodeApiKey EXCEPTION", e)
            null
        }
    }

    override suspend fun clearNodeApiKey() {
        try {
            // Also removed by clearAuthData as part of the session keys.
            prefs.edit().remove(KEY_NODE_API_KEY).commit()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "clearNodeApiKey EXCEPTION", e)
        }
    }

    override fun hasNodeApiKey(): Boolean {
        return try {
            // A stored empty string still counts as present; only an absent key gives false.
            prefs.getString(KEY_NODE_API_KEY, null) != null
        } catch (e: Exception) {
            Log.e(TAG, "hasNodeApiKey EXCEPTION", e)
            false
        }
    }

    /**
     * Non-suspend variants of the node API key accessors, using the same key and swallowing all
     * exceptions, since there is no cancellation to preserve.
     */
    fun getNodeApiKeySync(): String? {
        return try {
            prefs.getString(KEY_NODE_API_KEY, null)
        } catch (e: Exception) {
            Log.e(TAG, "getNodeApiKeySync EXCEPTION", e)
            null
        }
    }

    fun saveNodeApiKeySync(apiKey: String) {
        try {
            prefs.edit().putString(KEY_NODE_API_KEY, apiKey).commit()
        } catch (e: Exception) {
            Log.e(TAG, "saveNodeApiKeySync EXCEPTION", e)
        }
    }

    fun clearNodeApiKeySync() {
        try {
            prefs.edit().remove(KEY_NODE_API_KEY).commit()
        } catch (e: Exception) {
            Log.e(TAG, "clearNodeApiKeySync EXCEPTION", e)
        }
    }

    fun saveIsAdmin(isAdmin: Boolean) {
        try {
            // Cleared by clearAuthData, so a sign-out resets it to the default.
            prefs.edit().putBoolean(KEY_IS_ADMIN, isAdmin).commit()
        } catch (e: Exception) {
            Log.e(TAG, "saveIsAdmin EXCEPTION", e)
        }
    }

    fun isAdmin(): Boolean {
        return try {
            // Returns false both when the flag was never saved and when the read fails.
            prefs.getBoolean(KEY_IS_ADMIN, false)
        } catch (e: Exception) {
            Log.e(TAG, "isAdmin EXCEPTION", e)
            false
        }
    }

    fun saveDisplayName(name: String) {
        try {
            // Not one of the session keys, so it survives clearAuthData; only factoryReset or
            // resetAndRecreate remove it.
            prefs.edit().putString(KEY_DISPLAY_NAME, name).commit()
        } catch (e: Exception) {
            Log.e(TAG, "saveDisplayName EXCEPTION", e)
        }
    }

    fun getDisplayName(): String? {
        return try {
            prefs.getString(KEY_DISPLAY_NAME, null)
        } catch (e: Exception) {
            Log.e(TAG, "getDisplayName EXCEPTION", e)
            null
        }
    }

    fun saveUserEmail(email: String) {
        try {
            prefs.edit().putString(KEY_USER_EMAIL, email).commit()
        } catch (e: Exception) {
            Log.e(TAG, "saveUserEmail EXCEPTION", e)
        }
    }

    fun getUserEmail(): String? {
        return try {
            prefs.getString(KEY_USER_EMAIL, null)
        } catch (e: Exception) {
            Log.e(TAG, "getUserEmail EXCEPTION", e)
            null
        }
    }

    fun saveDeviceId(deviceId: String) {
        try {
            // Kept across clearAuthData like the display name, email and device name.
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).commit()
        } catch (e: Exception) {
            Log.e(TAG, "saveDeviceId EXCEPTION", e)
        }
    }

    fun getDeviceId(): String? {
        return try {
            prefs.getString(KEY_DEVICE_ID, null)
        } catch (e: Exception) {
            Log.e(TAG, "getDeviceId EXCEPTION", e)
            null
        }
    }

    fun saveDeviceName(deviceName: String) {
        try {
            prefs.edit().putString(KEY_DEVICE_NAME, deviceName).commit()
        } catch (e: Exception) {
            Log.e(TAG, "saveDeviceName EXCEPTION", e)
        }
    }

    fun getDeviceName(): String? {
        return try {
            prefs.getString(KEY_DEVICE_NAME, null)
        } catch (e: Exception) {
            Log.e(TAG, "getDeviceName EXCEPTION", e)
            null
        }
    }

    private fun decodeUserIdFromJwt(token: String?): String? {
        // Null or blank tokens return null before any parsing.
        if (token.isNullOrBlank()) return null
        val parts = token.split(".")
        // A JWT has the form header.payload.signature, so any other part count is rejected.
        // Example: "a.b" gives null.
        if (parts.size != 3) return null

        // The payload is URL-safe Base64 without padding. Invalid input throws
        // IllegalArgumentException, and a payload that is not a JSON object makes JSONObject
        // throw; both exceptions are caught by the callers.
        val payload = String(
            Base64.decode(
                parts[1],
                Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP,
            ),
            Charsets.UTF_8,
        )
        val json = JSONObject(payload)
        // Returns the first non-blank claim in this order. Missing keys give "" through optString.
        // Example: {"sub":" abc ","id":7} yields "abc", while {"id":7} yields "7".
        return listOf("user_id", "sub", "userId", "id")
            .asSequence()
            .map { key -> json.optString(key).trim() }
            .firstOrNull(String::isNotBlank)
    }

    /**
     * The key strings are the stored names, so renaming one loses existing values. PREFS_NAME also
     * fixes the file path that gets deleted during recovery.
     */
    companion object {
        private const val TAG = "SecurityPreferences"
        private const val PREFS_NAME = "raldenor_secure_prefs"
        private const val KEY_AUTH_TOKEN = "auth_token"
        private const val KEY_REFRESH_TOKEN = "refresh_token"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_NODE_API_KEY = "node_api_key"
        private const val KEY_IS_ADMIN = "is_admin"
        private const val KEY_DISPLAY_NAME = "display_name"
        private const val KEY_USER_EMAIL = "user_email"
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_DEVICE_NAME = "device_name"
    }
}
