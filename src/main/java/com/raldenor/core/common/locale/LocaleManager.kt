/*
 * Persists the chosen language code in private SharedPreferences and pushes it to
 * AppCompatDelegate as the app-wide locale list. A stored sentinel code means follow the system,
 * and both readers turn it into null, so the sentinel and a missing key behave alike. The
 * supported list comes from GeneratedLocaleRegistry, and the effective locale falls back to its
 * first entry. The static wrapContextWithLocale builds a Context configured from the raw saved
 * code without needing an instance.
 */
package com.raldenor.core.common.locale

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LocaleManager @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Returns null for no key, for the system sentinel, and for a stored code not found in the
     * registry, so an unknown code reads as system default.
     */
    fun getSelectedLocale(): AppLocale? {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val stored = prefs.getString(PREF_LANGUAGE, null) ?: return null

        if (stored == SYSTEM_LOCALE_CODE) return null

        return getSupportedLocales().find { it.code == stored }
    }

    fun getEffectiveLocale(): AppLocale {
        // first() throws NoSuchElementException if the registry list is empty.
        return getSelectedLocale() ?: getSupportedLocales().first()
    }

    fun isSystemDefault(): Boolean {
        // Also true when the stored code is unknown to the registry, since getSelectedLocale maps
        // that to null.
        return getSelectedLocale() == null
    }

    fun getSupportedLocales(): List<AppLocale> = GeneratedLocaleRegistry.supportedLocales

    fun findLocaleByCode(code: String): AppLocale? {
        return getSupportedLocales().find { it.code == code }
    }

    fun setLocale(locale: AppLocale) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // apply() updates the in-memory prefs at once and writes to disk asynchronously, so later
        // reads see the new code.
        prefs.edit().putString(PREF_LANGUAGE, locale.code).apply()
        val appLocales = LocaleListCompat.forLanguageTags(locale.code)
        AppCompatDelegate.setApplicationLocales(appLocales)
    }

    fun clearLocale() {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Stores the sentinel rather than removing the key, and an empty locale list tells
        // AppCompat to follow the system locales.
        prefs.edit().putString(PREF_LANGUAGE, SYSTEM_LOCALE_CODE).apply()
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
    }

    fun applyPersistedLocale() {
        // With no supported locale selected nothing is applied, so locales already set on
        // AppCompatDelegate stay as they are.
        val locale = getSelectedLocale() ?: return
        val appLocales = LocaleListCompat.forLanguageTags(locale.code)
        AppCompatDelegate.setApplicationLocales(appLocales)
    }

    companion object {
        const val PREFS_NAME = "raldenor_prefs"
        const val PREF_LANGUAGE = "pn_language"
        const val SYSTEM_LOCALE_CODE = "__system__"

        /**
         * Returns the supported locales list. Derived from [GeneratedLocaleRegistry].
         */
        val SUPPORTED_LOCALES: List<AppLocale>
            get() = GeneratedLocaleRegistry.supportedLocales

        /**
         * Reads the saved locale code from SharedPreferences without requiring an instance.
         */
        fun getSavedLocaleCode(context: Context): String? {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val stored = prefs.getString(PREF_LANGUAGE, null) ?: return null
            // Unlike getSelectedLocale, this does not check the code against the registry.
            return if (stored == SYSTEM_LOCALE_CODE) null else stored
        }

        fun wrapContextWithLocale(base: Context): Context {
            val code = getSavedLocaleCode(base) ?: return base
            val locale = java.util.Locale.forLanguageTag(code)
            // Changes the JVM-wide default Locale as a side effect, not only the returned Context.
            java.util.Locale.setDefault(locale)
            // Copies the base configuration so the base Resources configuration is not mutated.
            val config = Configuration(base.resources.configuration)
            config.setLocale(locale)
            return base.createConfigurationContext(config)
        }
    }
}
