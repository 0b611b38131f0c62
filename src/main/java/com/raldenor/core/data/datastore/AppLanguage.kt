/*
 * Language choices, each with a stored code. SYSTEM uses the code system rather than a locale tag.
 */
package com.raldenor.core.data.datastore

/**
 * Application language preference.
 */
enum class AppLanguage(val code: String, val displayName: String) {
    SYSTEM("system", "System Default"),
    ENGLISH("en", "English"),
    RUSSIAN("ru", "Русский"),
}
