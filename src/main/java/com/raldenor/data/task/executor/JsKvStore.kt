package com.raldenor.data.task.executor

import android.content.Context
import android.content.SharedPreferences
import com.raldenor.core.common.util.Logger
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Simple key-value store for JavaScript runtime using SharedPreferences.
 * Each namespace gets its own SharedPreferences file.
 */
@Singleton
class JsKvStore @Inject constructor(
    @ApplicationContext private val context: Context
) {
    companion object {
        private const val TAG = "JsKvStore"
        private const val PREFS_PREFIX = "pn_kv_"
        private const val MAX_KEYS = 1000
        private const val MAX_VALUE_SIZE = 65536 // max characters per value
    }

    private fun getPrefs(namespace: String): SharedPreferences =
        context.getSharedPreferences("$PREFS_PREFIX$namespace", Context.MODE_PRIVATE)

    fun get(namespace: String, key: String): String? {
        return try {
            getPrefs(namespace).getString(key, null)
        } catch (e: Exception) {
            Logger.e("KV get error: ${e.message}", e, TAG)
            null
        }
    }

    fun set(namespace: String, key: String, value: String): Boolean {
        return try {
            // The limit counts UTF-16 characters, not encoded bytes, so 65536 non-ASCII characters
            // take more than 65536 bytes.
            if (value.length > MAX_VALUE_SIZE) {
                Logger.w("KV value too large: ${value.length} bytes (max $MAX_VALUE_SIZE)", TAG)
                return false
            }
            val prefs = getPrefs(namespace)
            // Once the cap is reached, existing keys can still be overwritten and only new keys
            // are refused.
            if (prefs.all.size >= MAX_KEYS && !prefs.contains(key)) {
                Logger.w("KV max keys reached ($MAX_KEYS) for namespace $namespace", TAG)
                return false
            }
            prefs.edit().putString(key, value).apply()
            true
        } catch (e: Exception) {
            Logger.e("KV set error: ${e.message}", e, TAG)
            false
        }
    }

    fun delete(namespace: String, key: String): Boolean {
        return try {
            // This returns true whether or not the key existed.
            getPrefs(namespace).edit().remove(key).apply()
            true
        } catch (e: Exception) {
            Logger.e("KV delete error: ${e.message}", e, TAG)
            false
        }
    }

    fun list(namespace: String, prefix: String?): List<String> {
        return try {
            val keys = getPrefs(namespace).all.keys.toList()
            // A null or empty prefix returns every key. The order of the keys is not specified.
            if (prefix != null) keys.filter { it.startsWith(prefix) } else keys
        } catch (e: Exception) {
            Logger.e("KV list error: ${e.message}", e, TAG)
            emptyList()
        }
    }

    fun clearNamespace(namespace: String) {
        try {
            getPrefs(namespace).edit().clear().apply()
        } catch (e: Exception) {
            Logger.e("KV clear error: ${e.message}", e, TAG)
        }
    }
}
