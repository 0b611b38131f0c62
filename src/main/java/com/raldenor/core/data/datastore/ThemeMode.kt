package com.raldenor.core.data.datastore

/**
 * Theme selection.
 *
 * - [SYSTEM]: follow the system setting.
 * - [LIGHT]: always light.
 * - [DARK]: always dark.
 */
enum class ThemeMode(val code: String) {
    /**
     * Each code is distinct, so a lookup by code finds at most one constant.
     */
    SYSTEM("system"),
    LIGHT("light"),
    DARK("dark"),
}
