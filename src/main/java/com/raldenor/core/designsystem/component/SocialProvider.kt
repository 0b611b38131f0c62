/*
 * Styles social providers with a display name, background and content colours, and an optional
 * border colour that only Google sets.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.ui.graphics.Color

enum class SocialProvider(
    val displayName: String,
    val backgroundColor: Color,
    val contentColor: Color,
    val borderColor: Color?,
) {
    Google("Google", Color.White, Color(0xFF1F1F1F), Color(0xFF747775)),
    Yandex("Yandex", Color(0xFFFC3F1D), Color.White, null),
    GitHub("GitHub", Color(0xFF24292F), Color.White, null),
}
