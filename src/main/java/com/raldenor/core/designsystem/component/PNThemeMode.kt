/*
 * Three theme mode values, in order: SYSTEM, LIGHT, DARK.
 */
package com.raldenor.core.designsystem.component

enum class PNThemeMode { SYSTEM, LIGHT, DARK }
