package com.raldenor.app.ui

import android.content.Context
import android.content.SharedPreferences
import com.raldenor.core.data.datastore.SecurityPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class InAppMessageDismissalStore @Inject constructor(
    @ApplicationContext context: Context,
    private val securityPreferences: SecurityPreferences
) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun isDismissed(messageId: String): Boolean {
        return preferences.getStringSet(currentUserKey(), emptySet())
            .orEmpty()
            .contains(messageId)
    }

    fun markDismissed(messageId: String) {
        val key = currentUserKey()
        // Copied into a new mutable set; the set returned by getStringSet is never edited in
        // place.
        val dismissedIds = preferences.getStringSet(key, emptySet())
            .orEmpty()
            .toMutableSet()
        // add returns false for an id already present, so no write happens.
        if (dismissedIds.add(messageId)) {
            preferences.edit().putStringSet(key, dismissedIds).apply()
        }
    }

    fun clearCurrentUser() {
        // Only the current scope is removed; other users' dismissals stay.
        preferences.edit().remove(currentUserKey()).apply()
    }

    // Dismissals are scoped per user; signed-out users share the anonymous scope.
    private fun currentUserKey(): String {
        // A null, empty or whitespace-only user id falls back to the anonymous scope.
        val userScope = securityPreferences.getUserId()
            ?.trim()
            .orEmpty()
            .ifEmpty { ANONYMOUS_SCOPE }
        return "dismissed:$userScope"
    }

    private companion object {
        const val PREFERENCES_NAME = "in_app_message_dismissals"
        const val ANONYMOUS_SCOPE = "anonymous"
    }
}
